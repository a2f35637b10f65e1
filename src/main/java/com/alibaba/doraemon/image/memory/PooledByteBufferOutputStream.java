package com.alibaba.doraemon.image.memory;

import java.io.OutputStream;
import java.util.Arrays;

/**
 * Collects written bytes; each toByteBuffer gives a buffer of its own over what was written so
 * far, which stays valid after this stream is closed.
 */
public class PooledByteBufferOutputStream extends OutputStream {

    private byte[] mBuf;

    private int mCount;

    private boolean mClosed;

    PooledByteBufferOutputStream(int initialCapacity) {
        mBuf = new byte[Math.max(initialCapacity, 16)];
    }

    private void ensureValid() {
        if (mClosed) {
            throw new PooledByteBuffer.ClosedException();
        }
    }

    private void grow(int needed) {
        if (needed > mBuf.length) {
            mBuf = Arrays.copyOf(mBuf, Math.max(needed, mBuf.length * 2));
        }
    }

    @Override
    public void write(int oneByte) {
        ensureValid();
        grow(mCount + 1);
        mBuf[mCount++] = (byte) oneByte;
    }

    @Override
    public void write(byte[] buffer, int offset, int count) {
        ensureValid();
        if (offset < 0 || count < 0 || offset + count > buffer.length) {
            throw new ArrayIndexOutOfBoundsException("length=" + buffer.length + "; regionStart=" + offset
                    + "; regionLength=" + count);
        }
        grow(mCount + count);
        System.arraycopy(buffer, offset, mBuf, mCount, count);
        mCount += count;
    }

    public int size() {
        return mCount;
    }

    public PooledByteBuffer toByteBuffer() {
        ensureValid();
        return new MemoryPooledByteBuffer(mBuf, mCount);
    }

    @Override
    public void close() {
        mClosed = true;
    }
}
