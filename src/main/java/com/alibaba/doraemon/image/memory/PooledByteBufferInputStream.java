package com.alibaba.doraemon.image.memory;

import java.io.InputStream;

/**
 * Reads a PooledByteBuffer from its start; mark and reset work anywhere in it.
 */
public class PooledByteBufferInputStream extends InputStream {

    final PooledByteBuffer mPooledByteBuffer;

    int mOffset;

    int mMark;

    public PooledByteBufferInputStream(PooledByteBuffer pooledByteBuffer) {
        if (pooledByteBuffer == null || pooledByteBuffer.isClosed()) {
            throw new IllegalArgumentException("buffer is null or closed");
        }
        mPooledByteBuffer = pooledByteBuffer;
        mOffset = 0;
        mMark = 0;
    }

    @Override
    public int available() {
        return mPooledByteBuffer.size() - mOffset;
    }

    @Override
    public void mark(int readlimit) {
        mMark = mOffset;
    }

    @Override
    public boolean markSupported() {
        return true;
    }

    @Override
    public int read() {
        if (available() <= 0) {
            return -1;
        }
        return ((int) mPooledByteBuffer.read(mOffset++)) & 0xFF;
    }

    @Override
    public int read(byte[] buffer) {
        return read(buffer, 0, buffer.length);
    }

    @Override
    public int read(byte[] buffer, int offset, int length) {
        if (offset < 0 || length < 0 || offset + length > buffer.length) {
            throw new ArrayIndexOutOfBoundsException("length=" + buffer.length + "; regionStart=" + offset
                    + "; regionLength=" + length);
        }
        final int available = available();
        if (available <= 0) {
            return -1;
        }
        if (length <= 0) {
            return 0;
        }
        int numToRead = Math.min(available, length);
        mPooledByteBuffer.read(mOffset, buffer, offset, numToRead);
        mOffset += numToRead;
        return numToRead;
    }

    @Override
    public void reset() {
        mOffset = mMark;
    }

    @Override
    public long skip(long byteCount) {
        int numToSkip = (int) Math.max(0, Math.min(byteCount, available()));
        mOffset += numToSkip;
        return numToSkip;
    }

    /** Closes the buffer under the stream as well. */
    public void closeByteBuffer() {
        mPooledByteBuffer.close();
    }
}
