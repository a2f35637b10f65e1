package com.alibaba.doraemon.image.memory;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/**
 * Makes PooledByteBuffers from arrays and streams, and the output streams that fill them.
 */
public class PooledByteBufferFactory {

    private static final int DEFAULT_CAPACITY = 16 * 1024;

    PooledByteBufferFactory() {
    }

    public PooledByteBuffer newByteBuffer(byte[] bytes) {
        return new MemoryPooledByteBuffer(Arrays.copyOf(bytes, bytes.length), bytes.length);
    }

    /** Reads the stream to its end. */
    public PooledByteBuffer newByteBuffer(InputStream inputStream) throws IOException {
        return newByteBuffer(inputStream, DEFAULT_CAPACITY);
    }

    /** Reads the stream to its end; initialCapacity is the size expected. */
    public PooledByteBuffer newByteBuffer(InputStream inputStream, int initialCapacity) throws IOException {
        PooledByteBufferOutputStream out = newOutputStream(initialCapacity);
        try {
            byte[] buf = new byte[8 * 1024];
            int n;
            while ((n = inputStream.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return out.toByteBuffer();
        } finally {
            out.close();
        }
    }

    public PooledByteBufferOutputStream newOutputStream() {
        return new PooledByteBufferOutputStream(DEFAULT_CAPACITY);
    }

    public PooledByteBufferOutputStream newOutputStream(int initialCapacity) {
        return new PooledByteBufferOutputStream(initialCapacity);
    }
}
