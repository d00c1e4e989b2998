/*
 * Wraps an Apache HttpEntity so that writing it reports upload progress. writeTo routes the body
 * through CountingOutputStream, which counts the bytes written and calls the listener with the
 * percentage of the wrapped entity's content length.
 */
package com.meldenor.app2.http.utils;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.entity.HttpEntityWrapper;

/**
 * 带进度条的Http实体类
 */

public class ProgressOutHttpEntity extends HttpEntityWrapper {

	private final ProgressListener listener; // 进度标示
	private long totalSize; // 文件总大小

	public ProgressOutHttpEntity(final HttpEntity wrapped, final ProgressListener progressListener) {
		super(wrapped);
		totalSize = wrapped.getContentLength();
		listener = progressListener;
	}

	@Override
	public void writeTo(OutputStream out) throws IOException {
		// A stream that already counts is used as it is rather than being wrapped twice.
		wrappedEntity.writeTo(out instanceof CountingOutputStream ? out : new CountingOutputStream(out, listener));
	}

	public interface ProgressListener {
		// 传递进度百分比
		void transferred(long num);

		// 上传状态码
		int PROGRESS_CODE = 99;
	}

	public class CountingOutputStream extends FilterOutputStream {

		private final ProgressListener listener;
		private long transferred;

		CountingOutputStream(final OutputStream out, final ProgressListener listener) {
			super(out);
			this.listener = listener;
			this.transferred = 0;
		}

		public void write(byte[] b, int off, int len) throws IOException {
			out.write(b, off, len);
			this.transferred += len;
			// 计算百分比传递过去
			if (totalSize > 0) {
				// The percentage is an integer: 512 of 2048 bytes gives 512*100/2048 = 25. A
				// length of zero or less, such as -1 for an unknown length, turns reporting off.
				this.listener.transferred(transferred * 100 / totalSize);
			}
		}

		public void write(int b) throws IOException {
			out.write(b);
			this.transferred++;
			// 计算百分比传递过去
			if (totalSize > 0) {
				this.listener.transferred(transferred * 100 / totalSize);
			}
		}
	}
}
