package com.easemob.chat;

import android.content.Context;

/** Stand-in for the Easemob chat SDK's entry point: holds the application context and the debug switch. */
public class EMChat {
    private static final EMChat INSTANCE = new EMChat();
    private Context appContext;
    private boolean debugMode;

    public static EMChat getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public Context getAppContext() {
        return appContext;
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    public boolean isDebugMode() {
        return debugMode;
    }
}
