package com.zbar.lib.decode;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/** Stand-in for the ZBar library's inactivity timer: closes the scan screen after five minutes without a scan. */
public class InactivityTimer {
    private static final long INACTIVITY_MS = 5 * 60 * 1000L;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable finish;

    public InactivityTimer(final Activity activity) {
        finish = new Runnable() {
            @Override
            public void run() {
                activity.finish();
            }
        };
        onActivity();
    }

    /** A scan happened: the five minutes start again. */
    public void onActivity() {
        handler.removeCallbacks(finish);
        handler.postDelayed(finish, INACTIVITY_MS);
    }

    public void shutdown() {
        handler.removeCallbacks(finish);
    }
}
