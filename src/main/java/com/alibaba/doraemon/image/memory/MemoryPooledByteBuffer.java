package com.alibaba.doraemon.image.memory;

/**
 * PooledByteBuffer over the first size bytes of an array; closing it drops the array.
 */
public class MemoryPooledByteBuffer implements PooledByteBuffer {

    private byte[] mBuf;

    private final int mSize;

    public MemoryPooledByteBuffer(byte[] buf, int size) {
        mBuf = buf;
        mSize = size;
    }

    @Override
    public synchronized int size() {
        ensureValid();
        return mSize;
    }

    @Override
    public synchronized byte read(int offset) {
        ensureValid();
        if (offset < 0 || offset >= mSize) {
            throw new ArrayIndexOutOfBoundsException(offset);
        }
        return mBuf[offset];
    }

    @Override
    public synchronized void read(int offset, byte[] buffer, int bufferOffset, int length) {
        ensureValid();
        if (offset < 0 || length < 0 || offset + length > mSize) {
            throw new ArrayIndexOutOfBoundsException("size=" + mSize + "; offset=" + offset + "; length=" + length);
        }
        System.arraycopy(mBuf, offset, buffer, bufferOffset, length);
    }

    @Override
    public synchronized boolean isClosed() {
        return mBuf == null;
    }

    @Override
    public synchronized void close() {
        mBuf = null;
    }

    private void ensureValid() {
        if (mBuf == null) {
            throw new ClosedException();
        }
    }
}
