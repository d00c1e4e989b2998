/*
 * Thin wrappers over android.util.Log, all gated by one constant flag.
 */
package com.meldenor.app2.yjk.utils;

import android.util.Log;

/**
 * 日志工具：统一输出调试日志，发布时把 DEBUG 关掉即可全部关闭。
 */
public class LogUtil {

    private static final boolean DEBUG = true;

    public static void i(String tag, String msg) {
        if (DEBUG) {
            // String.valueOf logs a null message as the text "null".
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void d(String tag, String msg) {
        if (DEBUG) {
            Log.d(tag, String.valueOf(msg));
        }
    }
}
