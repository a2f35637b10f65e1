/*
 * A single stateless instance maps each MineListItem to its snip id; passing any other type fails
 * the cast with ClassCastException.
 */
package unnamed;

import rx.functions.Func1;

// MineListItem -> snip id
final class SnipGroupExtractor implements Func1 {

    private static final SnipGroupExtractor INSTANCE = new SnipGroupExtractor();

    private SnipGroupExtractor() {
        // Defeat instantiation.
    }

    public static Func1 getInstance() {
        return INSTANCE;
    }

    @Override
    public Object call(Object o) {
        return ((MineListItem) o).getSnipId();
    }

}
