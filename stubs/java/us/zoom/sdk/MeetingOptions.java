package us.zoom.sdk;

/** Stand-in for the Zoom SDK: how the meeting screen looks. */
public class MeetingOptions {
    public boolean no_driving_mode;
    public boolean no_bottom_toolbar;
}
