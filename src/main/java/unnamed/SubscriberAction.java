package unnamed;

import com.alibaba.bee.impl.table.TableEntry;

import rx.Subscriber;

/**
 * Forwards each item to the subscriber's onNext. An item that is not a TableEntry throws
 * ClassCastException.
 */
final class SubscriberAction implements IntentConsumer {
    
    private final Subscriber subscriber;
    
    private SubscriberAction(Subscriber subscriber) {
        this.subscriber = subscriber;
    }
    
    public static IntentConsumer of(Subscriber subscriber) {
        return new SubscriberAction(subscriber);
    }
    
    @Override
    public void accept(Object object) {
        subscriber.onNext((TableEntry)object);
    }

    
}
