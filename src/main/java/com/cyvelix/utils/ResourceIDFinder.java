/*
 * Resolves resource IDs by name through Resources.getIdentifier against the app's own package; the
 * static fields are set by init, and any lookup before that fails on the null Resources.
 */
package com.cyvelix.utils;

import android.content.Context;
import android.content.res.Resources;

/**
 * 按名字在运行时查找宿主应用的资源ID，使SDK不依赖宿主的R类；找不到时返回0。使用前先调用 init。
 */
public class ResourceIDFinder {

    private static Resources resources;
    private static String packageName;

    public static void init(Context context) {
        // The application context's resources are kept so no Activity is held statically.
        resources = context.getApplicationContext().getResources();
        packageName = context.getPackageName();
    }

    public static int getResLayoutID(String name) {
        return resources.getIdentifier(name, "layout", packageName);
    }

    public static int getResIdID(String name) {
        return resources.getIdentifier(name, "id", packageName);
    }

    public static int getResStringID(String name) {
        return resources.getIdentifier(name, "string", packageName);
    }
}
