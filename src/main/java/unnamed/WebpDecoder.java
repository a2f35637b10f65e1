package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes WebP image data; the platform decoder reads WebP on every API level the app runs on.
 */
public final class WebpDecoder {

    private WebpDecoder() {
    }

    /**
     * The decoded bitmap, or null when the data is not a readable image.
     */
    public static Bitmap decode(byte[] data) {
        if (data == null || data.length == 0) {
            return null;
        }
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }
}
