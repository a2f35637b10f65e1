// Stand-in for the microblog share SDK class com.sina.weibo.sdk.api.ImageObject (the microblog
// vendor's SDK, not served; its members keep the SDK's short names): a shared picture; b(bitmap)
// packs the bitmap as JPEG bytes.
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class ImageObject {

    /** The picture's bytes. */
    public byte[] imageData;

    /** Sets the picture from a bitmap. */
    public void b(Bitmap bitmap) {
        imageData = Jpeg.bytes(bitmap);
    }

    /** Packs bitmaps for the share objects. */
    static final class Jpeg {

        static byte[] bytes(Bitmap bitmap) {
            if (bitmap == null) {
                return null;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
            return out.toByteArray();
        }
    }
}
