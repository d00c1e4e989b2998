/*
 * Prepares a picked file for upload by shrinking large images: needFile checks the size, reads the
 * bounds, decodes at a reduced scale, compresses to JPEG and writes the result under the SAVE
 * directory's upload folder. Each failure along the way falls back to the original file.
 */
package com.cyvelix.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.cyvelix.model.GlobalVariable;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 选好的附件在上传前的处理：超过 MAX_SIZE 的图片缩小并压成JPEG字节，写到 GlobalVariable.SAVE 下再上传。
 */
public class ByteArrayUtil {

    /** 超过此大小（字节）的图片才压缩 */
    private static final long MAX_SIZE = 500 * 1024;
    /** 压缩后长边不超过的像素 */
    private static final int MAX_SIDE = 1280;

    /**
     * 返回要上传的文件：路径为空时为 null；不是图片或不大的文件原样返回；大图片返回压缩后的副本，
     * 压缩失败时仍返回原文件。
     */
    public static File needFile(String path) {
        if (path == null || path.length() == 0) {
            return null;
        }
        File file = new File(path);
        // A missing file is returned as is, so the caller still gets a File and must check that it
        // exists.
        if (!file.exists() || file.length() <= MAX_SIZE) {
            return file;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Bounds-only decoding fills outWidth and outHeight without allocating pixels; non-image
        // files give non-positive sizes, which the next check catches.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return file;
        }
        int sample = 1;
        // Doubling until the longest side fits: a 4000x3000 photo gives 4000/2=2000, then
        // 4000/4=1000, so sample 4 and a decode of about 1000x750.
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
            sample *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return file;
        }
        byte[] data = bitmapToBytes(bitmap);
        bitmap.recycle();
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        // The output takes the source base name with a .jpg extension, so photo.png becomes
        // upload/photo.jpg; names without a dot, or starting with one, keep their full name.
        File out = new File(GlobalVariable.SAVE + "upload/" + (dot > 0 ? name.substring(0, dot) : name) + ".jpg");
        try {
            out.getParentFile().mkdirs();
            FileOutputStream fos = new FileOutputStream(out);
            try {
                fos.write(data);
            } finally {
                fos.close();
            }
            return out;
        } catch (IOException e) {
            e.printStackTrace();
            return file;
        }
    }

    /** 图片压成质量80的JPEG字节 */
    private static byte[] bitmapToBytes(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        return out.toByteArray();
    }
}
