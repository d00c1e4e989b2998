/*
 * Returns an absolute directory path for cached files, preferring external storage when it is
 * mounted and usable.
 */
package com.meldenor.app2.yjk.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 缓存目录：有 SD 卡时用 SD 卡根目录，否则用应用自己的缓存目录。
 */
public class CacheUtil {

    public static String getSDPath(Context context) {
        File dir = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            dir = Environment.getExternalStorageDirectory();
        }
        // Falls back when the storage root is missing, cannot be created or is not writable.
        if (dir == null || !(dir.isDirectory() || dir.mkdirs()) || !dir.canWrite()) {
            dir = context.getCacheDir();
        }
        return dir.getAbsolutePath();
    }
}
