/*
 * An Rx Action1 that hands each emitted list to SnipListAdapter.replaceItems. updateSnips
 * subscribes it to the single sorted list from toSortedList, so it runs once per update.
 */
package unnamed;

import java.util.List;

import rx.functions.Action1;

final class ReplaceItemsAction implements Action1 {
    private final SnipListAdapter adapter;

    private ReplaceItemsAction(SnipListAdapter adapter) {
        this.adapter = adapter;
    }

    public static Action1 create(SnipListAdapter adapter) {
        return new ReplaceItemsAction(adapter);
    }

    @Override
    public void call(Object o) {
        adapter.replaceItems((List<MineListItem>) o);
    }
}
