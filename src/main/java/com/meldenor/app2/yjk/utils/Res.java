/*
 * Process-wide holder of the application context for reading strings and colors. init must run
 * before either getter, because until then the context is null and the getters throw.
 */
package com.meldenor.app2.yjk.utils;

import android.content.Context;

/**
 * 文本、颜色资源的全局访问入口，MyApplication 启动时 init。
 */
public class Res {

    private static final Res INSTANCE = new Res();

    private Context context;

    private Res() {
    }

    public static Res getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        // Only the application context is kept, so a passed-in Activity is not held by this static
        // instance.
        this.context = context.getApplicationContext();
    }

    public String getString(int resId) {
        return context.getString(resId);
    }

    public int getColor(int resId) {
        return context.getResources().getColor(resId);
    }
}
