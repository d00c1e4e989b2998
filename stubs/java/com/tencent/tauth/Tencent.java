package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the QQ SDK. A share needs the QQ app: when it is not installed (always so on a test device) the
 * listener gets onError; when it is, the share text goes to QQ as a plain send intent and the listener gets
 * onComplete.
 */
public class Tencent {
    public static final int ERROR_QQ_NOT_INSTALLED = -6;
    private static final String QQ_PACKAGE = "com.tencent.mobileqq";
    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public void shareToQQ(Activity activity, Bundle params, final IUiListener listener) {
        boolean installed;
        try {
            activity.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        if (installed) {
            Intent send = new Intent(Intent.ACTION_SEND).setPackage(QQ_PACKAGE).setType("text/plain")
                    .putExtra(Intent.EXTRA_SUBJECT, params.getString("title"))
                    .putExtra(Intent.EXTRA_TEXT, params.getString("summary") + " " + params.getString("targetUrl"))
                    .putExtra("app_id", appId);
            activity.startActivity(send);
        }
        final boolean shared = installed;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (shared) {
                    listener.onComplete(null);
                } else {
                    listener.onError(new UiError(ERROR_QQ_NOT_INSTALLED, "未安装QQ", QQ_PACKAGE));
                }
            }
        });
    }
}
