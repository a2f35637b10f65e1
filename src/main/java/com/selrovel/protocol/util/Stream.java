package com.selrovel.protocol.util;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

/**
 * Line and byte reads straight from a stream, with no read-ahead, so both kinds can share it.
 */
public final class Stream {

    public interface Buffer {
        void write(int b);

        String getString() throws UnsupportedEncodingException;
    }

    /**
     * Reads up to the next LF, which is dropped. Throws EOFException when the stream ends first.
     */
    public static String readLine(InputStream in, Buffer buffer) throws IOException {
        int b;
        while ((b = in.read()) != '\n') {
            if (b < 0) {
                throw new EOFException();
            }
            buffer.write(b);
        }
        return buffer.getString();
    }

    public static byte[] readBytes(InputStream in, int length) throws IOException {
        byte[] bytes = new byte[length];
        int off = 0;
        while (off < length) {
            int n = in.read(bytes, off, length - off);
            if (n < 0) {
                throw new EOFException();
            }
            off += n;
        }
        return bytes;
    }

    private Stream() {}
}
