package unnamed;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * Bitmaps packed as bytes for the share SDKs.
 */
public class ImageUtils2 {

    /**
     * The bitmap as PNG bytes; null for a null bitmap. With needRecycle the bitmap is recycled
     * once packed.
     */
    public static byte[] bitmapToBytes(Bitmap bitmap, boolean needRecycle) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        if (needRecycle) {
            bitmap.recycle();
        }
        return out.toByteArray();
    }

    /**
     * The bitmap as JPEG bytes of the given quality (0 to 100); null for a null bitmap. With
     * needRecycle the bitmap is recycled once packed.
     */
    public static byte[] compressToBytes(Bitmap bitmap, int quality, boolean needRecycle) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        if (needRecycle) {
            bitmap.recycle();
        }
        return out.toByteArray();
    }
}
