/*
 * Loads a bitmap from a path string through one load call.
 */
package unnamed;

import android.graphics.Bitmap;

public interface BitmapLoader {
    Bitmap load(String path);
}
