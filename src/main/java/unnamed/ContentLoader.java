/*
 * Subscribes to a local and a remote content source in parallel, feeding both into the same onNext
 * and onError handlers. The local subscription is made first so its handle can be given to the
 * remote chain. When the remote source emits, that emission first cancels the local subscription,
 * so a late local result cannot follow fresher remote data.
 */
package unnamed;

import rx.Observable;
import rx.Scheduler;
import rx.Subscription;
import rx.functions.Action1;

public class ContentLoader extends ScheduledSubscriber
{
  private ContentSource localSource;
  private ContentSource remoteSource;

  public ContentLoader(Scheduler subscribeOn, Scheduler observeOn, ContentSource localStore, ContentSource remoteStore)
  {
    super(subscribeOn, observeOn);
    localSource = localStore;
    remoteSource = remoteStore;
  }

  @Override
  protected Subscription[] createSubscriptions(Action1 onNext, Action1 onError)
  {
    Subscription local = subscribeSource(this.localSource.load(), onNext, onError, null);
    // Passing local here is what ties the two: a remote emission unsubscribes the local stream
    // before onNext runs.
    Subscription remote = subscribeSource(this.remoteSource.load(), onNext, onError, local);
    return new Subscription[]{local, remote};
  }

  private Subscription subscribeSource(Observable<DiscoverContent> observable, Action1 onNext, Action1 onError, Subscription preSubscription)
  {
    return observable.subscribeOn(getSubscribeOn())
            .observeOn(getObserveOn())
            .doOnNext(UnsubscribeAction.create(preSubscription))
            .subscribe(onNext, onError);
  }

  static void unsubscribeEarlier(Subscription subscription, DiscoverContent content)
  {
    // A null handle or one already finished is skipped, so calling this more than once is
    // harmless.
    if (subscription != null && !subscription.isUnsubscribed())
    {
      subscription.unsubscribe();
    }
  }
}
