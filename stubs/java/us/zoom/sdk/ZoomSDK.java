package us.zoom.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Zoom SDK. There is no Zoom service to reach, so initialize answers
 * ZOOM_ERROR_NETWORK_UNAVAILABLE on the main thread, as the SDK does when it cannot reach its domain, and the SDK
 * stays uninitialized. The callers handle that answer: MyApplication logs it, ReceiveVideoActivity shows
 * "视频初始化失败" and closes.
 */
public class ZoomSDK {
    private static final ZoomSDK INSTANCE = new ZoomSDK();
    private final MeetingService meetingService = new MeetingService();

    public static ZoomSDK getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context, String appKey, String appSecret, String domain,
                           final ZoomSDKInitializeListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onZoomSDKInitializeResult(ZoomError.ZOOM_ERROR_NETWORK_UNAVAILABLE, 0);
            }
        });
    }

    /** Never: initialize cannot reach the service. */
    public boolean isInitialized() {
        return false;
    }

    public MeetingService getMeetingService() {
        return meetingService;
    }
}
