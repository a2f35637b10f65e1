/*
 * Base for subscribers holding the two Rx schedulers given at construction and one
 * CompositeSubscription at a time. subscribe2 asks the subclass for its subscriptions,
 * unsubscribes the prior set and stores the new one; unsubscribe cancels the current set.
 */
package unnamed;

import rx.Scheduler;
import rx.Subscription;
import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

public abstract class ScheduledSubscriber implements Subscribable {

    private CompositeSubscription subscriptions;

    private Scheduler subscribeOn;

    public Scheduler getSubscribeOn() {
        return subscribeOn;
    }

    private Scheduler observeOn;

    public Scheduler getObserveOn() {
        return observeOn;
    }

    public ScheduledSubscriber(Scheduler subscribeOn, Scheduler observeOn) {

        this.subscribeOn = subscribeOn;
        this.observeOn = observeOn;
    }

    @Override
    public <T> void subscribe2(Action1<? super T> onNext, Action1<? super Throwable> onError) {

        // Built before the old set is unsubscribed, so old and new subscriptions are briefly both
        // live.
        Subscription[] subscriptionArray =
                createSubscriptions(onNext, onError);

        // Each call replaces the stored composite; the set from the previous call is unsubscribed
        // first.
        unsubscribe();
        subscriptions = new CompositeSubscription(subscriptionArray);
    }

    @Override
    public void unsubscribe() {

        if(subscriptions != null) {
            subscriptions.unsubscribe();
        }
    }

    protected abstract <T> Subscription[] createSubscriptions(Action1<? super T> onNext, Action1<? super Throwable> onError);
}
