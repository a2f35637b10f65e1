/*
 * Wraps a subscription so ContentLoader can cancel it whenever the stream it is attached to emits.
 */
package unnamed;

import rx.Subscription;
import rx.functions.Action1;

final class UnsubscribeAction implements Action1 {

    private final Subscription subscription;

    private UnsubscribeAction(Subscription subscription) {
        // May be null; the cancel call skips a null handle.
        this.subscription = subscription;
    }

    public static Action1 create(Subscription subscription) {
        return new UnsubscribeAction(subscription);
    }

    @Override
    public void call(Object value) {
        // The emitted content is passed along but does not affect whether the subscription is
        // cancelled.
        ContentLoader.unsubscribeEarlier(subscription, (DiscoverContent) value);
    }
}
