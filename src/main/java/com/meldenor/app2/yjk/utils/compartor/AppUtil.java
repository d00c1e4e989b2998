/*
 * Holds two static Android helpers. One checks whether ActivityManager reports a process named
 * after this app's package at foreground importance. The other asks the input method service to
 * hide the soft keyboard for the window that holds a given view.
 */
package com.meldenor.app2.yjk.utils.compartor;

import android.app.ActivityManager;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.util.List;

public class AppUtil {
    /**
     * 判断当前应用程序处于前台
     */
    public static boolean isAppOnForeground(Context context) {
        // Returns a list of application processes that are running on the
        // device

        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = context.getPackageName();

        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
                .getRunningAppProcesses();
        // The running-process list can be null; that case counts as not in the foreground.
        if (appProcesses == null)
            return false;
        // A process whose name matches but whose importance is lower does not end the loop.
        // Scanning goes on, and false comes back only when no entry matches both checks.
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // The name of the process that this object is associated with.
            if (appProcess.processName.equals(packageName)
                    && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    /**
     * 收起 view 所在窗口的软键盘
     */
    public static void hideSoftInput(View view, Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // If the input method service is unavailable, the call quietly does nothing.
        if (imm != null) {
            // The view's window token picks which window's keyboard is closed; flags 0 adds no
            // extra conditions.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
