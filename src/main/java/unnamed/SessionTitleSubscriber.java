/*
 * RxJava Action1 bound to one SessionFragment that casts each emitted value to String and passes
 * it to the fragment's openUrl. The String that fetchFestivalUrl emits fits this cast.
 */
package unnamed;

import com.alibaba.android.babylon.im.session.view.SessionFragment;

import rx.functions.Action1;

public final class SessionTitleSubscriber implements Action1 {
    private final SessionFragment fragment;

    private SessionTitleSubscriber(SessionFragment fragment) {
        this.fragment = fragment;
    }

    public static Action1 create(SessionFragment fragment) {
        return new SessionTitleSubscriber(fragment);
    }

    @Override
    public void call(Object argument) {
        this.fragment.openUrl((String) argument);
    }
}
