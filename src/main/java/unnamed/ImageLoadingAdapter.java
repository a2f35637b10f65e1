/*
 * Gives every ImageLoadingListener callback, including onProgressUpdate, an empty body, so a
 * listener can extend this class and override just the events it needs while the rest are ignored.
 */
package unnamed;

import android.graphics.Bitmap;
import android.view.View;

import com.alibaba.android.babylon.tools.FailReason;

/**
 * Help class for implementing {@link ImageLoadingListener}
 */
public class ImageLoadingAdapter implements ImageLoadingListener {

    @Override
    public void onLoadingStarted(String imageUri, View view) {
    }

    @Override
    public void onProgressUpdate(String imageUri, int percent) {
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {
    }
}
