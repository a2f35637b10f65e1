/*
 * Loads images into views, with a list variant that takes the parent view, a thumbnail switch and
 * a memory-cache clear.
 */
package unnamed;

import android.view.ViewGroup;
import android.widget.ImageView;

public interface ImageController {

    void setThumbnailMode(boolean thumbnailMode);

    void loadImageInList(ImageView imageView, String path, ViewGroup parent);

    void loadImage(ImageView imageView, String path);

    void clearMemoryCache();
}
