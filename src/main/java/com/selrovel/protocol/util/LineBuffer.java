/*
 * Collects the bytes of one line and turns them into a string in the given charset, stripping a
 * final carriage return; each getString call empties the buffer for the next line.
 */
package com.selrovel.protocol.util;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

public class LineBuffer implements Stream.Buffer {
    final ByteArrayOutputStream buf = new ByteArrayOutputStream();
    final String charset;

    public LineBuffer(String charset) {
        this.charset = charset;
    }

    @Override
    public void write(int b) {
        buf.write(b);
    }

    @Override
    public String getString() throws UnsupportedEncodingException {
        final byte[] bytes = buf.toByteArray();
        final String s;
        if (bytes.length == 0) {
            s = "";
        } else {
            try {
                // drop a trailing carriage return
                s = bytes[bytes.length - 1] ==
                        '\r' ? Strings.toString(bytes, 0, bytes.length - 1, charset) : Strings.toString(bytes, charset);
            } finally {
                // The reset sits in finally so the collected bytes are dropped even when decoding
                // throws, for example on an unsupported charset name.
                buf.reset();
            }
        }
        return s;
    }
}
