/*
 * Presenter that subscribes to two injected sources, one for stories and one for refreshed
 * content, and forwards their results or errors to the view through small action adapters. Remind
 * flags for stories, events and moments are read from and written to RemindStore, keyed by content
 * type.
 */
package unnamed;

import com.alibaba.android.babylon.biz.discover.datasource.RemindStore;

public class DiscoverPresenterImpl implements DiscoverContract.DiscoverPresenter {
    private DiscoverContract.DiscoverView view;
    private RemindStore remindStore;
    private Subscribable storyLoader;
    private Subscribable contentRefresher;

    public DiscoverPresenterImpl(DiscoverContract.DiscoverView view, RemindStore loadingStatusStore,
                                 Subscribable getSnipList,
                                 Subscribable refreshContent) {
        this.remindStore = loadingStatusStore;
        this.storyLoader = getSnipList;
        this.view = view;
        this.contentRefresher = refreshContent;
    }

    @Override
    public void loadStories() {
        // Each call subscribes again; a successful load reaches onContentLoaded.
        storyLoader.subscribe2(ContentLoadedAction.create(this), ErrorAction.create(this));
    }

    /**
     * Errors only end the loading state; the view keeps whatever it showed before.
     */
    void onStoryLoadError(Throwable throwable) {
        view.onDataLoaded();
    }

    void onRefreshError(Throwable throwable) {
        view.onDataLoaded();
    }

    @Override
    public void refresh() {
        // Uses different success and error adapters from loadStories.
        contentRefresher.subscribe2(ContentResultAction.create(this), ErrorNotifyAction.create(this));
    }

    /**
     * Events and stories are shown before onDataLoaded, so the view's loaded signal follows
     * populated data; null lists reach the view as passed.
     */
    void onContentLoaded(DiscoverContent discoverContent) {
        view.showEvents(discoverContent.getEvents());
        view.showStories(discoverContent.getStories());
        view.onDataLoaded();
    }

    @Override
    public void setStoryReminded(boolean value) {
        remindStore.setReminding(RemindStore.RemindingContent.STORY, value);
    }

    @Override
    public boolean isStoryReminded() {
        return remindStore.isReminding(RemindStore.RemindingContent.STORY);
    }

    @Override
    public void setEventReminded(boolean value) {
        remindStore.setReminding(RemindStore.RemindingContent.EVENT, value);
    }

    @Override
    public boolean isEventReminded() {
        return remindStore.isReminding(RemindStore.RemindingContent.EVENT);
    }

    @Override
    public void setMomentReminded(boolean value) {
        remindStore.setReminding(RemindStore.RemindingContent.MOMENT, value);
    }

    @Override
    public boolean isMomentReminded() {
        return remindStore.isReminding(RemindStore.RemindingContent.MOMENT);
    }
}
