/*
 * Keeps one static Toast and one static ProgressDialog, so each new one replaces the last. Toast
 * calls from any thread are moved onto the main looper through a Handler. The dialog methods work
 * on views directly, so they must run on the main thread. startProgressDialog first closes any
 * earlier dialog and stopProgressDialog clears the reference, so at most one dialog is tracked at
 * a time.
 */
package com.meldenor.app2.yjk.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * 提示工具：短提示 Toast 和全局唯一的“请稍候”进度框。
 */
public class ToastUtils {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static Toast toast;
    private static ProgressDialog progressDialog;

    /** 显示一条短提示，新的提示替换还没消失的旧提示；可在任意线程调用 */
    public static void showMessage(final String msg, final Context context) {
        if (context == null || msg == null || msg.length() == 0) {
            return;
        }
        // Off the main thread the call posts itself to run again on the main looper, where this
        // check then passes.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    showMessage(msg, context);
                }
            });
            return;
        }
        if (toast != null) {
            // Cancelling the previous toast lets the new message show at once instead of waiting
            // behind it.
            toast.cancel();
        }
        // The application context keeps the static toast from holding on to an Activity.
        toast = Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT);
        toast.show();
    }

    /** 显示进度框，可按返回键取消 */
    public static void startProgressDialog(Context context, String msg) {
        startProgressDialog(context, msg, true);
    }

    /** 显示进度框；cancelable 为 false 时返回键和点击外部都不能关闭 */
    public static void startProgressDialog(Context context, String msg, boolean cancelable) {
        // Closing first keeps an earlier dialog from being left on screen with no reference to
        // close it.
        stopProgressDialog();
        try {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(msg);
            progressDialog.setCancelable(cancelable);
            // A tap outside never closes the dialog, even when cancelable is true; only the back
            // key does.
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        } catch (Exception e) {
            // 界面已经关闭（或不是 Activity 的 context）时不显示
            e.printStackTrace();
            progressDialog = null;
        }
    }

    /** 关闭进度框，没有显示时什么也不做 */
    public static void stopProgressDialog() {
        if (progressDialog != null) {
            try {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The reference is cleared even if dismiss threw, so a later call doesn't touch the
            // dead dialog again.
            progressDialog = null;
        }
    }
}
