/*
 * Collects unrelated static helpers used across the SDK. hasViews uses ResourceIDFinder to confirm
 * a layout's view IDs exist before a screen uses them, log depends on KF5Application's print flag,
 * and getInputStream reads HTTP responses for HttpUpload.
 */
package com.cyvelix.utils;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.cyvelix.app.KF5Application;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * SDK的杂项工具：读取响应文本、软键盘开关、时间格式、缺少控件的提示和调试日志。
 */
public class Utils {

    private static final String TAG = "cyvelix";

    /** 把输入流按UTF-8读成字符串 */
    public static String getInputStream(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int len;
        while ((len = in.read(buf)) != -1) {
            out.write(buf, 0, len);
        }
        // The whole stream is buffered and decoded only at the end, so multi-byte UTF-8 characters
        // split across reads stay intact; the stream is not closed here.
        return new String(out.toByteArray(), "utf-8");
    }

    /** 布局里找不到某个控件时提示开发者 */
    public static void showIDToast(Context context, String layoutName, String idName, String viewType) {
        Toast.makeText(context, "名为：" + layoutName + "的布局文件中缺少id为" + idName + "的" + viewType + "控件!\n亲检查您的代码",
                Toast.LENGTH_SHORT).show();
    }

    /** 布局里是否有 views 中的每个控件（{id名, 控件类型}）；缺少时提示第一个缺的并返回 false */
    public static boolean hasViews(Context context, String layoutName, String[][] views) {
        for (String[] view : views) {
            // A zero ID means the name is not in the package; checking stops at the first gap, so
            // with {{"a","TextView"},{"b","Button"}} and both missing, only "a" is reported.
            if (ResourceIDFinder.getResIdID(view[0]) == 0) {
                showIDToast(context, layoutName, view[0], view[1]);
                return false;
            }
        }
        return true;
    }

    public static void hideSoftInput(Context context, View view) {
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showSoftInput(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /** 毫秒时间转成 "yyyy-MM-dd HH:mm:ss"，与服务器的 created_at 同格式 */
    public static String getAllTimeSecond(long millis) {
        // A new formatter is made per call because SimpleDateFormat is not thread-safe; the
        // device's default time zone applies.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(millis));
    }

    /** 打开 setPrintLog(true) 时才输出的调试日志 */
    public static void log(String message) {
        // The instance check keeps logging from failing before the Application's onCreate has run.
        if (KF5Application.getInstance() != null && KF5Application.getInstance().isPrintLog()) {
            Log.i(TAG, message);
        }
    }
}
