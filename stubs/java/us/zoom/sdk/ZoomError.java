package us.zoom.sdk;

/** Stand-in for the Zoom SDK: the result codes of initialize and joinMeeting. */
public class ZoomError {
    public static final int ZOOM_ERROR_SUCCESS = 0;
    public static final int ZOOM_ERROR_NETWORK_UNAVAILABLE = 5;
}
