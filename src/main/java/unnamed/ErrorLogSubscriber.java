/*
 * Shared, stateless RxJava callback. It casts each emitted value to Throwable and passes it to
 * SessionFragment.logCampaignError, so any other type throws ClassCastException.
 */
package unnamed;

import com.alibaba.android.babylon.im.session.view.SessionFragment;

import rx.functions.Action1;

public final class ErrorLogSubscriber implements Action1 {
    private static final ErrorLogSubscriber INSTANCE = new ErrorLogSubscriber();

    private ErrorLogSubscriber() {
    }

    public static Action1 getInstance() {
        return INSTANCE;
    }

    @Override
    public void call(Object argument) {
        SessionFragment.logCampaignError((Throwable) argument);
    }
}
