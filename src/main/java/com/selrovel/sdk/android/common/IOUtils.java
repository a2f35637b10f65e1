/*
 * Stream helpers that read a whole stream into a string, copy one stream to another in fixed-size
 * chunks, and close streams without throwing. The string reader closes its stream through close,
 * while copy leaves both streams open.
 */
package com.selrovel.sdk.android.common;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.util.ByteArrayBuffer;
import org.apache.http.util.EncodingUtils;

public class IOUtils {
	private static final String TAG = "IOUtils";

	private final static int BUFFER_SIZE = 4096;

	public static String inputStreamToString(InputStream inputStream,
			String charset) {
		// Stays empty when reading or decoding throws, because the exception is only logged and
		// never rethrown.
		String retStr = "";
		InputStream bufferInputStream = null;
		try {
			bufferInputStream = new BufferedInputStream(inputStream);
			ByteArrayBuffer btAryBuffer = new ByteArrayBuffer(50);
			int ch;
			// Reads one byte at a time from the buffered wrapper and appends each byte to a buffer
			// that grows from 50 bytes as needed.
			while ((ch = bufferInputStream.read()) != -1)
				btAryBuffer.append((byte) ch);
			retStr = EncodingUtils.getString(btAryBuffer.toByteArray(), charset);
		} catch (Exception e) {
			Log.e("Request", "inputStreamToString Exception: "+e.getMessage(), e);
		} finally {
			// Closing the buffered wrapper also closes the caller's stream.
			IOUtils.close(bufferInputStream);
		}
		return retStr;
	}
	
	public static String inputStreamToString(InputStream inputStream) {
		return inputStreamToString(inputStream, "UTF-8");
	}

	/**
	 * Neither stream is closed or flushed here, so the caller still owns both.
	 */
	public static void copy(final InputStream in, final OutputStream out)
			throws IOException {
		byte[] b = new byte[BUFFER_SIZE];
		int read;
		while ((read = in.read(b)) != -1) {
			out.write(b, 0, read);
		}
	}

	/**
	 * A null argument is ignored, and a failed close is logged rather than thrown.
	 */
	public static void close(final Closeable closeable) {
		if (closeable == null)
			return;
		try {
			closeable.close();
		} catch (IOException exp) {
			Log.e(TAG, "Could not close stream", exp);
		}
	}
}
