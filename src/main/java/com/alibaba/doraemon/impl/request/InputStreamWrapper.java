/*
 * Wraps a stream so each read first checks whether the owning request was canceled. If it was, the
 * read closes the underlying stream and returns ERROR_RESULT_CANCEL instead of data. Otherwise the
 * read is delegated and its result reported to an optional monitor. The other methods delegate
 * unchanged, with no cancel check.
 */
package com.alibaba.doraemon.impl.request;

import java.io.IOException;
import java.io.InputStream;

public class InputStreamWrapper extends InputStream {

	public static interface InputStreamMonitor {
		public void onReadCount(int cnt);
	}

	/**
	 * 如果被取消时，返回的错误码
	 */
	private static final int ERROR_RESULT_CANCEL = -255;

	private InputStream mInputStream;
	private VolleyRequest mRequest;

	private InputStreamMonitor mMonitor;

	public InputStreamWrapper(InputStream inputStream, VolleyRequest request) {
		mInputStream = inputStream;
		mRequest = request;
	}

	public void setMonitor(InputStreamMonitor monitor) {
		mMonitor = monitor;
	}

	@Override
	public int available() throws IOException {
		return mInputStream.available();
	}

	@Override
	public void close() throws IOException {
		mInputStream.close();
	}

	@Override
	public void mark(int readlimit) {
		mInputStream.mark(readlimit);
	}

	@Override
	public boolean markSupported() {
		return mInputStream.markSupported();
	}

	@Override
	public int read() throws IOException {
		int ret = 0;

		// Checked only before each read, so a cancel takes effect on the next call, not during a
		// blocking read already in progress.
		if (mRequest.isCanceled()) {
			mInputStream.close();

			ret = ERROR_RESULT_CANCEL;
		} else {
			ret = mInputStream.read();

			if (mMonitor != null) {
				// The monitor gets a count: 1 for a byte read, or -1 at end of stream.
				mMonitor.onReadCount(ret < 0 ? ret : 1);
			}
		}

		return ret;
	}

	@Override
	public int read(byte[] buffer) throws IOException {
		int ret = 0;

		if (mRequest.isCanceled()) {
			mInputStream.close();

			ret = ERROR_RESULT_CANCEL;
		} else {
			ret = mInputStream.read(buffer);

			if (mMonitor != null) {
				// The monitor receives the raw count, including 0 and -1 at end of stream.
				mMonitor.onReadCount(ret);
			}
		}

		return ret;
	}

	@Override
	public int read(byte[] buffer, int byteOffset, int byteCount)
			throws IOException {
		int ret = 0;

		if (mRequest.isCanceled()) {
			mInputStream.close();

			ret = ERROR_RESULT_CANCEL;
		} else {
			ret = mInputStream.read(buffer, byteOffset, byteCount);

			if (mMonitor != null) {
				mMonitor.onReadCount(ret);
			}
		}

		return ret;
	}

	@Override
	public synchronized void reset() throws IOException {
		mInputStream.reset();
	}

	@Override
	public long skip(long byteCount) throws IOException {
		// Skipped bytes are not reported to the monitor.
		return mInputStream.skip(byteCount);
	}
}
