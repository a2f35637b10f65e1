/*
 * RxJava Action0 that takes no input and calls the fragment's onFriendsFinished, the shape RxJava
 * uses for a completion callback. create wraps the private constructor, and the action keeps a
 * strong reference to the fragment.
 */
package unnamed;

import com.alibaba.android.babylon.story.square.StoryContentFragment;

import rx.functions.Action0;

/**
 * Tells the fragment that the Friends and Followers refresh finished.
 */
public final class FragmentRefreshAction implements Action0 {
    private final StoryContentFragment fragment;

    private FragmentRefreshAction(StoryContentFragment fragment) {
        this.fragment = fragment;
    }

    public static Action0 create(StoryContentFragment fragment) {
        return new FragmentRefreshAction(fragment);
    }

    @Override
    public void call() {
        fragment.onFriendsFinished();
    }
}
