/*
 * A shared key selector that returns an item's snip id, so the distinct call in updateSnips keeps
 * the first item seen for each id.
 */
package unnamed;

import rx.functions.Func1;

final class SnipIdKeySelector implements Func1 {
    private static final SnipIdKeySelector instance = new SnipIdKeySelector();

    private SnipIdKeySelector() {}

    public static Func1 getInstance() {
        return instance;
    }

    @Override
    public Object call(Object o) {
        return ((MineListItem) o).getSnipId();
    }
}
