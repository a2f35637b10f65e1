/*
 * Shows an event's post feed in a pull-to-refresh list. Cached posts are read on a background pool
 * and shown first, and a refresh always follows. Server pages arrive through two request handlers,
 * which map and parse the data and then post it to two list callbacks on the main thread. The
 * first-page path replaces the adapter's items, resets nextCursor and rewrites the cache, while
 * the next-page path appends items and advances the cursor. Command handlers registered under
 * logTag edit the adapter's items in place and write them back to the cache, and onDestroyView
 * clears that category. Subclasses supply the views, the empty view, the event id and the load
 * hooks.
 */
package com.alibaba.android.babylon.biz.event.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import com.alibaba.android.babylon.BBLApplication;
import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.biz.event.activity.EventDetailActivity;
import com.alibaba.android.babylon.biz.event.item.AbsEventViewItem;
import com.alibaba.android.babylon.biz.friend.activity.FriendsInforActivity;
import com.alibaba.android.babylon.biz.share.ShareType;
import com.alibaba.android.babylon.common.base.fragment.AbtractListFragment;
import com.alibaba.android.babylon.common.emotion.EmotionParser;
import com.alibaba.android.babylon.widget.FixedViewFlipper;
import com.alibaba.android.babylon.widget.ProgressTextBar;
import com.alibaba.android.babylon.widget.refresh.PullToRefreshBase;
import com.selrovel.event.models.PostModelCursorList;
import com.selrovel.openapi.model.CommentVO;
import com.selrovel.openapi.model.FeedVO;
import com.selrovel.openapi.model.PostImageVO;
import com.selrovel.openapi.model.ResultCursorList;
import com.selrovel.openapi.model.UserVO;
import com.selrovel.sdk.android.exception.NetworkException;
import com.selrovel.sdk.android.exception.ServiceException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import unnamed.CommandCenter;
import unnamed.CommandHandlerBase;
import unnamed.DisplayUtils;
import unnamed.EmptyStateAdapter;
import unnamed.ErrorHandlingRequestHandler;
import unnamed.EventGridHelper;
import unnamed.FeedAdapter;
import unnamed.FeedMoreActionHandler;
import unnamed.FeedOfflineHelper;
import unnamed.ImageLoader;
import unnamed.ImageLoaderManager;
import unnamed.SelrovelCacheHelper;
import unnamed.ListUtils2;
import unnamed.Logger2;
import unnamed.ResponseMapper;
import unnamed.ShareListenerRegistry;
import unnamed.SourceLabels;
import unnamed.StringUtils;
import unnamed.ThreadPools;
import unnamed.UserSession;
import unnamed.StatsTracker;
import unnamed.XiamiPlayManager;

/**
 * Event flow fragment base
 *
 */
public abstract class BaseEventFlowFragment extends AbtractListFragment<FeedAdapter> {
    private final String eventFlowKey = "user_event_flow";

    /**
     * Category string passed to every CommandHandlerBase created in registerEventListeners, and
     * later cleared in onDestroyView; both must see the same value or the handlers outlive the
     * view.
     */
    private String logTag = getClass().getName();

    /**
     * Bound to the main looper, so Runnables posted from the async pool or request callbacks touch
     * the list and adapter on the UI thread.
     */
    protected Handler mainHandler = new Handler(Looper.getMainLooper());

    private boolean initialized = false;

    /** whether the first page has been loaded */
    boolean firstLoadDone = false;

    /**
     * Holds whatever checkHasMore last returned, which is true when the last page was short or
     * missing; onRefreshComplete reads it to pick the footer state, and resetState sets it back to
     * false.
     */
    private boolean hasMore;

    /** last next page cursor to load more feeds from server */
    protected long nextCursor;

    protected long latestCursor;

    /**
     * Chooses, in loadFirstPage and loadNextPage, whether the start hook or the during-refresh
     * hook runs.
     */
    protected boolean isRefreshing = false;

    /**
     * Resource id last applied to the list background; setListBackground compares against it so
     * the same resource is not applied twice, and 0 means none has been applied yet.
     */
    private int listBackgroundColor;

    /** callback for the first page */
    protected ListCallback<ResultCursorList<FeedVO>> firstPageLoader;

    /** callback for the next page */
    protected ActivityListCallback<ResultCursorList<FeedVO>> nextPageLoader;

    /**
     * Receives the raw first page, converts it to feed objects and forwards it to firstPageLoader;
     * nextPageRequest does the same for nextPageLoader.
     */
    protected ErrorHandlingRequestHandler<PostModelCursorList> firstPageRequest;

    protected ErrorHandlingRequestHandler<PostModelCursorList> nextPageRequest;

    /**
     * Adapter swapped onto the list by onRefreshComplete when there are no items; ensureAdapter
     * replaces it again once posts arrive, and clicks on it are ignored.
     */
    protected EmptyStateAdapter defaultAvatar;

