/*
 * Resizes a bitmap to exact dimensions with filtering, ignoring aspect ratio, and passes null
 * through.
 */
package com.cyvelix.utils;

import android.graphics.Bitmap;

/**
 * 图片文件的辅助方法。
 */
public class FileUtiles {

    /** 把图片缩放到给定宽高（像素），bitmap 为 null 时返回 null */
    public static Bitmap createBitmapBySize(Bitmap bitmap, int width, int height) {
        if (bitmap == null) {
            return null;
        }
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
