package com.umeng.analytics;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the Umeng analytics SDK. With no analytics account to send to, it counts the events and the time
 * spent on each screen on the device and logs them.
 */
public class MobclickAgent {
    private static final String TAG = "MobclickAgent";
    private static final Map<String, Integer> EVENTS = new LinkedHashMap<String, Integer>();
    private static final Map<String, Long> RESUMED = new LinkedHashMap<String, Long>();

    public static synchronized void onEvent(Context context, String eventId) {
        Integer count = EVENTS.get(eventId);
        EVENTS.put(eventId, count == null ? 1 : count + 1);
        Log.d(TAG, "event " + eventId + " x" + EVENTS.get(eventId));
    }

    public static synchronized void onResume(Context context) {
        RESUMED.put(context.getClass().getName(), SystemClock.elapsedRealtime());
    }

    public static synchronized void onPause(Context context) {
        Long since = RESUMED.remove(context.getClass().getName());
        if (since != null) {
            Log.d(TAG, context.getClass().getSimpleName() + " shown " + (SystemClock.elapsedRealtime() - since) + " ms");
        }
    }
}
