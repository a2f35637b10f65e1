/*
 * RxJava Action1 that casts the emitted value to Throwable and passes it to the fragment's
 * onFriendsFailed. It differs from the nearby error action only in which fragment method receives
 * the failure.
 */
package unnamed;

import com.alibaba.android.babylon.story.square.StoryContentFragment;

import rx.functions.Action1;

/**
 * Forwards a Friends and Followers refresh failure to the fragment.
 */
public final class FragmentThrowableAction implements Action1 {
    private final StoryContentFragment fragment;

    private FragmentThrowableAction(StoryContentFragment fragment) {
        this.fragment = fragment;
    }

    public static Action1 create(StoryContentFragment fragment) {
        return new FragmentThrowableAction(fragment);
    }

    @Override
    public void call(Object o) {
        fragment.onFriendsFailed((Throwable) o);
    }
}
