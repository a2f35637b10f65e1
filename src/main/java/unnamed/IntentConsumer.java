package unnamed;

/**
 * One action on a value: the extras an intent gets before it is started (UriRouter, the
 * navigators), or the step run for each item of a list (FluentList.forEachItem).
 *
 * @param <T> the value handed to the action
 */
public interface IntentConsumer<T> {
    void accept(T t);
}
