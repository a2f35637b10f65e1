package com.cyrarex.kakalib.business;

import android.graphics.Bitmap;

/**
 * One image handed to a decode flow: a picture (from the album) or a camera frame in NV21 with
 * its size.
 */
public class KakaLibImageWrapper {

    public Bitmap bitmap;
    public byte[] yuv;
    public int width;
    public int height;

    public static KakaLibImageWrapper fromBitmap(Bitmap bitmap) {
        KakaLibImageWrapper w = new KakaLibImageWrapper();
        w.bitmap = bitmap;
        w.width = bitmap.getWidth();
        w.height = bitmap.getHeight();
        return w;
    }

    public static KakaLibImageWrapper fromYuv(byte[] yuv, int width, int height) {
        KakaLibImageWrapper w = new KakaLibImageWrapper();
        w.yuv = yuv;
        w.width = width;
        w.height = height;
        return w;
    }
}
