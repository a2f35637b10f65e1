/*
 * Input stream wrapper that adds every byte actually read to the metric's
 * receiveRealyContentLength, which networkEvent reports as rl beside the declared content length.
 */
package com.selrovel.sdk.android.lwut;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class FlushedInputStream extends FilterInputStream {

    protected UTHttpTransportMetric metric;


    public FlushedInputStream(InputStream inputStream, UTHttpTransportMetric metric) {
        super(inputStream);
        this.metric = metric;
    }


    @Override
    public int read() throws IOException {
        // Only data bytes are counted; end of stream (-1) leaves the counter unchanged.
        int read = in.read();
        if (read != -1) {
            ++metric.receiveRealyContentLength;
        }
        return read;
    }


    /**
     * Reads byte by byte through read() so each byte is counted once; returns -1 only when the
     * stream ends before any byte, 0 for a byteCount of 0, and after an IOException that follows
     * some bytes it returns the partial count instead of throwing.
     */
    public int read(byte[] buffer, int byteOffset, int byteCount)
            throws IOException {
        if ((byteOffset | byteCount) < 0 || byteOffset > buffer.length || buffer.length - byteOffset < byteCount) {
            throw new ArrayIndexOutOfBoundsException(
                    "length=" + buffer.length + "; regionStart=" + byteOffset +
                            "; regionLength=" + byteCount);
        }

        int i = 0;
        try {
            while (i < byteCount) {
                int c = read();
                if (c != -1) {
                    buffer[byteOffset + i] = (byte) c;
                } else {
                    i = i == 0 ? -1 : i;
                    break;
                }
                i++;
            }
        } catch (IOException e) {
            if (i != 0) {
                return i;
            }
            throw e;
        }
        return i;
    }


}
