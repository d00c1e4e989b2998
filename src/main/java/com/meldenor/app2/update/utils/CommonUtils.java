/*
 * Helpers for the version update: they read the installed version name, check that external
 * storage is mounted, and hand a downloaded package to the system installer. The three are
 * independent static calls that share no state.
 */
package com.meldenor.app2.update.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;

import java.io.File;

/**
 * 版本更新用到的工具：当前版本名、SD 卡是否可用、安装下载好的安装包。
 */
public class CommonUtils {

    /** 当前安装的版本名，如 "1.8.0"；取不到时为 "" */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    public static boolean sdCardIsAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** 打开系统安装界面安装 apkPath 处的安装包 */
    public static void installApk(Context context, String apkPath) {
        File apk = new File(apkPath);
        // A missing file returns silently, so the caller gets no sign that nothing was opened.
        if (!apk.exists()) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
        // NEW_TASK lets the install screen start from a context that is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
