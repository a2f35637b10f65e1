/*
 * Wraps an InputStream as a RequestInputStream with a declared length, forwarding each stream call
 * to the wrapped stream. Static factories build instances from a byte array, an arbitrary stream,
 * a pooled byte buffer or a local file, and each relies on mark and reset so the content can be
 * read more than once. toBytes depends on that: it marks, copies the declared length through a
 * pooled buffer and resets, leaving the stream where it was for the next reader. clone supplies a
 * separate stream over the same source, and the factories override it for their own sources.
 */
package com.alibaba.doraemon.impl.request;

import android.annotation.SuppressLint;
import android.os.Build;
import android.text.TextUtils;

import com.alibaba.doraemon.image.memory.PoolFactory;
import com.alibaba.doraemon.image.memory.PooledByteBuffer;
import com.alibaba.doraemon.image.memory.PooledByteBufferInputStream;
import com.alibaba.doraemon.request.RequestInputStream;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class OutInputStream extends RequestInputStream implements Cloneable {

    /**
     * Upper bound in bytes for toBytes. A declared length above it, or of zero or less, makes
     * toBytes return null without reading.
     */
    private static final int MaxContentSizeToFile = 512000;
    public static final int MaxBufferedSize = 8 * 1024;
    public static final int MAX_BUFFER_STREAM_SIZE = 1 * 1024;

    protected InputStream mInputStream = null;
    /**
     * The declared length comes from the factory and is not checked against what the wrapped
     * stream actually holds.
     */
    protected int mLength;

    protected OutInputStream() {
        this(null, 0);
    }

    protected OutInputStream(InputStream stream, int length) {
        mInputStream = stream;
        mLength = length;
    }

    @Override
    public byte[] toBytes() {
        byte[] raw = null;
        PooledByteBuffer byteBuffer = null;

        // For example, an mLength of 600000 or 0 skips the copy and returns null, while an mLength
        // of 4096 is copied.
        if (mLength <= MaxContentSizeToFile && mLength > 0) {
            try {
                // The mark is set to the declared length so the reset in finally can rewind after
                // mLength bytes are consumed.
                mark(mLength);

                // The factory reads mLength bytes from this object, so the reads go through the
                // delegating read methods below.
                byteBuffer = PoolFactory.getInstance().getPooledByteBufferFactory().newByteBuffer(this, mLength);
                raw = new byte[byteBuffer.size()];
                byteBuffer.read(0, raw, 0, byteBuffer.size());

            } catch (IOException e) {
                e.printStackTrace();
            } catch (PooledByteBuffer.ClosedException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (byteBuffer != null) {
                        byteBuffer.close();
                    }
                    // The reset runs even after a failure, so a later reader starts again where
                    // the mark was placed.
                    reset();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return raw;
    }

    @Override
    public int length() {
        return mLength;
    }

    @Override
    public int read() throws IOException {
        return mInputStream.read();
    }

    @Override
    public int available() throws IOException {
        return mInputStream.available();
    }

    @Override
    public void close() throws IOException {
        mInputStream.close();
    }

    @Override
    public void mark(int readlimit) {
        mInputStream.mark(readlimit);
    }

    @Override
    public boolean markSupported() {
        return mInputStream.markSupported();
    }

    @Override
    public int read(byte[] buffer) throws IOException {
        return mInputStream.read(buffer);
    }

    @Override
    public int read(byte[] buffer, int byteOffset, int byteCount) throws IOException {
        return mInputStream.read(buffer, byteOffset, byteCount);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return ((OutInputStream)mInputStream).clone();
    }

    @Override
    public synchronized void reset() throws IOException {
        mInputStream.reset();
    }

    @Override
    public long skip(long byteCount) throws IOException {
        return mInputStream.skip(byteCount);
    }

    /**
     * Returns null for a null or empty array. The array is wrapped without copying, and the clones
     * of both the inner stream and the outer wrapper start a fresh stream at offset 0 over the
     * same array, so clones never share a read position.
     */
    public static OutInputStream fromBytes(byte[] raw) {
        OutInputStream out = null;
        if (raw != null && raw.length > 0) {
            out = new OutInputStream(new ByteArrayInputStream(raw) {
                @Override
                public Object clone() throws CloneNotSupportedException {
                    return new OutInputStream(new ByteArrayInputStream(raw), raw.length);
                }
            }, raw.length) {
                @Override
                public Object clone() throws CloneNotSupportedException {
                    return fromBytes(raw);
                }
            };
        }

        return out;
    }

    /**
     * maxLength is cast to int and serves as the declared length; the wrapper's buffer is one byte
     * longer, so a mark taken at the start stays valid through the read that finds the end and
     * reset rewinds. A null input yields null.
     */
    public static OutInputStream fromInputStream(final InputStream input, final long maxLength) {
        OutInputStream out = null;
        if (input != null) {
            // A mark-capable input is used directly. Its clone wraps the same input object, so the
            // clone and the original share one read position.
            if (input.markSupported()) {
                out = new OutInputStream(input, (int) maxLength) {
                    @Override
                    public Object clone() throws CloneNotSupportedException {
                        return new OutInputStream(input, (int) maxLength);
                    }
                };
            } else {
                // BufferedInputStream rejects a size of zero or less, so maxLength must be at
                // least 0 here. For example, a maxLength of 1000 gives a 1001-byte buffer.
                BufferedInputStream wrapper = new BufferedInputStream(input, (int) maxLength + 1) {
                    @SuppressLint("NewApi")
                    @Override
                    public synchronized void mark(int readlimit) {
                        // On API 18 and later the requested limit is clamped to the buffer size;
                        // below that the whole buffer is always the limit, whatever readlimit is.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                            super.mark(readlimit > buf.length ? buf.length : readlimit);
                        } else {
                            super.mark(buf.length);
                        }
                    }

                    @Override
                    public synchronized void reset() throws IOException {
                        // A markpos of -1 means there is no usable mark, for example none was set
                        // or reading went past the limit. Instead of failing, the buffered state
                        // is cleared and the source is wrapped again, and a markpos of 0 makes the
                        // new start the mark for the next reset.
                        if (markpos == -1) {
                            pos = 0;
                            count = 0;
                            marklimit = 0;
                            markpos = 0;
                            in.close();

                            in = new BufferedInputStream(input, (int) maxLength);
                        } else {
                            super.reset();
                        }
                    }

                    @Override
                    public Object clone() throws CloneNotSupportedException {
                        return new OutInputStream(new BufferedInputStream(input, (int) maxLength), (int) maxLength);
                    }
                };

                out = new OutInputStream(wrapper, (int) maxLength) {
                    @Override
                    public Object clone() throws CloneNotSupportedException {
                        // Clones of the wrapper and of the outer object each wrap the original
                        // input in a new buffer, so they read from wherever that input currently
                        // stands.
                        return new OutInputStream(new BufferedInputStream(input, (int) maxLength), (int) maxLength);
                    }
                };
            }
        }

        return out;
    }

    /**
     * Returns null for a null buffer. The outer object carries maxLength, while the inner
     * ByteBufferInputStream keeps the length 0 from its no-arg constructor, so length() and
     * toBytes use maxLength.
     */
    public static OutInputStream fromPooledByteBuffer(PooledByteBuffer pooledByteBuffer, final long maxLength) {
        OutInputStream out = null;
        if (pooledByteBuffer != null) {
            ByteBufferInputStream inputStream = new ByteBufferInputStream(pooledByteBuffer);
            out = new OutInputStream(inputStream, (int)maxLength);
        }

        return out;
    }

    static class ByteBufferInputStream extends OutInputStream implements Cloneable {
        /**
         * The no-arg superclass constructor leaves mInputStream null and the length at 0, and
         * mInputStream is then replaced by a stream over the pooled buffer.
         */
        public ByteBufferInputStream(final PooledByteBuffer pooledByteBuffer) {
            mInputStream = new PooledByteBufferInputStream(pooledByteBuffer);
        }

        @Override
        public synchronized void reset() throws IOException {
            mInputStream.reset();
        }

        /**
         * Closing releases the pooled buffer through closeByteBuffer rather than just closing the
         * stream.
         */
        @Override
        public void close() throws IOException {
            ((PooledByteBufferInputStream)mInputStream).closeByteBuffer();
        }

        @Override
        public Object clone() throws CloneNotSupportedException {
            InputStream stream = null;
            try {
                stream = new PooledByteBufferInputStream(PoolFactory.getInstance().getPooledByteBufferFactory().newByteBuffer(mInputStream));
            } catch (IOException e) {
                e.printStackTrace();
            }
            return stream;
        }
    }

    /**
     * Returns null for a null or empty path, a missing file, or a file that could not be opened,
     * since the constructor catches the IOException and leaves mInputStream null.
     */
    public static OutInputStream fromLocalFile(String filePath) {
        OutInputStream inputStream = null;
        if(!TextUtils.isEmpty(filePath)) {
            File file = new File(filePath);
            if(file.exists() == true) {
                inputStream = new LocalFileInputStream(file);
                if(inputStream.mInputStream == null) {
                    inputStream = null;
                }
            }
        }

        return inputStream;
    }

    static class LocalFileInputStream extends OutInputStream implements Cloneable {
        /**
         * The file is kept so clone and reset can reopen it from the start. The raw
         * FileInputStream is kept so close can close it alongside the buffered wrapper.
         */
        private final File file;
        private FileInputStream fileInputStream;

        public LocalFileInputStream(File file) {
            this.file = file;
            fileInputStream = null;

            try {
                createLocalFileInputStream();
            }
            catch(IOException e) {
                e.printStackTrace();
            }
        }

        @Override
        public synchronized void reset() throws IOException {
            mInputStream.reset();
        }

        @Override
        public void close() throws IOException {
            mInputStream.close();
            fileInputStream.close();
        }

        @Override
        public Object clone() throws CloneNotSupportedException {
            InputStream stream = null;
            try {
                stream = new BufferedInputStream(new FileInputStream(file)) {
                    @SuppressLint("NewApi")
                    @Override
                    public synchronized void mark(int readlimit) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                            super.mark(readlimit > buf.length ? buf.length : readlimit);
                        } else {
                            super.mark(buf.length);
                        }
                    }

                    @Override
                    public synchronized void reset() throws IOException {
                        if (markpos == -1) {
                            pos = 0;
                            count = 0;
                            marklimit = 0;
                            markpos = 0;
                            in.close();

                            in = new FileInputStream(file);
                        } else {
                            super.reset();
                        }
                    }
                };
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            return stream;
        }

        /**
         * Closes any earlier streams before opening, so calling it again restarts reading from the
         * file's first byte.
         */
        private void createLocalFileInputStream() throws IOException {
            if(mInputStream != null) {
                mInputStream.close();
                mInputStream = null;
                mLength = 0;
            }
            if(fileInputStream != null) {
                fileInputStream.close();
            }
            // The length is the file size at open time cast to int; for example, a 2048-byte file
            // gives an mLength of 2048.
            mLength = (int)file.length();
            fileInputStream = new FileInputStream(file);
            mInputStream = new BufferedInputStream(fileInputStream) {
                @SuppressLint("NewApi")
                @Override
                public synchronized void mark(int readlimit) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                        super.mark(readlimit > buf.length ? buf.length : readlimit);
                    } else {
                        super.mark(buf.length);
                    }
                }

                @Override
                public synchronized void reset() throws IOException {
                    // Without a valid mark the file is reopened, so the next read begins again at
                    // byte 0.
                    if (markpos == -1) {
                        pos = 0;
                        count = 0;
                        marklimit = 0;
                        markpos = 0;
                        in.close();

                        in = new FileInputStream(file);
                    } else {
                        super.reset();
                    }
                }
            };
        }
    }
}
