package com.justalk.cloud.juscall;

import android.content.Context;

/**
 * Stand-in for the JusTalk call SDK: sets up incoming calls once LoginDelegate.init has started the call engine.
 * That engine is not part of this build (LoginDelegate.init answers 0, and the app calls this only after a 1).
 */
public class MtcCallDelegate {

    public static void init(Context context) {
        throw new IllegalStateException("the JusTalk call engine is not installed");
    }
}
