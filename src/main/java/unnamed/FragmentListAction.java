/*
 * RxJava Action1 that casts each emitted value to a raw List and passes it to the fragment's
 * onNearbyStories, with create wrapping the private constructor. The action holds a strong
 * reference to the fragment for as long as it lives.
 */
package unnamed;

import com.alibaba.android.babylon.story.square.StoryContentFragment;

import java.util.List;

import rx.functions.Action1;

/**
 * Hands a loaded list of stories to the fragment.
 */
public final class FragmentListAction implements Action1 {
    private final StoryContentFragment fragment;

    private FragmentListAction(StoryContentFragment fragment) {
        this.fragment = fragment;
    }

    public static Action1 create(StoryContentFragment fragment) {
        return new FragmentListAction(fragment);
    }

    @Override
    public void call(Object o) {
        fragment.onNearbyStories((List) o);
    }
}
