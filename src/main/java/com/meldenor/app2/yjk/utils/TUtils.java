/*
 * Asks the system for the active network's kind and this package's version code, returning a
 * fallback value instead of throwing.
 */
package com.meldenor.app2.yjk.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态与应用版本查询。
 */
public class TUtils {

    /** 没有网络 */
    private static final int NETTYPE_NONE = 0;
    /** WIFI */
    private static final int NETTYPE_WIFI = 1;
    /** 手机网络等其它连接 */
    private static final int NETTYPE_MOBILE = 2;

    /**
     * 当前网络类型：0 未连接网络，1 WIFI，2 其它（手机网络等）。
     */
    public static int getNetType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service is treated the same as no network.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // A network that exists but is not yet connected counts as none.
        if (info == null || !info.isConnected()) {
            return NETTYPE_NONE;
        }
        // Any transport other than Wi-Fi, such as mobile data or Ethernet, reports 2.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? NETTYPE_WIFI : NETTYPE_MOBILE;
    }

    /** 本应用的 versionCode，取不到时为 0 */
    public static int getAppVersionCode(Context context) {
        try {
            // versionCode comes from the installed package info for this app's own package name;
            // flag 0 requests no extra data.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return 0;
        }
    }
}
