/*
 * Callback contract for data changes and for one image being selected.
 */
package unnamed;

import com.alibaba.laiwang.tide.album.app.model.ImageItem;

public interface ImageActionListener {

    void onDataChanged();

    void onImageSelected(ImageItem imageItem);
}
