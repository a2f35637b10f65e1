/*
 * Wraps one ImageEditFragment as an IntentConsumer, so code that holds an Intent can have that
 * fragment fill it through fillResultIntent.
 */
package unnamed;

import android.content.Intent;

import com.alibaba.android.babylon.story.capture.ui.ImageEditFragment;

public final class ImageEditIntentAction implements IntentConsumer {
    private final ImageEditFragment fragment;

    private ImageEditIntentAction(ImageEditFragment imageEditFragment) {
        this.fragment = imageEditFragment;
    }

    public static IntentConsumer create(ImageEditFragment imageEditFragment) {
        return new ImageEditIntentAction(imageEditFragment);
    }

    @Override
    public void accept(Object obj) {
        // The object must be an Intent; any other type throws a ClassCastException before the
        // fragment is reached.
        this.fragment.fillResultIntent((Intent) obj);
    }
}
