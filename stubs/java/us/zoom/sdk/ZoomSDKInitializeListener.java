package us.zoom.sdk;

/** Stand-in for the Zoom SDK: told how ZoomSDK.initialize ended (ZoomError codes). */
public interface ZoomSDKInitializeListener {

    void onZoomSDKInitializeResult(int errorCode, int internalErrorCode);
}
