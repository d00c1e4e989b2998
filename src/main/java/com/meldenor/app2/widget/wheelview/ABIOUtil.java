/*
 * Static helpers for clipboard text, closing streams, freeing bitmaps, copying files and reading
 * or writing whole text files. Failures are logged under TAG rather than thrown: copyFile just
 * returns, the read methods return null, and writeFile returns -1. Streams are closed in finally
 * blocks through closeIO, which skips null entries, so a stream that never opened is still
 * handled.
 */
package com.meldenor.app2.widget.wheelview;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.ClipboardManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.Charset;

public class ABIOUtil {
	public static final String TAG = "com.example.wheelview.utils.ABIOUtil";

	/**
	 * 复制一个文本内容
	 * 
	 * @param context
	 *            源
	 * @param text
	 *            内容
	 */
	@SuppressWarnings("deprecation")
	public static void copy(Context context, String text) {
		// Uses the older text ClipboardManager, which only sets plain text, so the deprecation
		// warning is suppressed.
		ClipboardManager cmb = (ClipboardManager) context
				.getSystemService(Context.CLIPBOARD_SERVICE);
		cmb.setText(text);
	}

	/**
	 * 关闭IO
	 */
	public static void closeIO(Closeable... closeables) {
		// A null or empty varargs array returns at once; each close failure is logged and the loop
		// goes on, so one failing stream does not leave the rest open.
		if (null == closeables || closeables.length <= 0) {
			return;
		}
		for (Closeable cb : closeables) {
			try {
				if (null == cb) {
					continue;
				}
				cb.close();
			} catch (IOException e) {
				Log.e(TAG, "close IO ERROR...");
			}
		}
	}

    //------------------ Bitmap ------------------//

	/**
	 * 释放bitmap
	 */
	public static void recycleBitmap(Bitmap... bitmaps) {
		// Null and already recycled bitmaps are skipped; System.gc afterwards only asks for a
		// collection.
		if (ABTextUtil.isEmpty(bitmaps)) {
			return;
		}
		for (Bitmap bm : bitmaps) {
			if (null != bm && !bm.isRecycled()) {
				bm.recycle();
			}
		}
		// 尝试回收
		System.gc();
	}

    //------------------ Copy File ------------------//

	/**
	 * 快速拷贝流
	 */
	public static void copyFile(final File from, final File to) {
		// A missing source or null target only logs and returns, so the caller cannot tell a
		// skipped copy from a finished one.
		if (null == from || !from.exists()) {
			Log.e(TAG, "file(from) is null or is not exists!!");
			return;
		}
		if (null == to) {
			Log.e(TAG, "file(to) is null!!");
			return;
		}
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(from);
			if (!to.exists())
				to.createNewFile();
			// Opened without append, so an existing target is truncated and ends up holding
			// exactly the source bytes.
			out = new FileOutputStream(to);
			// Copies in 1024-byte chunks and writes only length bytes of each read, so stale bytes
			// left in the buffer never reach the target.
			byte buffer[] = new byte[1024];
			int length = 0;
			while ((length = in.read(buffer)) != -1) {
				out.write(buffer, 0, length);
			}
			out.flush();
		} catch (Exception ex) {
			Log.e(TAG, ex.getMessage());
		} finally {
			closeIO(in, out);
		}
	}

    //------------------ Read Files ------------------//

	/**
	 * 对应文件中数据读取为字符串
	 * 
	 * @param filePath
	 *            文件路径
	 * @return 字符串内容
	 */
	public static String readFile(String filePath) {
		// If opening fails, is stays null and inputStream2String returns null, so a missing file
		// yields null, not an exception.
		InputStream is = null;
		try {
			is = new FileInputStream(filePath);
		} catch (Exception ex) {
			Log.e(TAG, ex.getMessage());
		}
		return inputStream2String(is);
	}

	/**
	 * 对应文件中数据读取为字符串
	 * 
	 * @return 字符串内容
	 */
	public static String readFile(File file) {
		return readFile(file.getPath());
	}

	public static String readFileFromAssets(Context context, String fileName) {
		InputStream is = null;
		try {
			is = context.getResources().getAssets().open(fileName);
		} catch (Exception ex) {
			Log.e(TAG, ex.getMessage());
		}
		return inputStream2String(is);
	}

	/**
	 * Decodes with InputStreamReader's default charset, whereas writeFile always encodes UTF-8.
	 */
	public static String inputStream2String(InputStream is) {
		// 结果
		String result = null;
		// A null stream gives null; an empty stream gives an empty string, because the builder
		// exists but no line is appended.
		if (null == is) {
			return null;
		}
		BufferedReader br = null;
		// lines read before an error are still returned
		StringBuilder resultSb = null;
		try {
			br = new BufferedReader(new InputStreamReader(is));
			resultSb = new StringBuilder();
			String line = null;
			// A trailing line break is lost: "a\nb\n" also comes back as "a\nb".
			String sep = "";
			while ((line = br.readLine()) != null) {
				// readLine drops line breaks, so a "\n" is put back between lines and "a\nb"
				// comes back as "a\nb".
				resultSb.append(sep).append(line);
				sep = "\n";
			}
		} catch (Exception ex) {
			Log.e(TAG, ex.getMessage());
		} finally {
			// The caller's stream is closed here, so it cannot be read again after this call.
			closeIO(is);
		}
		if (null != resultSb) {
			result = resultSb.toString();
		}
		return result;
	}

    //------------------ Writes File ------------------//

	/**
	 * 写入字符串到指定文件中去
	 * 
	 * @param path
	 *            路径
	 * @param content
	 *            字符串内容
	 * @return 是0，否：-1
	 */
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public static int writeFile(String path, String content) {
		// 0 means success and -1 means any exception, including a null content failing in
		// getBytes.
		int result = 0;
		FileOutputStream out = null;
		try {
			// Overwrites an existing file; if the parent directory does not exist the open fails
			// and -1 is returned.
			out = new FileOutputStream(path);
			out.write(content.getBytes(Charset.forName("UTF-8")));
			out.flush();
		} catch (Exception ex) {
			Log.e(TAG, ex.getMessage());
			result = -1;
		} finally {
			closeIO(out);
		}
		return result;
	}

	/**
	 * 写入字符串到指定文件中去
	 * 
	 * @param file
	 *            文件
	 * @param content
	 *            字符串内容
	 * @return 是0，否：-1
	 */
	public static int writeFile(File file, String content) {
		return writeFile(file.getPath(), content);
	}
}
