/*
 * Wraps one of two sources, a downloaded RequestInputStream with a length given by the caller or a
 * pooled in-memory buffer, and forwards the InputStream calls to it. mLen fixes the length and
 * decides whether read2Bytes returns the whole content. Above MaxContentSizeToFile, read2Bytes
 * returns null and isTooLarge2Bytes reports true. The read-style calls try the request stream
 * first; with no source set they return 0 or false. close, mark and reset act on each source that
 * is present.
 */
package com.alibaba.doraemon.impl.image;

import com.alibaba.doraemon.image.ImageInputStream;
import com.alibaba.doraemon.image.memory.PooledByteBuffer;
import com.alibaba.doraemon.image.memory.PooledByteBufferInputStream;
import com.alibaba.doraemon.request.RequestInputStream;

import java.io.IOException;
import java.util.Arrays;

/**
 * 图像返回的流, 支持从流或非连续内存流读取
 */
public class ImageInputStreamImpl extends ImageInputStream {

    /**
     * 大于500K不直接读入内存
     */
    public static final int MaxContentSizeToFile = 500 * 1024;

    // 主要用于下载下来的图片
    private RequestInputStream      mRequestInputStream;

    // 主要用于读取内存中的图片
    private PooledByteBufferInputStream mPooledByteBufferInputStream;

    /**
     * Taken from the constructor argument or the buffer size at construction, and not compared
     * with what the source actually holds.
     */
    private int                     mLen;

    public ImageInputStreamImpl(RequestInputStream requestInputStream, int len) {
        mRequestInputStream = requestInputStream;
        mLen = len;
    }

    /**
     * The length is fixed here, so later changes to the buffer are not reflected in mLen.
     */
    public ImageInputStreamImpl(PooledByteBuffer pooledByteBuffer){
        mPooledByteBufferInputStream = new PooledByteBufferInputStream(pooledByteBuffer);
        mLen = pooledByteBuffer.size();
    }

    @Override
    public boolean isTooLarge2Bytes() {
        // For example, 600 * 1024 = 614400 exceeds 512000 and gives true; exactly 512000 gives
        // false.
        return this.mLen > MaxContentSizeToFile;
    }

    @Override
    public byte[] read2Bytes() {
        // Same boundary as isTooLarge2Bytes, so the two methods agree on which lengths return
        // null.
        if (this.mLen <= MaxContentSizeToFile) {
            if (mRequestInputStream != null) {
                // The whole array comes from toBytes, so mLen only gates this branch and does not
                // size the result.
                return mRequestInputStream.toBytes();
            } else if (mPooledByteBufferInputStream != null) {
                // The array is sized from the buffer length, filled with a single read call and
                // trimmed to the number of bytes that call returned.
                byte[] bytes = new byte[mLen];
                // Reads from the current position, so earlier reads or skips shorten the result.
                int count = mPooledByteBufferInputStream.read(bytes);
                if (count < mLen) {
                    // A count of -1 at end of stream becomes an empty array; a count of 300
                    // against an mLen of 1000 gives a 300-byte copy.
                    return Arrays.copyOf(bytes, Math.max(count, 0));
                }
                return bytes;
            }
        }

        // Also reached when the request constructor was given a null stream.
        return null;
    }

    @Override
    public int length() {
        return this.mLen;
    }

    @Override
    public int available() throws IOException {
        // A value of 0 means neither source was set, or the source reported nothing left.
        if (mRequestInputStream != null) {
            return mRequestInputStream.available();
        } else if (mPooledByteBufferInputStream != null) {
            return mPooledByteBufferInputStream.available();
        }
        return 0;
    }

    @Override
    public void close() throws IOException {
        if (mRequestInputStream != null) {
            mRequestInputStream.close();
        }

        if (mPooledByteBufferInputStream != null) {
            mPooledByteBufferInputStream.closeByteBuffer();
        }
    }

    @Override
    public void mark(int readlimit) {
        // Unlike read, this goes to every non-null source, though each constructor sets only one.
        if (mRequestInputStream != null) {
            mRequestInputStream.mark(readlimit);
        }

        if (mPooledByteBufferInputStream != null) {
            mPooledByteBufferInputStream.mark(readlimit);
        }
    }

    @Override
    public boolean markSupported() {
        if (mRequestInputStream != null) {
            return mRequestInputStream.markSupported();
        } else if (mPooledByteBufferInputStream != null) {
            return mPooledByteBufferInputStream.markSupported();
        }

        return false;
    }

    @Override
    public int read() throws IOException {
        if (mRequestInputStream != null) {
            return mRequestInputStream.read();
        } else if (mPooledByteBufferInputStream != null) {
            return mPooledByteBufferInputStream.read();
        }

        // Returns 0 rather than the end-of-stream value -1 when no source is set.
        return 0;
    }

    @Override
    public int read(byte[] buffer) throws IOException {
        if (mRequestInputStream != null) {
            return mRequestInputStream.read(buffer);
        } else if (mPooledByteBufferInputStream != null) {
            return mPooledByteBufferInputStream.read(buffer);
        }

        return 0;
    }

    @Override
    public int read(byte[] buffer, int byteOffset, int byteCount) throws IOException {
        if (mRequestInputStream != null) {
            return mRequestInputStream.read(buffer, byteOffset, byteCount);
        } else if (mPooledByteBufferInputStream != null) {
            return mPooledByteBufferInputStream.read(buffer, byteOffset, byteCount);
        }

        return 0;
    }

    @Override
    public synchronized void reset() throws IOException {
        // Restores the position saved by mark on whichever source exists.
        if (mRequestInputStream != null) {
            mRequestInputStream.reset();
        }

        if (mPooledByteBufferInputStream != null) {
            mPooledByteBufferInputStream.reset();
        }
    }

    @Override
    public long skip(long byteCount) throws IOException {
        if (mRequestInputStream != null) {
            return mRequestInputStream.skip(byteCount);
        } else if (mPooledByteBufferInputStream != null) {
            return mPooledByteBufferInputStream.skip(byteCount);
        }

        // Returns 0 when no source exists, meaning no bytes were skipped.
        return 0;
    }

}
