/*
 * Groups callback contracts for the snip list. SnipListAdapter implements SnipListListener to
 * receive lists through updateSnips, while ListRefreshListener and SnipActionListener declare
 * refresh, mode toggling, loading and cleanup calls.
 */
package unnamed;

import java.util.List;

public interface SnipListCallbacks {
    interface SnipListListener {
        void updateSnips(List<MineListItem> list);
    }

    interface ListRefreshListener {
        void refresh();
    }

    interface SnipActionListener {
        void onSnipAction(long snipId);
        void onToggleAction(boolean inMultiMode);

        void showDefaultItems();
        void cleanupSnips();
        void loadSnips();
        void clearFollowerUpdate();
        void clearPraiseCountUpdate();
        void unsubscribeAll();
    }
}
