/*
 * Creates files under a fixed subdirectory of the path returned by CacheUtil.getSDPath, creating
 * missing directories first and returning null on any failure.
 */
package com.meldenor.app2.filemanager;

import android.content.Context;

import com.meldenor.app2.yjk.utils.CacheUtil;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 应用数据文件的位置：都放在缓存目录下的 meldenor 目录里（拍照、压缩图片等）。
 */
public class FileManager {

    private static final String ROOT_DIR = "meldenor";

    /**
     * 在数据目录的 dirName 子目录（null 为数据目录本身）里建文件 fileName
     * （null 时按时间生成不重名的 "IMG_yyyyMMdd_HHmmss_xxx.jpg"）；建不了时返回 null。
     */
    public static File getDataFile(Context context, String dirName, String fileName) {
        File dir = new File(CacheUtil.getSDPath(context), ROOT_DIR);
        if (dirName != null) {
            dir = new File(dir, dirName);
        }
        // mkdirs runs only when the directory is missing; if it cannot be created, the method
        // gives up with null.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return null;
        }
        try {
            if (fileName == null) {
                String prefix = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + "_";
                // createTempFile adds a unique part after the prefix, so two calls within the same
                // second still get different files.
                return File.createTempFile(prefix, ".jpg", dir);
            }
            File file = new File(dir, fileName);
            // An existing file is returned as it is, with its old contents kept.
            if (!file.exists() && !file.createNewFile()) {
                return null;
            }
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
