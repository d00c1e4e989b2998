/*
 * Keeps the display width in pixels in a static field, which stays 0 until init runs with an
 * activity.
 */
package com.meldenor.app2.yjk.utils;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * 屏幕参数：在界面启动时 init 一次，之后读取 screenWidth。
 */
public class Configure {

    /** 屏幕宽度（像素） */
    public static int screenWidth = 0;

    public static void init(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        // getMetrics fills dm from the activity's default display.
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
    }
}
