package us.zoom.sdk;

/** Stand-in for the Zoom SDK: told of a joined meeting's events (connected, disconnected...). */
public interface MeetingServiceListener {

    void onMeetingEvent(int meetingEvent, int errorCode, int internalErrorCode);
}
