/*
 * Recolours a bitmap drawable with one tint colour while keeping each pixel's alpha. The work is
 * done on a mutable ARGB_8888 copy, so the source bitmap is left as it was. The drawable must be a
 * BitmapDrawable, or the cast throws.
 */
package unnamed;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class DrawableTinter {

    public static BitmapDrawable tintDrawable(Resources res, Drawable drawable, int tintColor) {
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap()
                                                   .copy(Bitmap.Config.ARGB_8888, true);

        final int bitmap_w = bitmap.getWidth();
        final int bitmap_h = bitmap.getHeight();

        int[] data = new int[bitmap_w * bitmap_h];
        final int r = (tintColor >> 16) & 0xFF;
        final int g = (tintColor >> 8) & 0xFF;
        final int b = (tintColor) & 0xFF;

        bitmap.getPixels(data, 0, bitmap_w, 0, 0, bitmap_w, bitmap_h);
        for (int i = 0; i < data.length; i++) {
            final int color = data[i];
            // Only fully zero pixels are skipped. A transparent pixel with nonzero RGB is still
            // rewritten and keeps alpha 0.
            if (color != 0) {
                final int a = color >>> 24;

                // Keeps the pixel's alpha and takes RGB from the tint, ignoring the tint's alpha.
                // For example, 0x80123456 tinted with 0xFFFF0000 becomes 0x80FF0000.
                data[i] = (a << 24) | (r << 16) | (g << 8) | b;

            }
        }
        bitmap.setPixels(data, 0, bitmap_w, 0, 0, bitmap_w, bitmap_h);

        return new BitmapDrawable(res, bitmap);
    }

}
