/*
 * An Rx Action1 bound to one ImageEditFragment that passes each emitted Boolean to that fragment's
 * notifyLoaded.
 */
package unnamed;

import com.alibaba.android.babylon.story.capture.ui.ImageEditFragment;

import rx.functions.Action1;

public final class ImageEditResultAction implements Action1 {
    private final ImageEditFragment fragment;

    private ImageEditResultAction(ImageEditFragment imageEditFragment) {
        this.fragment = imageEditFragment;
    }

    public static Action1 create(ImageEditFragment imageEditFragment) {
        return new ImageEditResultAction(imageEditFragment);
    }

    @Override
    public void call(Object obj) {
        // The value is cast to Boolean, so a null passes the cast and reaches notifyLoaded as
        // null.
        this.fragment.notifyLoaded((Boolean) obj);
    }
}
