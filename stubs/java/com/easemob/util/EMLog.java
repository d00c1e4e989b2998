package com.easemob.util;

import android.util.Log;

import com.easemob.chat.EMChat;

/** Stand-in for the Easemob chat SDK's log: errors always, debug lines only in the SDK's debug mode. */
public class EMLog {

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void d(String tag, String msg) {
        if (EMChat.getInstance().isDebugMode()) {
            Log.d(tag, msg);
        }
    }
}
