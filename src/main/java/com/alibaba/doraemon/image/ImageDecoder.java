package com.alibaba.doraemon.image;

import android.graphics.drawable.BitmapDrawable;

/**
 * Turns the bytes of an image into a drawable for one display mode; null when they are not an
 * image.
 */
public interface ImageDecoder {

    public BitmapDrawable decode(ImageInputStream inputStream, String url, int displayMode);
}
