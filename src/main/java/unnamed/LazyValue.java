package unnamed;

/// <summery>
/// Thread-Safe implementation of Lazy-Load.
/// </summery>
/// <typeparam name="T">The wrapped object type</typeparam>
public abstract class LazyValue<T> implements Provider<T> {

    /**
     * Lazily created value. The getter is synchronized, so create() runs at most once while it
     * returns non-null.
     */
    volatile T value;

    @Override
    public synchronized T get() {
        // A null from create() is not cached, so the next get() calls create() again.
        if(value == null) {
            value = create();
        }

        return value;
    }

    protected abstract T create();
}
