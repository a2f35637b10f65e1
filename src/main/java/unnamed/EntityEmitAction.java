package unnamed;

import rx.Subscriber;

/**
 * Emits the supplier's single result as one onNext, even when that result is null.
 */
final class EntityEmitAction implements IntentConsumer {

    private final Provider supplier;

    private EntityEmitAction(Provider supplier) {
        this.supplier = supplier;
    }

    public static IntentConsumer of(Provider supplier) {
        return new EntityEmitAction(supplier);
    }
    
    @Override
    @SuppressWarnings("unchecked")
    public void accept(Object subscriber) {
        Object entity = supplier.get();
        ((Subscriber)subscriber).onNext(entity);
    }
}
