/*
 * Turns a Uri from a picker into a readable file path: file URIs give their path directly, content
 * URIs first try the media store's data column, and otherwise the content is streamed into a new
 * file in the app cache. Any other scheme, or a null Uri, gives null.
 */
package com.cyvelix.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 把相册等返回的Uri换成本地文件路径。
 */
public class FilePathUtils {

    /**
     * file:// 直接取路径；content:// 先查媒体库的文件路径，查不到（如文档提供者）时把内容复制到缓存目录，
     * 返回副本的路径；都不行时返回 null。
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            return null;
        }
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = null;
        try {
            cursor = resolver.query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                // A missing column gives index -1, and a path that no longer exists on disk is
                // ignored; both fall through to copying.
                String path = index < 0 ? null : cursor.getString(index);
                if (path != null && new File(path).exists()) {
                    return path;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Characters other than letters, digits, dot, underscore and hyphen become underscores so
        // the segment is a valid file name, and the time prefix keeps repeated picks apart.
        String name = uri.getLastPathSegment() == null ? "file" : uri.getLastPathSegment().replaceAll("[^A-Za-z0-9._-]", "_");
        File copy = new File(context.getCacheDir(), System.currentTimeMillis() + "_" + name);
        try (InputStream in = resolver.openInputStream(uri)) {
            if (in == null) {
                return null;
            }
            try (OutputStream out = new FileOutputStream(copy)) {
                byte[] buf = new byte[4096];
                int len;
                while ((len = in.read(buf)) != -1) {
                    out.write(buf, 0, len);
                }
            }
            return copy.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
