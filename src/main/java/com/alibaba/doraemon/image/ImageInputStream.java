package com.alibaba.doraemon.image;

import java.io.InputStream;

/**
 * The bytes of an image, with their length.
 */
public abstract class ImageInputStream extends InputStream {

    /** True when the image is too large to be read into one array. */
    public abstract boolean isTooLarge2Bytes();

    /** All the bytes; null when isTooLarge2Bytes. */
    public abstract byte[] read2Bytes();

    public abstract int length();
}
