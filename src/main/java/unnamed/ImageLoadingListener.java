package unnamed;

import android.graphics.Bitmap;
import android.view.View;

import com.alibaba.android.babylon.tools.FailReason;

/**
 * Listener for image loading process.
 */
public interface ImageLoadingListener {

    /**
     * Is called when image loading task was started
     *
     * @param imageUri Image URI
     * @param view     View for image.
     */
    public void onLoadingStarted(String imageUri, View view);

    /**
     * Is called when an error was occurred during image loading
     *
     * @param imageUri  Image URI
     * @param view      View for image.
     * @param failReason {@link FailReason} which holds information about fail reasons
     */
    public void onLoadingFailed(String imageUri, View view, FailReason failReason);

    /**
     * Is called when image is loaded successfully.
     *
     * @param imageUri     Image URI
     * @param view       View for image.
     * @param loadedImage Bitmap of loaded and decoded image.
     */
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage);

    /**
     * Is called when image loading task was cancelled
     *
     * @param imageUri Image URI
     * @param view     View for image.
     */
    public void onLoadingCancelled(String imageUri, View view);
    
    /**
     * Unlike the other callbacks, this one receives no view. It is reported per image uri, so a
     * listener shared across several images must tell them apart by that uri.
     */
    public void onProgressUpdate(String imageUri, int percent);
}
