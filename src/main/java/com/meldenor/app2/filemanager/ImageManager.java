/*
 * Compresses each given image path in a background AsyncTask, then reports the results on the main
 * thread. compress checks the path and scales the image through PictureUtils, using MAX_WIDTH and
 * MAX_HEIGHT and the read picture degree. It then writes the bitmap to a fresh file from
 * FileManager's "compress" directory. Paths that fail are dropped without notice. Which callback
 * method runs depends on how many paths were passed, not on how many succeeded.
 */
package com.meldenor.app2.filemanager;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.meldenor.app2.yjk.utils.PictureUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * 上传前压缩图片：后台把原图缩到 720×1080 以内、转正方向，存成新的 JPEG 文件（原图不动），完成后在主线程回调。
 */
public class ImageManager {

    private static final int MAX_WIDTH = 720;
    private static final int MAX_HEIGHT = 1080;

    public interface CompressImageFileCallBack {
        /** 只压缩了一张图时回调，压缩失败时 file 为 null */
        void compressSingleImageFileComplete(File file);

        /** 压缩了多张图时回调，列表里只有压缩成功的 */
        void compressImageFileListComplete(ArrayList<File> fileList);
    }

    public static void compressImageFile(final Context context, final CompressImageFileCallBack callBack,
            final String... paths) {
        new AsyncTask<Void, Void, ArrayList<File>>() {
            @Override
            protected ArrayList<File> doInBackground(Void... params) {
                ArrayList<File> files = new ArrayList<File>();
                for (String path : paths) {
                    File file = compress(context, path);
                    if (file != null) {
                        files.add(file);
                    }
                }
                return files;
            }

            @Override
            protected void onPostExecute(ArrayList<File> files) {
                if (callBack == null) {
                    return;
                }
                // For example, one path that fails gives the single callback a null file. Two
                // paths with one failure give the list callback one file, and zero paths give it
                // an empty list.
                if (paths.length == 1) {
                    callBack.compressSingleImageFileComplete(files.isEmpty() ? null : files.get(0));
                } else {
                    callBack.compressImageFileListComplete(files);
                }
            }
        }.execute();
    }

    private static File compress(Context context, String path) {
        // Null paths and paths that are not existing regular files are skipped with null.
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        Bitmap bitmap = PictureUtils.getSmallBitmap(path, PictureUtils.readPictureDegree(path), MAX_WIDTH, MAX_HEIGHT);
        if (bitmap == null) {
            return null;
        }
        File file = FileManager.getDataFile(context, "compress", null);
        if (file == null) {
            // Recycles the bitmap to free its memory when there is nowhere to save it.
            bitmap.recycle();
            return null;
        }
        PictureUtils.saveBitmap(bitmap, file.getAbsolutePath(), true);
        return file;
    }
}
