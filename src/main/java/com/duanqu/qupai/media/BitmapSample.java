/*
 * Media sample whose payload is an ARGB_8888 bitmap allocated once at construction; recycle frees
 * its pixels, leaving the payload unusable afterwards.
 */
package com.duanqu.qupai.media;

import android.graphics.Bitmap;

public class BitmapSample extends MediaSample {

    private final Bitmap _Bitmap;

    public BitmapSample(Group group, int width, int height) {

        super(group);

        _Bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    }

    public void recycle() {

        _Bitmap.recycle();
    }

    @Override
    public Bitmap getPayload() {

        return _Bitmap;
    }
}
