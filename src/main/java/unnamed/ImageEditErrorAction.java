/*
 * A stateless Rx Action1 that hands each error it receives to the static
 * ImageEditFragment.onLoadFailed. One shared instance serves every caller.
 */
package unnamed;

import com.alibaba.android.babylon.story.capture.ui.ImageEditFragment;

import rx.functions.Action1;

public final class ImageEditErrorAction implements Action1 {
    private static final ImageEditErrorAction INSTANCE = new ImageEditErrorAction();

    private ImageEditErrorAction() {
    }

    public static Action1 getInstance() {
        return INSTANCE;
    }

    @Override
    public void call(Object obj) {
        // An argument that is not a Throwable fails this cast with a ClassCastException.
        ImageEditFragment.onLoadFailed((Throwable) obj);
    }
}
