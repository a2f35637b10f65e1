/*
 * Adapts the image loader obtained from the Doraemon registry under the "IMAGE" key to the
 * ImageController interface. At construction it installs a ThumbnailDecoder sized by
 * thumbnailWidth on that loader. List loads pass the parent AbsListView so loads are tied to that
 * list, while single loads pass none.
 */
package unnamed;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.alibaba.doraemon.Doraemon;
import com.alibaba.doraemon.image.ImageMagician;

public class DoraemonImageController implements ImageController {

    private ThumbnailDecoder decoder;
    private ImageMagician imageMagician;
    private boolean thumbnailMode = true;

    public DoraemonImageController(Context context, int thumbnailWidth) {
        initImageMagician(context, thumbnailWidth);
    }


    private void initImageMagician(Context context, int thumbnailWidth) {
        imageMagician = (ImageMagician) Doraemon.getArtifact("IMAGE");
        decoder = new ThumbnailDecoder(context, thumbnailWidth);
        // Only a non-null loader receives the decoder.
        if (imageMagician != null) {
            imageMagician.setDecoder(decoder);
        }
    }

    @Override
    public void setThumbnailMode(boolean thumbnailMode) {
        this.thumbnailMode = thumbnailMode;
    }

    @Override
    public void loadImageInList(ImageView imageView, String path, ViewGroup parent) {
        // The parent is cast, so it must be an AbsListView; fast-scroll handling is turned off for
        // it before each load.
        imageMagician.setFastScrollEnabled((AbsListView) parent, false);
        imageMagician.setImageDrawable(imageView, path, (AbsListView) parent);
    }

    @Override
    public void loadImage(ImageView imageView, String path) {
        // A null list means this load is not tied to any scrolling view.
        imageMagician.setImageDrawable(imageView, path, null);
    }

    @Override
    public void clearMemoryCache() {
        if (imageMagician != null) {
            imageMagician.clearMemoryCache(0L);
        }
    }
}
