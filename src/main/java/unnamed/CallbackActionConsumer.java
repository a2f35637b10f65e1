/*
 * Adapts an Action1 to IntentConsumer: each accepted object is cast to Callback and passed to the
 * wrapped action, so other types throw ClassCastException.
 */
package unnamed;

import com.selrovel.sdk.android.spi.http.Callback;

import rx.functions.Action1;

public final class CallbackActionConsumer implements IntentConsumer {
    private final Action1 action;

    private CallbackActionConsumer(Action1 action) {
        this.action = action;
    }

    public static IntentConsumer create(Action1 action) {
        return new CallbackActionConsumer(action);
    }

    @Override
    public void accept(Object o) {
        action.call((Callback) o);
    }
}
