package com.easemob;

/** Stand-in for the Easemob chat SDK: receives the events it registered for, on the main thread. */
public interface EMEventListener {

    void onEvent(EMNotifierEvent event);
}
