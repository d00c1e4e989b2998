/*
 * Decodes images at reduced size, turns them upright and writes them out. Callers first learn the
 * rotation, from Exif for a file path or from the media store's orientation column for a content
 * Uri, and then pass it to getSmallBitmap. Decoding takes two passes: a bounds-only pass fills
 * outWidth and outHeight, calculateInSampleSize picks a power-of-two shrink factor, and the real
 * decode uses that factor before rotate. The stored forms come from compress: to a file, with the
 * format chosen by extension, or to Base64 JPEG text.
 */
package com.meldenor.app2.yjk.utils;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 图片处理：按需要的尺寸缩小解码、按拍摄方向旋转、保存到文件、转 Base64 文本。
 */
public class PictureUtils {

    /** 读取图片文件 Exif 里的旋转角度（0、90、180、270） */
    public static int readPictureDegree(String path) {
        // If the Exif data can't be read, the result is 0, so the picture is left unrotated.
        try {
            ExifInterface exif = new ExifInterface(path);
            // A missing orientation tag defaults to normal, which maps to 0.
            return exifToDegree(exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL));
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /** 图库返回的图片的旋转角度：content 地址查媒体库，file 地址读 Exif */
    public static int readPictureDegree(ContentResolver cr, Uri uri) {
        if (uri == null) {
            return 0;
        }
        // A file Uri is read through its path with Exif instead of a media store query.
        if ("file".equals(uri.getScheme())) {
            return readPictureDegree(uri.getPath());
        }
        Cursor cursor = null;
        try {
            cursor = cr.query(uri, new String[] { MediaStore.Images.ImageColumns.ORIENTATION }, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                // Only the first row is read. A null cursor, an empty result or a query error all
                // fall through to 0.
                return cursor.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The finally block closes the cursor on every path, including the early return inside
            // try.
            if (cursor != null) {
                cursor.close();
            }
        }
        return 0;
    }

    /**
     * Any other orientation value, including the mirrored ones and unknown values, maps to 0.
     */
    private static int exifToDegree(int orientation) {
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            default:
                return 0;
        }
    }

    /** 按 reqWidth × reqHeight 缩小解码图片文件 */
    public static Bitmap getSmallBitmap(String filePath, int reqWidth, int reqHeight) {
        return getSmallBitmap(filePath, 0, reqWidth, reqHeight);
    }

    /** 按 reqWidth × reqHeight 缩小解码图片文件，再转正 degree 度 */
    public static Bitmap getSmallBitmap(String filePath, int degree, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass decodes only the header, so outWidth and outHeight are set without
        // allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        // The flag must be cleared, or the second decode would also return no pixels.
        options.inJustDecodeBounds = false;
        // rotate passes null through, so a file that cannot be decoded gives null.
        return rotate(BitmapFactory.decodeFile(filePath, options), degree);
    }

    /**
     * 从流缩小解码：流只能读一次，所以 boundsStream 用来读尺寸，decodeStream 用来解码，两个都会关闭。
     */
    public static Bitmap getSmallBitmap(InputStream boundsStream, InputStream decodeStream, int degree,
            int reqWidth, int reqHeight) {
        // Both streams must hold the same image. The bounds pass uses up the first one, so the
        // pixels come from the second.
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(boundsStream, null, options);
            options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
            options.inJustDecodeBounds = false;
            return rotate(BitmapFactory.decodeStream(decodeStream, null, options), degree);
        } finally {
            // The finally block closes both streams even when decoding throws.
            closeQuietly(boundsStream);
            closeQuietly(decodeStream);
        }
    }

    /**
     * Doubles the factor while halving once more still leaves both sides at least the requested
     * size. For a 4000x3000 image and a 1000x1000 request: 4000/2 and 3000/2 both pass, so the
     * factor becomes 2; at 4, 3000/4=750 is under 1000, so the loop stops at 2 and the decode
     * gives 2000x1500.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        // A zero or negative request means no scaling. If the bounds pass failed, outWidth is -1,
        // the loop stops at once, and the factor stays 1.
        if (reqWidth <= 0 || reqHeight <= 0) {
            return inSampleSize;
        }
        while (options.outWidth / (inSampleSize * 2) >= reqWidth && options.outHeight / (inSampleSize * 2) >= reqHeight) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }

    private static Bitmap rotate(Bitmap bitmap, int degree) {
        // Any multiple of 360, including 0, skips the copy.
        if (bitmap == null || degree % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        // With filter set to true the resampled pixels are smoothed. At 90 or 270 degrees the
        // width and height swap.
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        // createBitmap can return the same object, so the source is recycled only when a new
        // bitmap was made; otherwise the caller would get back a recycled bitmap.
        if (rotated != bitmap) {
            bitmap.recycle();
        }
        return rotated;
    }

    /** 保存图片，扩展名为 .png 的存 PNG，其它存 JPEG；recycle 为 true 时保存后释放图片 */
    public static void saveBitmap(Bitmap bitmap, String path, boolean recycle) {
        // The extension check ignores case, so ".PNG" also saves as PNG. The path must be non-null
        // here, because toLowerCase runs before the null check in the overload.
        Bitmap.CompressFormat format = path.toLowerCase().endsWith(".png")
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        saveBitmap(bitmap, path, format);
        // Recycling happens only after the save and skips a bitmap that is already recycled.
        if (recycle && bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /** 按指定格式保存图片（JPEG 质量 90） */
    public static void saveBitmap(Bitmap bitmap, String path, Bitmap.CompressFormat format) {
        if (bitmap == null || path == null) {
            return;
        }
        File file = new File(path);
        File dir = file.getParentFile();
        // Missing parent directories are created first so that the FileOutputStream can open the
        // file.
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // Quality 90 affects JPEG only; PNG is lossless and ignores it.
            bitmap.compress(format, 90, out);
            out.flush();
        } catch (IOException e) {
            // A write failure is only printed; the caller gets no result to check.
            e.printStackTrace();
        } finally {
            closeQuietly(out);
        }
    }

    /** 图片压成 JPEG 后的 Base64 文本 */
    public static String bitmapToString(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The bitmap must be non-null. Base64.DEFAULT breaks the text into lines, unlike the
        // NO_WRAP encoding used in SPUtil.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        return Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
    }

    /**
     * Close errors are dropped, so a failed close can't replace the decode result or an earlier
     * exception.
     */
    private static void closeQuietly(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                // ignore
            }
        }
    }
}
