/*
 * Hands each emitted List, together with the subscription given to create, to
 * MineSnipLoader.handleSnipList. Because it stores that subscription, create is called once for
 * each subscription.
 */
package unnamed;

import java.util.List;

import rx.Subscription;
import rx.functions.Action1;

// StorySnip List -> Presenter
final class SnipListSubscriber implements Action1 {

    private final Subscription subscription;

    private SnipListSubscriber(Subscription subscription) {
        this.subscription = subscription;
    }

    public static Action1 create(Subscription subscription) {
        return new SnipListSubscriber(subscription);
    }

    @Override
    public void call(Object o) {
        MineSnipLoader.handleSnipList(subscription, (List) o);
    }

}
