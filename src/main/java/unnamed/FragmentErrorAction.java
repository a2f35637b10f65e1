/*
 * RxJava Action1 that casts the emitted value to Throwable and reports it to the fragment through
 * onNearbyFailed, with create wrapping the private constructor. A value that is not a Throwable
 * fails the cast with a ClassCastException.
 */
package unnamed;

import com.alibaba.android.babylon.story.square.StoryContentFragment;

import rx.functions.Action1;

/**
 * Calls fragment.onNearbyFailed() with the error that happened.
 */
public final class FragmentErrorAction implements Action1 {
    private final StoryContentFragment fragment;

    private FragmentErrorAction(StoryContentFragment fragment) {
        this.fragment = fragment;
    }

    public static Action1 create(StoryContentFragment fragment) {
        return new FragmentErrorAction(fragment);
    }

    @Override
    public void call(Object o) {
        fragment.onNearbyFailed((Throwable) o);
    }
}
