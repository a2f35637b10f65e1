/*
 * Adapts a GraffitiLayout visibility callback to one ImageEditFragment, so each visibility change
 * the layout reports is passed straight on to the fragment's toolbar.
 */
package unnamed;

import com.alibaba.android.babylon.story.capture.ui.ImageEditFragment;
import com.alibaba.android.babylon.story.capture.ui.graffiti.GraffitiLayout;

public final class GraffitiIndexListener implements GraffitiLayout.VisibilityListener {
    private final ImageEditFragment fragment;

    private GraffitiIndexListener(ImageEditFragment imageEditFragment) {
        this.fragment = imageEditFragment;
    }

    public static GraffitiLayout.VisibilityListener create(ImageEditFragment imageEditFragment) {
        return new GraffitiIndexListener(imageEditFragment);
    }

    @Override
    public void onVisibilityChanged(int i) {
        // The int goes through unchanged, and its value is not checked here.
        this.fragment.setToolbarVisibility(i);
    }
}
