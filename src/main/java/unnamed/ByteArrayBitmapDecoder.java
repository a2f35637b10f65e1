package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes image bytes sampled down to about a target size, so that large images do not take the
 * memory of their full resolution.
 */
public final class ByteArrayBitmapDecoder {

    private ByteArrayBitmapDecoder() {
    }

    /**
     * Decodes data at the largest power-of-two reduction that still covers targetWidth x
     * targetHeight; a target of 0 or less decodes at full size. Null when the data is no image.
     */
    public static Bitmap decode(byte[] data, int targetWidth, int targetHeight) {
        if (data == null || data.length == 0) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        if (targetWidth > 0 && targetHeight > 0) {
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, options);
            int sample = 1;
            while (options.outWidth / (sample * 2) >= targetWidth
                    && options.outHeight / (sample * 2) >= targetHeight) {
                sample *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sample;
        }
        try {
            return BitmapFactory.decodeByteArray(data, 0, data.length, options);
        } catch (OutOfMemoryError e) {
            Logger2.error("ByteArrayBitmapDecoder", "decode " + data.length + " bytes", e);
            return null;
        }
    }
}
