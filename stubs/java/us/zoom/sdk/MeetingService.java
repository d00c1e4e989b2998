package us.zoom.sdk;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the Zoom SDK's meeting service. Joining needs an initialized SDK, which this stand-in never has
 * (see ZoomSDK), so joinMeeting answers ZOOM_ERROR_NETWORK_UNAVAILABLE and no meeting event follows.
 */
public class MeetingService {
    private final List<MeetingServiceListener> listeners = new CopyOnWriteArrayList<MeetingServiceListener>();

    MeetingService() {
    }

    public void addListener(MeetingServiceListener listener) {
        listeners.add(listener);
    }

    public void removeListener(MeetingServiceListener listener) {
        listeners.remove(listener);
    }

    /** 0 when the meeting screen opens, else a ZoomError code: here always the SDK's unreachable service. */
    public int joinMeeting(Context context, String meetingNo, String displayName, MeetingOptions options) {
        return ZoomError.ZOOM_ERROR_NETWORK_UNAVAILABLE;
    }
}
