/*
 * Turns one bitmap into another through a single apply call.
 */
package unnamed;

import android.graphics.Bitmap;

public interface BitmapFilter {
    Bitmap apply(Bitmap bitmap);
}
