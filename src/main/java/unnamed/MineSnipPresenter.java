/*
 * Connects the story screen's views to the loader, the send task and two flag stores. loadSnips
 * pushes each delivered list to the item view and may ask the page view to refresh. User actions
 * write straight to the remind and top-praise stores, and unsubscribeAll stops both the loader and
 * the send task.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import rx.Scheduler;
import rx.functions.Action1;

public class MineSnipPresenter implements SnipListCallbacks.SnipActionListener {

    private Subscribable snipLoader;
    private SnipListCallbacks.SnipListListener itemView;
    private RemindDataStore remindDataStore;
    private NewTopPraiseDataStore topPraiseDataStore;
    private Subscribable snipSender;
    private SnipListCallbacks.ListRefreshListener pageView;

    public MineSnipPresenter(SnipListCallbacks.ListRefreshListener pageView, SnipListCallbacks.SnipListListener itemView,
                             MineSnipDataStoreFactory snipStoreFactory,
                             RemindDataStore remindDataStore,
                             NewTopPraiseDataStore topPraiseStore,
                             Scheduler subscribeScheduler,
                             Scheduler observeScheduler) {
        this.pageView = pageView;
        this.itemView = itemView;
        this.remindDataStore = remindDataStore;
        this.topPraiseDataStore = topPraiseStore;

        snipLoader = new MineSnipLoader(subscribeScheduler, observeScheduler, snipStoreFactory, remindDataStore, topPraiseStore);
        snipSender = new MineSnipSendTask(snipStoreFactory.createLocalStore());

    }

    @Override
    public void onToggleAction(boolean toggleOn) {
        remindDataStore.setTopPraiseTip(toggleOn);
    }

    @Override
    public void onSnipAction(long snipId) {
        topPraiseDataStore.hideTopPraise(snipId);
    }

    /**
     * Shown before any load: an empty story-info row and a placeholder, the same shape as a loaded
     * list with no snips.
     */
    @Override
    public void showDefaultItems() {
        List<MineListItem> items = new ArrayList<>();
        items.add(StoryInfoItem.empty());
        items.add(MineListItem.placeholder());

        itemView.updateSnips(items);
    }

    @Override
    public void cleanupSnips() {
        // MineSnipSendTask.subscribe2 ignores both callbacks, so null is passed.
        snipSender.subscribe2(null, null);
    }

    @Override
    public void loadSnips() {
        snipLoader.subscribe2(new Action1<List<MineListItem>>() {
            @Override
            public void call(List<MineListItem> items) {
                // Runs up to twice per load, once for the local list and once for the remote one.
                showItems(items);
            }
        }, null);
    }

    void showItems(List<MineListItem> items) {
        itemView.updateSnips(items);
        // A refresh is requested only when the list holds at least one snip row and the top-praise
        // tip flag is on, which is its default.
        if (hasTopPraiseItem(items) && remindDataStore.isTopPraiseTip()) {
            pageView.refresh();
        }
    }

    private boolean hasTopPraiseItem(List<MineListItem> items) {
        return FluentList.any(items, new Predicate<MineListItem>() {
            @Override
            public boolean test(MineListItem item) {
                return item instanceof SnipItem;
            }
        });
    }

    @Override
    public void unsubscribeAll() {
        snipLoader.unsubscribe();
        snipSender.unsubscribe();
    }

    @Override
    public void clearFollowerUpdate() {
        remindDataStore.setFollowerUpdate(false);
    }

    @Override
    public void clearPraiseCountUpdate() {
        remindDataStore.setPraiseCountUpdate(false);
    }
}
