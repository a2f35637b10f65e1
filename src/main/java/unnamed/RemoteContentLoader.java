/*
 * Runs the remote content source on its own, keeping at most one live subscription. Each
 * subscribe2 call cancels the previous stream before starting a new one. The stream runs on the
 * subscribe scheduler and its results are delivered on the observe scheduler.
 */
package unnamed;

import rx.Scheduler;
import rx.Subscription;
import rx.functions.Action1;

public class RemoteContentLoader implements Subscribable
{
    private ContentSource source;
    private Scheduler subscribeScheduler;
    private Scheduler observeScheduler;
    private Subscription subscription;

    public RemoteContentLoader(Scheduler subscribeOn, Scheduler observeOn, ContentSource remoteStore) {
        this.source = remoteStore;
        this.subscribeScheduler = subscribeOn;
        this.observeScheduler = observeOn;
    }

    @Override
    public void subscribe2(Action1 onNext, Action1 onError) {
        // Cancels the earlier request first, so its results cannot arrive after the new one's.
        unsubscribe();
        this.subscription = source.load()
            .subscribeOn(subscribeScheduler)
            .observeOn(observeScheduler)
            .subscribe(onNext, onError);
    }

    @Override
    public void unsubscribe() {
      // A null or already finished subscription is skipped, so a repeated call does nothing.
      if (this.subscription != null && !this.subscription.isUnsubscribed())
      {
        this.subscription.unsubscribe();
      }
    }
}
