package unnamed;

import rx.Subscriber;

/**
 * Runs the supplier and emits every item of the returned FluentList, one onNext per item.
 */
final class ListEmitAction implements IntentConsumer {

    private final Provider supplier;

    private ListEmitAction(Provider supplier) {
        this.supplier = supplier;
    }

    public static IntentConsumer of(Provider supplier) {
        return new ListEmitAction(supplier);
    }
    
    @Override
    @SuppressWarnings("unchecked")
    public void accept(Object subscriber) {
        ((FluentList) supplier.get()).forEachItem(SubscriberAction.of((Subscriber)subscriber));
    }
}
