/*
 * Contract for starting Rx subscriptions with callbacks and later cancelling them.
 */
package unnamed;

import rx.functions.Action1;

public interface Subscribable {

    void unsubscribe();
    <T> void subscribe2(Action1<? super T> onNext, Action1<? super Throwable> onError);
}
