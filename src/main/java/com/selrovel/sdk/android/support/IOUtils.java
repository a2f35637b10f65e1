/*
 * Stream helpers that read a whole stream into a string in a given charset, copy one stream to
 * another in 4096-byte chunks, and close a Closeable without throwing. inputStreamToString closes
 * the stream it is given, while copy leaves both streams open for the caller.
 */
package com.selrovel.sdk.android.support;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.util.ByteArrayBuffer;
import org.apache.http.util.EncodingUtils;

/**
 * IO Utils for Android
 */
public class IOUtils {
    private static final String TAG = "IOUtils";
    private static final int BUFFER_SIZE = 4096;

    public static String inputStreamToString(InputStream in, String charset) {
        String result = "";
        BufferedInputStream bInStream = null;
        try {
            bInStream = new BufferedInputStream(in);
            ByteArrayBuffer btAryBuffer = new ByteArrayBuffer(50);
            int ch;
            // Reads one byte per call from the buffered wrapper; the byte buffer starts at 50 and
            // grows as bytes are appended.
            while ((ch = bInStream.read()) != -1) {
                btAryBuffer.append((byte) ch);
            }
            result = EncodingUtils.getString(btAryBuffer.toByteArray(),
                    charset);
        } catch (Exception exp) {
            Log.e("Request", "inputStreamToString Exception: "
                    + exp.getMessage(), exp);
        } finally {
            // Closing the wrapper also closes the caller's stream.
            IOUtils.close(bInStream);
        }
        return result;

    }

    /**
     * inputStreamToString using UTF-8 charset
     */
    public static String inputStreamToString(InputStream in) {
        return inputStreamToString(in, "UTF-8");
    }

    public static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] b = new byte[BUFFER_SIZE];
        int len;
        // A read may return fewer than BUFFER_SIZE bytes, so only the first len bytes are written;
        // nothing is flushed or closed here.
        while ((len = in.read(b)) != -1) {
            out.write(b, 0, len);
        }
    }

    public static void close(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException exp) {
            // The close error is logged and swallowed, so this can be called from finally blocks.
            Log.e(TAG, "Could not close stream", exp);
        }
    }
}