    protected CommandCenter eventBroadcaster;

    protected String eventId;

    protected FeedAdapter feedAdapter;

    /**
     * Set for the duration of one click so a second click arriving during it is dropped; every
     * exit path inside the guarded branch resets it.
     */
    private boolean itemClickBusy = false;

    private View loadingBar;

    /**
     * Last result read from the cache; saveCachedFeeds reuses it so the stored cursor stays while
     * only the values are replaced. It is written from the async pool and read on the main thread.
     */
    private ResultCursorList<FeedVO> cachedResult;

    /**
     * Text view inside the footer, shown with the finished message by onRefreshComplete and hidden
     * by hideFooter.
     */
    private TextView loadedText;

    protected abstract void initViewComponents();

    protected abstract void setupEmptyView();

    protected abstract String getEventId();

    /**
     * The category the event handlers are registered and cleared under; the class name unless a
     * subclass sets another before the handlers are registered.
     */
    protected void setLogTag(String logTag) {
        this.logTag = logTag;
    }

    protected void setupExtras() {
    }

    @Override
    public void onPause() {
        super.onPause();
        // Detaches the play-state listener before the fragment goes to the background; the player
        // is torn down only when nothing is playing, so running playback survives the pause.
        XiamiPlayManager.getInstance().setStateListener(null);
        if (!XiamiPlayManager.getInstance().isPlaying()) {
            XiamiPlayManager.getInstance().destroy2();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registers the player only when it is not registered yet and the adapter holds music
        // posts.
        if (!XiamiPlayManager.getInstance().isRegistered() && ((FeedAdapter) createAdapter()).hasMusic()) {
            XiamiPlayManager.getInstance().register();
        }
        // Each play-state change releases the visible holders so their controls redraw, and the
        // call after this does it once immediately for a state that changed while paused.
        XiamiPlayManager.getInstance().setStateListener(new XiamiPlayManager.PlayStateCallback() {
            @Override
            public void onStateChanged(int state) {
                ((FeedAdapter) createAdapter()).releaseVisibleHolders();
            }
        });
        ((FeedAdapter) createAdapter()).releaseVisibleHolders();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Order matters: subclasses build their views and extras first, then the page size is
        // fixed at 20 before any paging check uses it.
        super.onActivityCreated(savedInstanceState);
        initViewComponents();
        setupExtras();
        setPageSize(20);
        // Command handlers are registered whether or not a user is logged in, while everything
        // below runs only for a logged-in session.
        registerEventListeners();
        if (UserSession.getInstance().isLoggedIn()) {
            // The empty-state adapter, list setup, progress bar and loaders all exist before
            // loadCachedFeeds starts, because the cache callback shows items, hides the bar and
            // calls refresh.
            createEmptyAdapter();
            setupListView();
            setupProgressBar();
            hideFooter();
            initLoaders();
            loadCachedFeeds();
            initialized = true;
        }

    }

    private void createEmptyAdapter() {
        // Uses the application context rather than the activity, with a drawable and an empty
        // label for the empty state.
        defaultAvatar = new EmptyStateAdapter(hostActivity.getApplicationContext(), R.drawable.a4u, null, "");
    }


    private void setupListView() {
        listView.setFooterDividersEnabled(false);
        listView.setHeaderDividersEnabled(false);
        // disable listview's original divider
        listView.setDivider(null);
        listView.setSelector(R.drawable.e_);
        listView.setAlwaysDrawnWithCacheEnabled(true);

        setListBackground(R.color.g7);

        // When the last item becomes visible, another page is requested if the paging state allows
        // it; otherwise only the background is adjusted to the item count.
        refreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnResetListener() {

            @Override
            public void onReset() {
                if (canLoadMore()) {
                    loadMore();
                } else {
                    updateFooterState();
                }
            }
        });

        refreshListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Image loading is paused while the list moves and resumed when it settles, which
                // keeps scrolling from waiting on decodes.
                if (scrollState == SCROLL_STATE_IDLE) {
                    ImageLoaderManager.getImageLoader();
                    ImageLoader.getInstance(hostActivity).setPaused(false);
                } else {
                    ImageLoader.getInstance(hostActivity).setPaused(true);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    private void setupProgressBar() {
        // The bar is added directly to the activity's decor view, centred and wrap-sized, so it
        // floats over the list until hideProgressBar removes it from sight.
        loadingBar = new ProgressTextBar(hostActivity);
        int wh = FrameLayout.LayoutParams.WRAP_CONTENT;
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(wh, wh);
        lp.gravity = Gravity.CENTER;
        loadingBar.setLayoutParams(lp);
        // Assumes the decor view is a FrameLayout; the cast fails otherwise.
        FrameLayout decroLayout = (FrameLayout) hostActivity.getWindow().getDecorView();
        decroLayout.addView(loadingBar);
    }

    private void setListBackground(int changeColorResId) {
        // Example: two calls with R.color.b in a row apply the resource only once; after
        // resetState sets the field to 0, the next call applies it again.
        if (listBackgroundColor != changeColorResId) {
            listBackgroundColor = changeColorResId;
            listView.setBackgroundResource(changeColorResId);
        }
    }

    private void ensureAdapter() {
        // The list wraps adapters in HeaderViewListAdapter because of the footer, so the wrapped
        // adapter is checked. A fresh feed adapter is installed when none is set or when the
        // empty-state adapter is in place, and the background switches to the feed colour.
        if (listView.getAdapter() == null
                || (listView.getAdapter() instanceof HeaderViewListAdapter && !(((HeaderViewListAdapter) listView
                        .getAdapter()).getWrappedAdapter() instanceof FeedAdapter))) {
            setListBackground(R.color.b);
            listView.setAdapter(createAdapter());
        }
    }

    private void updateFooterState() {
        int changeColorResId = 0;
        // Fewer items than grid columns leaves part of the row bare, so the lighter background is
        // used. With 3 columns, 2 items gives R.color.g7 and 3 or more gives R.color.b.
        if (((FeedAdapter) createAdapter()).getItems().size() < EventGridHelper.getColumnCount(getContextSafe())) {
            changeColorResId = R.color.g7;
        } else {
            changeColorResId = R.color.b;
        }
        setListBackground(changeColorResId);
    }

    private void registerEventListeners() {
        eventBroadcaster = CommandCenter.getInstance();
        // Deletion or re-showing of an event cannot be applied locally, so the whole feed is
        // reloaded.
        eventBroadcaster.registerHandler("event_deleted", new CommandHandlerBase(logTag) {

            @Override
            public void execute(Map<String, Object> parameters, Bundle extraBundle) {
                refresh();
            }
        });

        eventBroadcaster.registerHandler("event_show_in_flow", new CommandHandlerBase(logTag) {

            @Override
            public void execute(Map<String, Object> parameters, Bundle extraBundle) {
                refresh();
            }
        });

        eventBroadcaster.registerHandler("delete_post", new CommandHandlerBase(logTag) {
            @Override
            public void execute(Map<String, Object> parameters, Bundle extraBundle) {
                // Stays false unless a post was found and removed locally; any other case,
                // including a missing or empty postId, falls back to a full refresh.
                boolean isHasFeed = false;
                if (parameters != null && parameters.get("postId") != null) {
                    final String postId = (String) parameters.get("postId");
                    if (!TextUtils.isEmpty(postId)) {
                        // The comparator returns 0 only for the post whose id equals postId, so
                        // indexOf yields that post's position or -1.
                        int position = ListUtils2.indexOf(feedAdapter.getItems(), new Comparable() {
                            @Override
                            public int compareTo(Object o) {
                                return matchFeed((FeedVO) o);
                            }

                            public int matchFeed(FeedVO another) {
                                return another.getId().equals(postId) ? 0 : -1;
                            }
                        });
                        if (position != -1) {
                            // After a local removal the cache is rewritten with the shortened
                            // list, and onRefreshComplete below swaps in the empty state if this
                            // was the last post.
                            feedAdapter.getItems().remove(position);
                            feedAdapter.notifyDataSetChanged();
                            saveCachedFeeds(feedAdapter.getItems());
                            isHasFeed = true;
                        }
                    }
                }

                if (!isHasFeed) {
                    refresh();
                } else {
                    onRefreshComplete();
                }
            }
        });

        eventBroadcaster.registerHandler("delete_member_post", new CommandHandlerBase(logTag) {
            @Override
            public void execute(Map<String, Object> parameters, Bundle extraBundle) {
                if (parameters.get("userId") != null) {
                    String userId = (String) parameters.get("userId");
                    // Filters a copy, so the adapter keeps its own list until the filtered one
                    // replaces it, and only if at least one post was removed.
                    List<FeedVO> feedVOList = new ArrayList<FeedVO>();
                    feedVOList.addAll(feedAdapter.getItems());
                    Iterator<FeedVO> feedVOIterator = feedVOList.iterator();
                    int count = 0;
                    while (feedVOIterator.hasNext()) {
                        FeedVO temp = feedVOIterator.next();
                        // Matches every post whose publisher id equals userId. For example, three
                        // items with two by that user leave one item and a count of 2.
                        if (userId.equals(temp.getPublisher().getId())) {
                            feedVOIterator.remove();
                            count++;
                        }
                    }
                    if (count > 0) {
                        feedAdapter.setItems(feedVOList);
                        feedAdapter.notifyDataSetChanged();
                    }
                    // Footer, empty state and cache are refreshed even when nothing was removed.
                    onRefreshComplete();
                    saveCachedFeeds(feedVOList);
                }
            }
        });

        eventBroadcaster.registerHandler("update_feed_item", new CommandHandlerBase(logTag) {
            @Override
            public void execute(Map<String, Object> parameters, Bundle extraBundle) {
                if (parameters.get("feedVO") != null) {
                    final FeedVO mFeedVO = (FeedVO) parameters.get("feedVO");
                    if (mFeedVO != null) {
                        // Looks the post up by id in the adapter; an unknown id changes nothing
                        // and writes no cache.
                        int position = feedAdapter.indexOfFeed(mFeedVO.getId());
                        if (position != -1) {
                            List<FeedVO> list = feedAdapter.getItems();
                            // Mutates the adapter's existing object rather than replacing it, so
                            // only the counters, emotions, comments, vote data and biz type listed
                            // here change, and content and attachments stay as they were.
                            FeedVO feedVO = list.get(position);
                            feedVO.setCommentCount(mFeedVO.getCommentCount());
                            feedVO.setEmotionCount(mFeedVO.getEmotionCount());
                            feedVO.setEmotions(mFeedVO.getEmotions());
                            feedVO.setComments(mFeedVO.getComments());
                            feedVO.setTopCount(mFeedVO.getTopCount());
                            feedVO.setTreadCount(mFeedVO.getTreadCount());
                            feedVO.setVotePost(mFeedVO.isVotePost());
                            feedVO.setBizType(mFeedVO.getBizType());
                            feedVO.setVoteStatus(mFeedVO.getVoteStatus());
                            feedAdapter.notifyDataSetChanged();
                            saveCachedFeeds(feedAdapter.getItems());
                        }
                    }
                }
            }
        });


        eventBroadcaster.registerHandler("event_set_essence", new CommandHandlerBase(logTag) {
            @Override
            public void execute(Map<String, Object> parameters, Bundle extraBundle) {
                String mFeedId = (String) parameters.get("feedId");
                if (!TextUtils.isEmpty(mFeedId)) {
                    // Flags the post as essence in the adapter and persists the list; an empty
                    // feedId does nothing.
                    feedAdapter.updateEssence(mFeedId, true);
                    saveCachedFeeds(feedAdapter.getItems());
                }
            }
        });

        eventBroadcaster.registerHandler("cancel_event_set_essence", new CommandHandlerBase(logTag) {
            @Override
            public void execute(Map<String, Object> parameters, Bundle extraBundle) {
                String mFeedId = (String) parameters.get("feedId");
                if (!TextUtils.isEmpty(mFeedId)) {
                    // Same as the handler above, but clears the essence flag.
                    feedAdapter.updateEssence(mFeedId, false);
                    saveCachedFeeds(feedAdapter.getItems());
                }
            }
        });
    }


    private void loadCachedFeeds() {
        ThreadPools.getAsyncPool().execute(new Runnable() {
            @Override
            public void run() {
                // The cache read happens on the async pool, off the UI thread.
                cachedResult = SelrovelCacheHelper.getInstance().getEventPosts(getEventId());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Cached posts are shown only when there is at least one, and the progress
                        // bar is hidden then so the cached list is visible while the network
                        // request runs.
                        if (cachedResult != null && cachedResult.getValues() != null && cachedResult.getValues().size() > 0) {
                            hideProgressBar();
                            handleFirstPage(cachedResult);
                            updateFooterState();
                        }
                        // Runs whether or not the cache had posts, so cached data is always
                        // followed by a fresh load.
                        refresh();
                    }
                });
            }
        });
    }

    private void hideProgressBar() {
        // Guarded so repeated calls from success, error and post-execute paths do not touch the
        // view again.
        if (loadingBar.getVisibility() != View.GONE) {
            loadingBar.setVisibility(View.GONE);
        }
    }

    private void handleFirstPage(ResultCursorList<FeedVO> result) {
        // initialize paging cursor
        nextCursor = result.getNextCursor();

        List<FeedVO> postList = result.getValues();
        // Must come before setItems, since the list may still show the empty-state adapter and
        // would not display the new items.
        ensureAdapter();
        feedAdapter.setItems(postList);

        // scroll to the top of the list
        listView.setSelection(0);
    }

    private void initLoaders() {
        // The two callbacks are built before the two request handlers, which refer to them when
        // results arrive.
        initFirstPageLoader();
        initNextPageLoader();

        initFirstPageRequest();
        initNextPageRequest();
    }

    private void initFirstPageLoader() {
        firstPageLoader = new ListCallback<ResultCursorList<FeedVO>>(hostActivity) {
            @Override
            public boolean isLastPage(ResultCursorList<FeedVO> result) {
                // Despite the delegate's name, the value returned is checkHasMore's answer, which
                // is true for a short or missing page and is used here as the last-page flag.
                return checkHasMore(result);
            }

            @Override
            public void handleResult(ResultCursorList<FeedVO> result) {
                handlePage(result);
            }

            public void handlePage(final ResultCursorList<FeedVO> result) {
                // Marked done even for a null result, which is otherwise ignored.
                firstLoadDone = true;
                if (result != null) {
                    int size = 0;
                    if (result.getValues() != null) {
                        size = result.getValues().size();
                    }

                    if (size > 0) {
                        // A non-empty page replaces the adapter's items and resets the cursor; an
                        // empty page installs an empty list and lets onRefreshComplete show the
                        // empty state.
                        handleFirstPage(result);
                    } else {
                        ensureAdapter();
                        feedAdapter.setItems(new ArrayList<FeedVO>());
                        onRefreshComplete();
                    }

                    updatePageState(size);
                    // The raw first page, empty or not, is written to the cache off the UI thread
                    // so the next launch can show it before the network answers.
                    ThreadPools.getAsyncPool().execute(new Runnable() {
                        @Override
                        public void run() {
                            SelrovelCacheHelper.getInstance().saveEventPosts(getEventId(), result);
                        }
                    });
                }
            }

            public boolean checkHasMore(ResultCursorList<FeedVO> result) {
                return BaseEventFlowFragment.this.checkHasMore(result);
            }

            @Override
            public void onPostExecute() {
                hideProgressBar();
                onRefreshComplete();
                // Only when the failure was caused by the ETag check, meaning the list stays as it
                // was, is the footer recomputed from the item count. With a page size of 20, 40
                // items shows the footer, while 45 or 0 items hides it.
                if (isServiceExceptionCauseByETag()) {
                    List<FeedVO> list = feedAdapter.getItems();
                    if (list != null) {
                        if (list.size() > 0 && list.size() % getPageSize() == 0) {
                            showFooter();
                        } else {
                            hideFooter();
                        }
                    }
                }
                // Marks the fragment as free for the next request once this load has finished.
                BaseEventFlowFragment.this.requestIdle = true;
            }

            @Override
            public void onServiceException(ServiceException exception) {
                super.onServiceException(exception);
                // Errors also hide the bar, since onPostExecute may not be reached on these paths.
                hideProgressBar();
            }

            @Override
            public void onNetworkException(NetworkException exception) {
                super.onNetworkException(exception);
                hideProgressBar();
            }
        };
    }


    private void initNextPageLoader() {
        nextPageLoader = new ActivityListCallback<ResultCursorList<FeedVO>>(hostActivity) {
            @Override
            public boolean isLastPage(ResultCursorList<FeedVO> result) {
                return checkHasMore(result);
            }

            @Override
            public void handleResult(ResultCursorList<FeedVO> result) {
                handlePage(result);
            }

            public void handlePage(ResultCursorList<FeedVO> result) {
                // A missing values list counts as an empty page, which hides the footer and leaves
                // the cursor and items untouched.
                int size = result.getValues() != null ? result.getValues().size() : 0;
                updatePageState(size);

                if (size > 0) {
                    // The cursor only advances on a non-empty page, so an empty reply keeps the
                    // previous cursor for a later retry.
                    nextCursor = result.getNextCursor();
                    List<FeedVO> posts = result.getValues();
                    if (posts != null) {
                        int currentPos = feedAdapter.getItems().size();
                        // append
                        feedAdapter.getItems().addAll(currentPos, posts);
                        feedAdapter.notifyDataSetChanged();
                    }
                }
            }

            public boolean checkHasMore(ResultCursorList<FeedVO> result) {
                return BaseEventFlowFragment.this.checkHasMore(result);
            }
        };
    }

    private void initFirstPageRequest() {
        firstPageRequest = new ErrorHandlingRequestHandler<PostModelCursorList>(getActivity()) {
            @Override
            public void handleSuccess(PostModelCursorList result) {
                // Success without a body is routed to handleEmpty, which does nothing, so the
                // loader's post-execute does not run on that path.
                handleEmpty(result);
            }

            @Override
            public void onSuccess(PostModelCursorList result) {
                handlePostList(result);
            }

            public void handlePostList(PostModelCursorList t) {
                // Mapping and emotion parsing happen on the thread that delivers the response, and
                // only the finished result is posted to the main thread.
                final ResultCursorList<FeedVO> result = ResponseMapper.toFeedCursorList(t);
                List<FeedVO> postList = result.getValues();
                if (postList != null && postList.size() > 0) {
                    parseFeedContents(postList);
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The finally block makes onPostExecute run even when onSuccess
                            // throws, so the refresh indicator and the idle flag are always reset.
                            firstPageLoader.onSuccess(result);
                        } finally {
                            Logger2.error("EventFlowFragment", " invoke onPostExecute");
                            firstPageLoader.onPostExecute();
                        }
                    }
                });
            }

            public void handleEmpty(PostModelCursorList t) {
            }

            @Override
            protected void handleError(String code, String reason, Throwable cause) {
                super.handleError(code, reason, cause);
                // 出错的时候 也应该执行onPost。
                firstPageLoader.onPostExecute();
            }
        };
    }

    private void initNextPageRequest() {
        // Built without the activity argument, unlike firstPageRequest, but otherwise shares the
        // same map, parse and post sequence.
        nextPageRequest = new ErrorHandlingRequestHandler<PostModelCursorList>() {
            @Override
            public void handleSuccess(PostModelCursorList result) {
                handleEmpty(result);
            }

            @Override
            public void onSuccess(PostModelCursorList result) {
                handlePostList(result);
            }

            public void handlePostList(PostModelCursorList t) {
                final ResultCursorList<FeedVO> result = ResponseMapper.toFeedCursorList(t);
                List<FeedVO> postList = result.getValues();
                if (postList != null && postList.size() > 0) {
                    parseFeedContents(postList);
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            nextPageLoader.onSuccess(result);
                        } finally {
                            // Ensures the next-page callback finishes even when appending fails.
                            nextPageLoader.onPostExecute();
                        }
                    }
                });
            }

            public void handleEmpty(PostModelCursorList t) {
            }

            @Override
            protected void handleError(String code, String reason, Throwable cause) {
                super.handleError(code, reason, cause);
                // On failure the callback still completes, so paging is not left waiting.
                nextPageLoader.onPostExecute();
            }
        };
    }

    final void updatePageState(int size) {
        // With a page size of 20, a page of 12 hides the footer because no more data is expected,
        // while a full page of 20 shows it for the next load.
        if (size < getPageSize()) {
            hideFooter();
        } else {
            showFooter();
        }
    }

    @Override
    public void loadFirstPage() {
        // Only the hooks differ: the start hook runs when no refresh is active, otherwise the
        // during-refresh hook runs.
        if (!isRefreshing) {
            onPullUpStart();
        } else {
            onPullUpDuringRefresh();
        }
    }

    @Override
    protected void loadNextPage() {
        // Chooses between the two next-page hooks the same way loadFirstPage does.
        if (!isRefreshing) {
            onPullDownStart();
        } else {
            onPullDownDuringRefresh();
        }
    }

    /**
     * These four hooks are empty by default; subclasses fill them in to issue the actual requests.
     */
    protected void onPullUpStart() {}

    protected void onPullDownStart() {}

    protected void onPullUpDuringRefresh() {}

    protected void onPullDownDuringRefresh() {}

    /**
     * Pre-computes the display data for each post so the adapter does not parse while binding:
     * spans for the content and the first two comments, and a feedType ordinal in the extension
     * map. Elements that are not FeedVO are skipped.
     */
    private void parseFeedContents(List list) {
        for (Object object : list) {
            if (object instanceof FeedVO) {
                FeedVO feedVO = (FeedVO) object;
                if (!TextUtils.isEmpty(feedVO.getContent())) {
                    feedVO.setParsedContent(EmotionParser.applyEmotionsToTextScaled(getActivity(),
                            feedVO.getContent(), 120));
                }

                // parse comments
                List<CommentVO> comments = feedVO.getComments();
                if (comments != null && comments.size() > 0) {
                    int index = 0;
                    for (CommentVO comment : comments) {
                        // Only the first two comments get parsed spans; the loop stops at the
                        // third.
                        if (index == 0) {
                            feedVO.setParsedComment1(buildCommentSpan(comment, feedVO));
                        } else if (index == 1) {
                            feedVO.setParsedComment2(buildCommentSpan(comment, feedVO));
                        } else {
                            break;
                        }
                        index++;
                    }
                }

                // parse image or other attachments
                List<Map<String, Object>> attachments = feedVO.getAttachments();
                if (attachments != null && attachments.size() != 0) {
                    List<PostImageVO> postImageVOs = new ArrayList<PostImageVO>();
                    for (Map<String, Object> map : attachments) {
                        // Only photo attachments are collected, and only to decide whether the
                        // post is a multi-image post.
                        if ("photo".equals((String) map.get("type"))) {
                            PostImageVO image = new PostImageVO();
                            image.setPicture((String) map.get("picture"));
                            image.setThumbnail((String) map.get("thumbnail"));
                            postImageVOs.add(image);
                        }
                    }
                    // More than one photo wins over every other attachment type.
                    if (postImageVOs.size() > 1) {
                        feedVO.getExtension().put("feedType", AbsEventViewItem.EventViewType.MULTI_IMAGE.ordinal());
                    } else {
                        // Otherwise every attachment's type is concatenated and searched in a
                        // fixed priority: audio, music, video, link, then photo. For example, one
                        // photo and one link give "photolink", so the post becomes LINK. If
                        // nothing matches, no feedType is set.
                        StringBuffer typesb = new StringBuffer();
                        for (Map<String, Object> map : attachments) {
                            typesb.append((String) map.get("type"));
                        }
                        String types = typesb.toString();
                        if (types.contains("audio")) {
                            feedVO.getExtension().put("feedType", AbsEventViewItem.EventViewType.AUDIO_IMAGE.ordinal());
                        } else if (types.contains("music")) {
                            feedVO.getExtension().put("feedType", AbsEventViewItem.EventViewType.MUSIC.ordinal());
                        } else if (types.contains("video")) {
                            feedVO.getExtension().put("feedType", AbsEventViewItem.EventViewType.VIDEO.ordinal());
                        } else if (types.contains("link")) {
                            feedVO.getExtension().put("feedType", AbsEventViewItem.EventViewType.LINK.ordinal());
                        } else if (types.contains("photo")) {
                            feedVO.getExtension().put("feedType", AbsEventViewItem.EventViewType.IMAGE.ordinal());
                        }
                    }
                } else {
                    // A post without attachments is rendered as plain text.
                    feedVO.getExtension().put("feedType", AbsEventViewItem.EventViewType.TEXT.ordinal());
                }
            }
        }
    }

    private CharSequence buildCommentSpan(final CommentVO cv, final FeedVO feedVO) {
        // The nick is followed by a full-width colon, and both the colour and click spans cover
        // exactly that prefix, so only the name is tappable.
        String nick = getDisplayName(cv.getCommentor()) + "：";
        SpannableString spannableString = new SpannableString(nick);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.alpha(R.color.aa));
        spannableString.setSpan(colorSpan, 0, nick.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                // The click span would otherwise draw the default link colour and underline; the
                // nick keeps the R.color.aa colour with no underline.
                ds.setColor(hostActivity.getResources().getColor(R.color.aa));
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View widget) {
                String from = SourceLabels.sourceCode6;
                String eventId = "";
                // The event id comes from the post's extension "id" entry and falls back to an
                // empty string when any part of that chain is absent.
                if (feedVO != null && feedVO.getExtension() != null && feedVO.getExtension().get("id") != null) {
                    eventId = feedVO.getExtension().get("id").toString();
                }
                if (cv.getCommentor() != null) {
                    FriendsInforActivity.launchFromEvent(hostActivity, cv.getCommentor().getId(), from, eventId);
                }
            }
        }, 0, nick.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The comment body is emotion-parsed with a 50 limit and icons sized to 12dp, then
        // appended after the nick span.
        CharSequence parsedContent = EmotionParser.applyEmotionsToTextLimited(hostActivity, cv.getContent(), 50,
                DisplayUtils.dipToPx(hostActivity, 12.0F));
        return TextUtils.concat(spannableString, parsedContent);
    }

    private String getDisplayName(UserVO user) {
        // A null user yields an empty nick, leaving only the colon in the comment prefix.
        String nick = "";
        if (user != null) {
            // The logged-in user's own comments show a fixed string resource instead of their
            // name.
            if (UserSession.getInstance().getUid().equals(user.getId())) {
                nick = hostActivity.getResources().getString(R.string.rr);
            } else {
                if (!TextUtils.isEmpty(user.getNick())) {
                    // Prefers the nick and falls back to the name, each shortened to 10 with
                    // trailing dots.
                    nick = StringUtils.truncateWithDots(10, user.getNick());
                } else {
                    nick = StringUtils.truncateWithDots(10, user.getName());
                }
            }
        }
        return nick;
    }

    @Override
    protected void onListItemClick(AdapterView<?> adapterView, View view, int position) {
        if (!itemClickBusy) {
            itemClickBusy = true;
            // Taps on the empty-state list are ignored.
            if (adapterView.getAdapter() == defaultAvatar) {
                itemClickBusy = false;
                return;
            }
            FeedVO feedVo = (FeedVO) adapterView.getItemAtPosition(position);
            if (feedVo != null) {
                // Offline posts do not open the detail screen.
                boolean isOfflineFeed = FeedOfflineHelper.isOffline(feedVo);
                if (isOfflineFeed) {
                    itemClickBusy = false;
                    return;
                }
                // Request code 1 is the one onActivityResult checks, so results from the detail
                // screen come back there.
                EventDetailActivity.startForResult(getActivity(), feedVo, 1);

                StatsTracker.clickButtonWithArgs("event_tab_feeds_tag", new String[]{"event_id=" + FeedMoreActionHandler.getEventId(feedVo),"post_id=" + feedVo.getId()});
            }
            itemClickBusy = false;
        }
    }

    private void saveCachedFeeds(final List<FeedVO> feedList) {
        ThreadPools.getAsyncPool().execute(new Runnable() {
            @Override
            public void run() {
                // The cache is read here only if loadCachedFeeds has not stored a result yet.
                if (cachedResult == null) {
                    cachedResult = SelrovelCacheHelper.getInstance().getEventPosts(getEventId());
                }
                // Edits are persisted only onto an existing cached result, keeping its cursor and
                // replacing its values; if nothing was ever cached, nothing is written.
                if (cachedResult != null) {
                    cachedResult.setValues(feedList);
                    SelrovelCacheHelper.getInstance().saveEventPosts(getEventId(), cachedResult);
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears adapter state first, then removes every handler registered under logTag, so no
        // command can touch the destroyed list.
        resetState();
        if (eventBroadcaster != null) {
            eventBroadcaster.clearCategory(logTag);
        }
        ShareListenerRegistry.unregisterFrom(ShareType.Event.getValue());
    }

    private void resetState() {
        // Resetting the colour to 0 makes the next setListBackground apply its resource even if it
        // matches the old one.
        hasMore = false;
        listBackgroundColor = 0;
        if (((FeedAdapter) createAdapter()).getItems() != null) {
            ((FeedAdapter) createAdapter()).getItems().clear();
        }
    }

    @Override
    public void onRefreshComplete() {
        // With items present, the footer reflects hasMore. When it is true, the second child and
        // the finished text are shown, otherwise the first child is. With no items, the subclass
        // builds its empty view and the empty-state adapter replaces the feed adapter.
        if (((FeedAdapter) createAdapter()).getItems() != null && ((FeedAdapter) createAdapter()).getItems().size() != 0) {
            if (hasMore) {
                loadingFooter.setVisibility(View.VISIBLE);
                loadingFooter.setDisplayedChild(1);
                loadedText.setText("已加载完毕");
                loadedText.setVisibility(View.VISIBLE);
            } else {
                loadingFooter.setDisplayedChild(0);
            }
        } else {
            setupEmptyView();
            listView.setAdapter(defaultAvatar);
            hideFooter();
        }
        // The background is recomputed from the item count in both branches, and the
        // pull-to-refresh widget is told last so its gesture state ends after the list is settled.
        updateFooterState();
        refreshListView.onRefreshComplete();
    }

    @Override
    protected void hideFooter() {
        // The footer's tag is set to false alongside switching to the second child and hiding the
        // finished text.
        loadingFooter.setDisplayedChild(1);
        loadedText.setVisibility(View.GONE);
        loadingFooter.setTag(false);
    }

    @Override
    protected void showFooter() {
        super.showFooter();
        // After the base class shows the footer, the first child is displayed.
        loadingFooter.setDisplayedChild(0);
    }

    @Override
    protected void initFooters() {
        // The inflated flipper must contain the finished text view, which is looked up once here
        // and reused.
        loadingFooter = (FixedViewFlipper) View.inflate(getActivity(), R.layout.g5, null);
        loadedText = (TextView) loadingFooter.findViewById(R.id.yg);
        loadingFooter.setBackgroundResource(R.color.g7);
        loadingFooter.setDisplayedChild(0);
        // Added as non-selectable with no data, so taps on the footer do not become item clicks.
        listView.addFooterView(loadingFooter, null, false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the detail screen's request code is handled. A null intent triggers a full refresh,
        // while a returned post updates in place only when it has an id and at least one comment.
        if (requestCode == 1) {
            if (data != null) {
                FeedVO feedVO = (FeedVO) data.getSerializableExtra("postVO");
                if (feedVO != null && !TextUtils.isEmpty(feedVO.getId())) {
                    if (feedVO.getComments() != null && feedVO.getComments().size() > 0) {
                        updateFeedFromResult(feedVO);
                    }
                }
            } else {
                refresh();
            }
        }
    }

    private void updateFeedFromResult(FeedVO feed) {
        if (feed != null) {
            // Looks up the post by id; posts no longer in the adapter are left alone.
            int position = feedAdapter.indexOfFeed(feed.getId());
            if (position != -1) {
                List<FeedVO> list = feedAdapter.getItems();
                FeedVO feedVO = list.get(position);
                // Only comment and emotion data are copied onto the existing object, and the list
                // is then saved to the cache.
                feedVO.setCommentCount(feed.getCommentCount());
                feedVO.setEmotionCount(feed.getEmotionCount());
                feedVO.setEmotions(feed.getEmotions());
                feedVO.setComments(feed.getComments());
                feedAdapter.notifyDataSetChanged();
                saveCachedFeeds(feedAdapter.getItems());
            }
        }
    }

    private Context getContextSafe() {
        // Falls back to the application instance when the fragment has no host, so the column
        // count can still be read.
        return hostActivity != null ? hostActivity : BBLApplication.getInstance();
    }

    @Override
    protected void initParams() {
    }


    /**
     * Returns true when the result or its values are missing, or when fewer than a page of values
     * came back, and stores the same value in hasMore. With a page size of 20, 20 values return
     * false and 7 values return true.
     */
    private boolean checkHasMore(ResultCursorList<FeedVO> result) {
        boolean isLastPage = true;
        if (result != null && result.getValues() != null) {
            isLastPage = result.getValues().size() >= getPageSize() ? false : true;
            this.hasMore = isLastPage;
        } else {
            this.hasMore = true;
            isLastPage = this.hasMore;
        }
        return isLastPage;
    }
}
