/*
 * Turns call-state broadcasts into a log line: the action picks a state label, and any extras are
 * appended after it.
 */
package com.meldenor.app2.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.meldenor.app2.yjk.utils.LogUtil;

/**
 * JusTalk 通话状态广播（本地广播，MyApplication 注册）：记录来电、接通中、通话中、挂断各个状态。
 */
public class JusTalkReceiver extends BroadcastReceiver {

    private static final String TAG = "JusTalkReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        String state;
        if ("MtcCallIncomingNotification".equals(action)) {
            state = "来电";
        } else if ("MtcCallConnectingNotification".equals(action)) {
            state = "正在接通";
        } else if ("MtcCallTalkingNotification".equals(action)) {
            state = "通话中";
        } else if ("MtcCallDidTermNotification".equals(action) || "MtcCallTermedNotification".equals(action)) {
            state = "通话结束";
        } else {
            // Any other action returns here, so unrelated broadcasts are never logged.
            return;
        }
        Bundle extras = intent.getExtras();
        // A null extras bundle adds nothing; otherwise a space and the bundle's text follow the
        // state label.
        LogUtil.i(TAG, state + (extras == null ? "" : " " + extras));
    }
}
