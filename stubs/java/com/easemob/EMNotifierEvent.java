package com.easemob;

/**
 * Stand-in for the Easemob chat SDK: one event for the registered listeners. For EventNewMessage the data is the
 * EMMessage, for EventOfflineMessage the list of messages that waited for the login.
 */
public class EMNotifierEvent {

    public enum Event {
        EventNewMessage, EventOfflineMessage, EventDeliveryAck, EventReadAck
    }

    private final Event event;
    private final Object data;

    public EMNotifierEvent(Event event, Object data) {
        this.event = event;
        this.data = data;
    }

    public Event getEvent() {
        return event;
    }

    public Object getData() {
        return data;
    }
}
