package com.alibaba.laiwang.photokit.nativecode;

import android.graphics.Bitmap;

/**
 * Bitmap memory helpers.
 */
public class Bitmaps {

    /** Frees the pixels of a bitmap no one shows any more. */
    public static void recycle(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }
}
