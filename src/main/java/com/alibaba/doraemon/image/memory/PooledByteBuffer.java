package com.alibaba.doraemon.image.memory;

import java.io.Closeable;

/**
 * Bytes held in memory, read by offset. Once closed, reading throws ClosedException.
 */
public interface PooledByteBuffer extends Closeable {

    public int size();

    public byte read(int offset);

    /** Copies length bytes from offset into buffer at bufferOffset. */
    public void read(int offset, byte[] buffer, int bufferOffset, int length);

    public boolean isClosed();

    @Override
    public void close();

    @SuppressWarnings("serial")
    public static class ClosedException extends RuntimeException {
        public ClosedException() {
            super("Invalid bytebuf. Already closed");
        }
    }
}
