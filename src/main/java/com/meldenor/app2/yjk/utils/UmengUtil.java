/*
 * Sends a named custom event for the given context to the Umeng analytics agent.
 */
package com.meldenor.app2.yjk.utils;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

public class UmengUtil {
    public static void count(Context context, String event) {
        MobclickAgent.onEvent(context, event);
    }
}
