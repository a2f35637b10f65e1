/*
 * Loads the story-screen list from the local store and the remote store in parallel, as two
 * subscriptions. Each store yields at most one story-info row followed by its snip rows, or by one
 * placeholder row if it has no snips. The rows are deduplicated, sorted and handed over as a
 * single list on the observe scheduler. A list from the remote store cancels the local
 * subscription if it is still running, so a cached list can no longer arrive after the server's.
 */
package unnamed;

import com.alibaba.android.babylon.model.SceneStorySnipModel;

import java.util.List;

import rx.Observable;
import rx.Scheduler;
import rx.Subscription;
import rx.functions.Action1;
import rx.functions.Actions;
import rx.functions.Func1;

public class MineSnipLoader extends ScheduledSubscriber {

    private MineSnipDataStoreFactory snipDataStoreFactory;
    private RemindDataStore remindStore;
    private NewTopPraiseDataStore topPraiseStore;

    public MineSnipLoader(Scheduler subscribeOn, Scheduler observeOn, MineSnipDataStoreFactory dataStoreFactory,
                          RemindDataStore remindDataStore,
                          NewTopPraiseDataStore topPraiseDataStore) {
        super(subscribeOn, observeOn);

        this.snipDataStoreFactory = dataStoreFactory;
        this.remindStore = remindDataStore;
        this.topPraiseStore = topPraiseDataStore;
    }

    @Override
    protected Subscription[] createSubscriptions(Action1 onNext, Action1 onError) {
        MineSnipDataStore local = snipDataStoreFactory.createLocalStore();
        MineSnipDataStore remote = snipDataStoreFactory.createRemoteStore();

        // The local subscription is created first because it is the one the remote pipeline
        // cancels; the local pipeline has nothing to cancel, hence null.
        Subscription localSubscription = subscribeStore(local, remindStore, null, onNext, onError);
        Subscription remoteSubscription = subscribeStore(remote, remindStore, localSubscription, onNext, onError);

        return new Subscription[]{localSubscription, remoteSubscription};
    }

    private Subscription subscribeStore(MineSnipDataStore dataStore,
                                        RemindDataStore sharedStore,
                                        final Subscription preSubscription,
                                        Action1 onNext,
                                        Action1 onError) {
        return loadSnips(dataStore, sharedStore)
                .subscribeOn(getSubscribeOn())
                .distinct(SnipGroupExtractor.getInstance())
                .toSortedList(SnipComparators.comparator())
                .observeOn(getObserveOn())
                .doOnNext(new Action1<List>() {
                    @Override
                    public void call(List items) {
                        // a result from this store supersedes the previous subscription
                        if (preSubscription != null && !preSubscription.isUnsubscribed()) {
                            preSubscription.unsubscribe();
                        }
                    }
                })
                .subscribe(onNext, onError != null ? onError : Actions.empty());
    }

    private Observable<MineListItem> loadSnips(MineSnipDataStore dataStore,
                                               RemindDataStore sharedStore) {

        // concatWith subscribes to the snips only after the story info completes, so the info row
        // always comes first in the stream.
        return loadStoryInfo(dataStore, sharedStore).concatWith(loadSnipItems(dataStore));
    }

    private Observable<MineListItem> loadStoryInfo(MineSnipDataStore dataStore,
                                                   final RemindDataStore sharedStore) {
        return dataStore.getStoryInfo()
                .map(StoryWrapperMapper.getInstance())
                .doOnNext(new Action1<StoryInfoItem>() {
                    @Override
                    public void call(StoryInfoItem item) {
                        // The flags are read at load time and copied onto the row, so clearing
                        // them later does not change rows already built.
                        item.setFollowerRemind(sharedStore.isFollowerUpdate());
                        item.setPraiseRemind(sharedStore.isPraiseCountUpdate());
                    }
                })
                .map(new Func1<StoryInfoItem, MineListItem>() {
                    @Override
                    public MineListItem call(StoryInfoItem item) {
                        return item;
                    }
                });
    }

    private Observable<MineListItem> loadSnipItems(MineSnipDataStore dataStore) {
        return dataStore.getSnips()
                .map(new Func1<SceneStorySnipModel, MineListItem>() {
                    @Override
                    public MineListItem call(SceneStorySnipModel snip) {
                        return toSnipItem(snip);
                    }
                })
                .defaultIfEmpty(MineListItem.placeholder());
    }

    MineListItem toSnipItem(SceneStorySnipModel snip) {
        MineListItem item = new SnipItem(snip);
        // The update must run before the visibility check: a new or changed top praiser is
        // recorded here with needShow 1, which isTopPraiseVisible then reports as true.
        topPraiseStore.updateTopPraise(item);
        ((SnipItem)item).setNewTop(topPraiseStore.isTopPraiseVisible(item));
        return item;
    }

}
