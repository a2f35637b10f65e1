package com.alibaba.doraemon.impl.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import com.alibaba.doraemon.Doraemon;
import com.alibaba.doraemon.image.ImageDecoder;
import com.alibaba.doraemon.image.ImageInputStream;

/**
 * Decodes the image at its own size, whatever the display mode.
 */
public class DefaultImageDecoder implements ImageDecoder {

    @Override
    public BitmapDrawable decode(ImageInputStream inputStream, String url, int displayMode) {
        if (inputStream == null) {
            return null;
        }
        Bitmap bitmap;
        if (!inputStream.isTooLarge2Bytes()) {
            byte[] bytes = inputStream.read2Bytes();
            if (bytes == null) {
                return null;
            }
            bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } else {
            bitmap = BitmapFactory.decodeStream(inputStream);
        }
        if (bitmap == null) {
            return null;
        }
        return new BitmapDrawable(Doraemon.getContext().getResources(), bitmap);
    }
}
