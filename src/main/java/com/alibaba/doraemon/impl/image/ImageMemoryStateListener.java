package com.alibaba.doraemon.impl.image;

/**
 * Hears the memory cache of images: bitmaps and encoded bytes coming and going, and the cache
 * passing its limit.
 */
public interface ImageMemoryStateListener {

    public void onMemoryOverflow(long maxSize, long currentSize);

    public void onAllocateBitmap(String url, long size);

    public void onReleaseBitmap(String url, long size);

    public void onImageBytesFilled(String url, long size);

    public void onImageBytesReleased(String url, long size);
}
