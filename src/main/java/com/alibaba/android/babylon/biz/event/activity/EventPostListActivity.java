/*
 * Shows one group's post feed in a list, with headers that describe the group and a sliding side
 * menu that filters, sorts and configures it. onCreate builds the sliding menu, title bar, list
 * headers and page callbacks. startLoad then reads the cached event and cached posts on a
 * background pool and posts back to the main thread, where refresh starts the network first page
 * and onDataRequested fetches later pages from nextCursor. The loaders, side-menu listeners,
 * command-center handlers and onActivityResult share event, operationMap, filterType, publisherId
 * and the feed adapter's item list. Several of them edit that list in place and write it back to
 * the post cache. Back navigation replays the ActivityTracker history stack that parseIntent
 * pushes onto.
 */
package com.alibaba.android.babylon.biz.event.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.biz.event.slide.SlidingMenu;
import com.alibaba.android.babylon.biz.event.widget.EventSideItemView;
import com.alibaba.android.babylon.biz.event.widget.EventSignInfoDialog;
import com.alibaba.android.babylon.biz.im.pp.presenter.PubAccountChatListActivity;
import com.alibaba.android.babylon.biz.moment.activity.CreateFeedActivity;
import com.alibaba.android.babylon.biz.moment.task.EventPostJob;
import com.alibaba.android.babylon.biz.offline.SendJobService;
import com.alibaba.android.babylon.biz.search.activity.event.SearchPostsInEventsFlowActivity;
import com.alibaba.android.babylon.biz.share.ShareType;
import com.alibaba.android.babylon.biz.web.CommonWebViewActivity;
import com.alibaba.android.babylon.common.audio.AudioPlayView;
import com.alibaba.android.babylon.common.base.activity.AbstractListActivity;
import com.alibaba.android.babylon.common.offline.TaskCategory;
import com.alibaba.android.babylon.imageedit.home.activity.SelrovelImageFilterAndVoiceActivity;
import com.alibaba.android.babylon.tools.ImageUtils;
import com.alibaba.android.babylon.widget.FixedViewFlipper;
import com.alibaba.android.babylon.widget.RemoteImageView;
import com.alibaba.android.babylon.widget.refresh.PullToRefreshBase;
import com.selrovel.client.service.EventIService;
import com.selrovel.event.model.EventPostResult;
import com.selrovel.event.model.MemberSignResultVO;
import com.selrovel.event.models.EventPostResultModel;
import com.selrovel.idl.client.ServiceFactory;
import com.selrovel.openapi.model.EventSettingsVO;
import com.selrovel.openapi.model.EventVO;
import com.selrovel.openapi.model.FeedVO;
import com.selrovel.openapi.model.MemberSignStatus;
import com.selrovel.openapi.model.ResultCursorList;
import com.selrovel.openapi.model.UserVO;
import com.selrovel.sdk.android.Selrovel;
import com.selrovel.sdk.android.common.MapTool;
import com.selrovel.sdk.android.exception.NetworkException;
import com.selrovel.sdk.android.exception.ServiceException;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import unnamed.XiamiPlayManager;
import unnamed.SelrovelCacheHelper;
import unnamed.FeedDao;
import unnamed.OfflineTaskManager;
import unnamed.CommandHandlerBase;
import unnamed.CommandCenter;
import unnamed.CommandRequest;
import unnamed.MainHandler;
import unnamed.MessageSender;
import unnamed.ThreadPools;
import unnamed.DisplayUtils;
import unnamed.PreferenceUtils;
import unnamed.ErrorHandlingRequestHandler;
import unnamed.ResponseMapper;
import unnamed.ImagePickerUtils;
import unnamed.DoubleClickChecker;
import unnamed.FeedOfflineHelper;
import unnamed.NetworkUtils3;
import unnamed.ListUtils2;
import unnamed.ToastUtils;
import unnamed.UserSession;
import unnamed.SelrovelApiCallback;
import unnamed.InflatingLayout;
import unnamed.ShareUnit;
import unnamed.ListViewProvider;
import unnamed.EmptyStateAdapter;
import unnamed.FeedAdapter;
import unnamed.EventAdapter;
import unnamed.GlobalCounter;
import unnamed.EventOperationPanel;
import unnamed.ShareInfoUtils;
import unnamed.EventSignInButtonController;
import unnamed.RedTextHighlighter;
import unnamed.EventGridHelper;
import unnamed.FeedStreamItem;
import unnamed.BackListener;
import unnamed.SlidingMenuHelper;
import unnamed.TranscodeServiceManager;
import unnamed.OfflineFeedCache;
import unnamed.PostUtils;
import unnamed.PostMenuManager;
import unnamed.TaskInfo;
import unnamed.ActivityTracker;
import unnamed.ScrollStateListener;
import unnamed.ResultCallback;
import unnamed.ImageLoaderManager;
import unnamed.StatsTracker;
import unnamed.ShareDialog;
import unnamed.ShareListenerRegistry;

/**
 * 群组圈子
 */
public class EventPostListActivity extends AbstractListActivity<FeedAdapter> implements ListViewProvider, ResultCallback {
    /**
     * Created lazily by getFeedAdapter. Command handlers read this field directly, so they rely on
     * getFeedAdapter having run first, as it does when the list view asks for its adapter.
     */
    FeedAdapter feedAdapter;

    /**
     * Text inside the footer flipper. finishLoad sets it to an end-of-list message, and the int
     * overload of showEmptyState makes it visible.
     */
    private TextView footerText;

    protected SlidingMenu slidingMenu;
    /**
     * Last background colour resource given to the list. setListBackground compares against it so
     * the list background is only reset when the colour actually changes.
     */
    private int backgroundColorRes;

    /**
     * Whether the post menu header starts expanded. It comes from the intent's showMenu extra or,
     * when the same event is reopened, from the menu's current state. It is stored in the history
     * entry so back navigation can restore it.
     */
    boolean showMenu;
    private CommandCenter commandCenter;
    private String eventId;
    private String publisherId;
    /**
     * Per-operation flags copied from the event by updateEvent. isOperationEnabled and
     * isOperationDisabled treat a missing key as neither enabled nor disabled.
     */
    private Map<String, Boolean> operationMap;
    /**
     * Whether the bulletin is collapsed for this user and event. It is persisted under
     * "descIsClose" + userId + eventId. applyBulletin forces it back to false whenever the
     * bulletin text changes.
     */
    private boolean descCollapsed = true;
    private SlidingMenuHelper slideHelper;
    private String userId;
    private String filePath;
    /**
     * Cleared by onFinished(false) so the next onPause leaves audio playing. onPause then resets
     * it to true, so the effect lasts for one pause only.
     */
    private boolean stopAudioOnPause = true;
    private boolean alertChecked = false;
    /**
     * Gates the floating publisher bar in onListScroll. applyFeedPage sets it once posts arrive.
     * Each new filter or publisher selection clears it, so the bar stays hidden until the filtered
     * page has loaded.
     */
    private boolean publisherBarActive = false;
    /**
     * Set by updateEndState from the latest page. finishLoad reads it to choose between the
     * end-of-list footer and the loading footer.
     */
    private boolean reachedEnd;

    /**
     * Callbacks that receive the first page and the following pages. The network handlers in
     * loadPostsFirstPage and loadPostsNextPage call their onSuccess and onPostExecute on the main
     * thread.
     */
    private AbstractListActivity<FeedAdapter>.RefreshLoadCallback<EventPostResult> firstPageLoader;
    private AbstractListActivity<FeedAdapter>.PageLoadCallback<EventPostResult> nextPageAction;

    /**
     * Cursor returned with the last applied page. loadPostsNextPage sends it to ask for the page
     * after it.
     */
    private Long nextCursor;
    /**
     * Posts read from the cache. saveFeedsAsync also fills it and overwrites its values before
     * saving it back. onNewIntent clears it so another event's cache is not reused.
     */
    private ResultCursorList<FeedVO> cachedFeeds;
    /**
     * Time of the last first-page request. Next-page requests send the same value, so every page
     * of one listing carries the first page's timestamp.
     */
    private long lastRequestTime;

    /**
     * Set when the first page fails with error code "21401", and cleared again by startLoad.
     */
    boolean accessDenied;

    private TextView titleText;
    private ImageView backIcon;
    private ImageView settingsIcon;
    private ImageView shareIcon;

    private MenuItem settingsMenuItem;
    private MenuItem shareMenuItem;
    PostMenuManager postMenuManager;
    private ShareDialog shareDialog;

    private InflatingLayout spacerHeader;

    private InflatingLayout eventHeader;

    private OfflineFeedCache offlineFeedCache;
    private View loadingView;

    /**
     * Three parallel resource arrays. filterNames[i] is the label for filterValues[i], and
     * settingNames holds the two settings entries: index 0 toggles the bulletin, index 1 toggles
     * pinning to top.
     */
    private String[] filterNames;
    private int[] filterValues;
    private String[] settingNames;

    private RemoteImageView coverImage;
    private TextView creatorText;
    private TextView memberCountText;
    private TextView hotText;
    private View operationPanelView;
    private EventOperationPanel operationPanel;
    private View signInView;
    private EventSignInButtonController signInController;
    private TextView bulletinText;
    private ImageView logoIcon;
    private TextView communityText;
    private View bulletinLayout;
    private View bulletinCloseView;
    private ImageView emptyIcon;
    private TextView emptyTopText;
    private TextView emptyBottomText;
    private EmptyStateAdapter emptyState;

    private PopupWindow tipPopup;
    private EventSignInfoDialog signInfoDialog;
    private ImageView headerMoreIcon;
    private ImageView containerMoreIcon;
    ViewGroup publisherBar;
    String publisherName;
    private String filterName;
    private Uri imageUri;

    private EventSideItemView sortItem;
    private EventSideItemView settingsItem;

    /**
     * Main-thread handler. Background work posts UI updates through it, and it schedules the timed
     * prompt dismissal.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Sign-in prompts waiting to be shown one at a time by dismissPromptRunnable.
     */
    private ArrayList<PromptItem> pendingPrompts = new ArrayList<PromptItem>();

    /**
     * Post-type filter sent to the server. Zero means no filter, and the requests then pass null.
     * A non-zero value also stops saveFeedsAsync from writing the list to the cache.
     */
    Integer filterType = 0;

    /**
     * Callback from ResultCallback. Passing false keeps audio running through the next onPause.
     */
    @Override
    public void onFinished(boolean isStop) {
        stopAudioOnPause = isStop;
    }

    @Override
    protected ListAdapter getAdapter() {
        return getFeedAdapter();
    }

    /**
     * Opens the screen by id. An empty id starts nothing. The screen then has only the id until
     * the cache or the network supplies the event.
     */
    public static void start(Activity activity, String eventId) {
        if (TextUtils.isEmpty(eventId)) return;
        Intent intent = new Intent(activity, EventPostListActivity.class);
        intent.putExtra("eventId", eventId);
        activity.startActivity(intent);
    }

    public static void startWithMenu(Activity activity, String eventId, boolean showMenu) {
        if (TextUtils.isEmpty(eventId)) return;
        Intent intent = new Intent(activity, EventPostListActivity.class);
        intent.putExtra("eventId", eventId);
        intent.putExtra("showMenu", showMenu);
        activity.startActivity(intent);
    }

    /**
     * filterType arrives as a string, and parseIntent turns it into a number with Integer.valueOf,
     * so the caller must pass decimal digits or the screen fails while starting.
     */
    public static void startWithFilter(Activity activity, String eventId, String filterType, String filterName) {
        if (TextUtils.isEmpty(eventId)) {
            return;
        }
        Intent intent = new Intent(activity, EventPostListActivity.class);
        intent.putExtra("eventId", eventId);
        intent.putExtra("filterType", filterType);
        intent.putExtra("filterName", filterName);
        activity.startActivity(intent);
    }

    /**
     * Passes the whole event, so parseIntent takes eventId from it and the header can render
     * before any load finishes.
     */
    public static void startWithEvent(Activity activity, EventVO eventVO) {
        if (eventVO == null) {
            return;
        }
        Intent intent = new Intent(activity, EventPostListActivity.class);
        intent.putExtra("event", eventVO);
        activity.startActivity(intent);
    }

    /**
     * Checks in with a code, then opens the screen for the event id the server returns. A null
     * result shows a long toast instead. The callback is built with the activity and two progress
     * strings.
     */
    public static void checkinAndStart(final Activity activity, String code, String eventId) {
        Selrovel.getEventService().checkinByIdAndCode(
                code, eventId,
                new SelrovelApiCallback<String>(
                        activity, true,
                        activity.getString(R.string.a5p),
                        activity.getString(R.string.a5t)) {
                    @Override
                    public void onSuccess(String value) {
                        if (value != null) {
                            EventPostListActivity.start(activity, value);
                        } else {
                            Toast.makeText(activity, activity.getString(R.string.m3), Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }

    /**
     * Keeps the camera output uri across recreation, because the result for request 108 reads
     * imageUri after the camera activity returns.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        slideHelper.onSaveInstanceState(outState);
        if (imageUri != null) {
            outState.putParcelable("uri", imageUri);
        }
    }

    /**
     * Restores the camera uri. When it was never saved, getParcelable yields null and imageUri
     * stays null.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        imageUri = (Uri) savedInstanceState.getParcelable("uri");
    }

    /**
     * The sliding menu must exist before initSideItems, because the overridden findViewById falls
     * back to the slide helper for the menu's views. parseIntent must run before offlineFeedCache
     * is built, since that needs eventId.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initSlideHelper(savedInstanceState);
        parseIntent(getIntent());
        userId = UserSession.getInstance().getUid();
        offlineFeedCache = new OfflineFeedCache(eventId);

        initSideItems();
        initTitleBar();
        configureListView();
        initLoadingView();
        hideFooter();

        initCallbacks();
        setupScrollListener();
        registerCommandHandlers();
        startLoad();
    }

    /**
     * Switches to child 1, hides the flipper, and tags it false. The base class presumably uses
     * the tag as a shown flag.
     */
    @Override
    protected void hideFooter() {
        footerFlipper.setDisplayedChild(1);
        footerFlipper.setVisibility(View.GONE);
        footerFlipper.setTag(Boolean.valueOf(false));
    }

    /**
     * Does nothing while there is no event or the apply status is 5, so no paging footer appears
     * on an unavailable group.
     */
    @Override
    protected void showFooter() {
        if (isUnavailable()) {
            return;
        }
        super.showFooter();
        footerFlipper.setVisibility(View.VISIBLE);
    }

    /**
     * Stored on the window's root child, under the key R.layout.mp, by initSlideHelper. It goes
     * back only when the side menu is closed.
     */
    private BackListener backHandler = new BackListener() {
        @Override
        public void handleBack() {
            if (null != slidingMenu && !slidingMenu.isMenuShowing()) {
                EventPostListActivity.this.onBackPressed();
            }
        }
    };

    /**
     * Wraps the window content with the slide helper and stores the back handler on the content
     * root before building the menu.
     */
    private void initSlideHelper(Bundle savedInstanceState) {
        slideHelper = new SlidingMenuHelper(this);
        slideHelper.onCreate(savedInstanceState);

        View tagView = ((ViewGroup) getWindow().getDecorView()).getChildAt(0);
        tagView.setTag(R.layout.mp, backHandler);
        slideHelper.attachRoot(tagView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        initSlidingMenu();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        slideHelper.onPostCreate(savedInstanceState);
    }

    /**
     * The slide helper gets the key first. The activity's default handling runs only when the
     * helper does not consume it.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean b = slideHelper.onKeyUp(keyCode, event);
        if (!b) {
            b = super.onKeyUp(keyCode, event);
        }
        return b;
    }

    /**
     * Looks in the activity's own hierarchy first, then in the slide helper. This lets lookups
     * reach views inside the side-menu layout inflated in initSlidingMenu.
     */
    @Override
    public View findViewById(int id) {
        View v = super.findViewById(id);
        if (null == v) {
            v = slideHelper.findViewById(id);
        }
        return v;
    }

    /**
     * Builds the side menu from layout gb and sizes it from the screen width.
     */
    private void initSlidingMenu() {
        // 获取屏幕分辨率
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int mScreenWidth = dm.widthPixels;

        slideHelper.setMenuContent(getLayoutInflater().inflate(R.layout.gb,
                null), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        slidingMenu = slideHelper.getSlidingMenu();
        slidingMenu.setMode(1);
        // Both sizes scale with the screen width. At 1080 px the shadow is 27 px wide and the
        // content stays 135 px visible while the menu is open.
        slidingMenu.setShadowWidth(mScreenWidth / 40);
        slidingMenu.setBehindOffset(mScreenWidth / 8);
        slidingMenu.setFadeDegree(0.35f);
        slidingMenu.setTouchModeAbove(0); // 禁止手势滑动,不然时间流无法上下滑动了
        slidingMenu.setFadeEnabled(true);
        slidingMenu.setBehindScrollScale(0.333f);
    }

    /**
     * Lets callers exclude a view from the sliding menu's touch handling.
     */
    public void addIgonreView(View view) {
        slidingMenu.addIgnoredView(view);
    }

    /**
     * Shared by the two "more" icons in the action header and the publisher bar. It drops the
     * publisher filter and reloads behind a progress dialog.
     */
    private View.OnClickListener showAllPostsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            publisherBarActive = false;

            // Takes the filter from the shared counter, not from the filter arrays, and clears the
            // publisher so the next request is unfiltered by publisher.
            filterType = GlobalCounter.count;
            publisherId = null;
            publisherName = null;
            progressDialog = ProgressDialog.show(EventPostListActivity.this, getResources().getString(R.string.a5p), getResources().getString(R.string.ka), true, true, null);
            progressDialog.setCanceledOnTouchOutside(false);
            refresh();
        }
    };

    ProgressDialog progressDialog;

    /**
     * Handles taps in the three side-menu sections. The section is identified by comparing
     * typeName with the section title strings. Taps are ignored until the event is known.
     */
    private EventSideItemView.SideItemListener sideItemListener = new EventSideItemView.SideItemListener() {
        @Override
        public void onItemSelected(String typeName, EventSideItemView.RightImageType rightImageType, int position) {
            if (event == null) {
                return;
            }
            publisherBarActive = false;

            // Position 0 flips the bulletin entry and stores the opposite of its checked state as
            // the collapsed flag. Position 1 flips pinning.
            if (getResources().getString(R.string.a3x).equals(typeName)) {// 群格式
                switch (position) {
                    case 0:
                        settingsItem.setChecked(settingNames[0]);
                        descCollapsed = !settingsItem.isChecked(settingNames[0]);
                        PreferenceUtils.getInstance().put("descIsClose" + userId + eventId, Boolean.valueOf(descCollapsed));
                        applyBulletin(event.getBulletin());
                        updateBulletinVisibility(event.getBulletin());
                        break;
                    case 1: // set top
                        String topName = settingNames[1];
                        settingsItem.setChecked(topName);
                        boolean newState = settingsItem.isChecked(topName);
                        event.setTop(newState); //设置置顶后，选中Item会变，但event不会变，为了本地修改后置顶状态可以立即生效，修改event.

                        // Tells other screens about the new top state right away. The server call
                        // that follows ignores its result.
                        MessageSender.send(MainHandler.getInstance(),
                                new CommandRequest("event_set_to_top", MapTool.create()
                                        .put("eventId", eventId)
                                        .put("top", Boolean.valueOf(newState))
                                        .value()));
                        Selrovel.getEventService().setToTop(eventId, newState, new SelrovelApiCallback<com.selrovel.sdk.android.spi.http.Callback.Void>() {
                            @Override
                            public void onSuccess(com.selrovel.sdk.android.spi.http.Callback.Void value) {
                            }
                        });
                        break;
                    default:
                        break;
                }

            } else if (getResources().getString(R.string.a3w).equals(typeName)) {// 帖子排序方式
                // Sends a new sort only when it differs from the event's current one. The list
                // reloads after the server confirms the change.
                if (event.getSortType() != position) {
                    Selrovel.getEventService().setSort(eventId, position, new SelrovelApiCallback<com.selrovel.sdk.android.spi.http.Callback.Void>() {
                        @Override
                        public void onSuccess(com.selrovel.sdk.android.spi.http.Callback.Void value) {
                            ToastUtils.showLongToast(context, R.string.a31);
                            refresh();
                        }
                    });
                    slideHelper.closeMenu();
                }
            } else if (getResources().getString(R.string.a3y).equals(typeName)) {// 按帖子类型过滤
                // The tapped position indexes the parallel arrays. Choosing a type clears any
                // publisher filter before reloading.
                filterName = filterNames[position];
                filterType = filterValues[position];

                publisherId = null;
                publisherName = null;

                refresh();

                slideHelper.closeMenu();
            }
        }
    };

    /**
     * Fills the side-menu container with three sections: type filter, sort order with checkmarks,
     * and two checkbox settings. It also wires the three menu buttons to menuClickListener.
     */
    private void initSideItems() {
        filterNames = getResources().getStringArray(R.array.w);
        settingNames = getResources().getStringArray(R.array.y);
        filterValues = getResources().getIntArray(R.array.v);

        // Found through the slide-helper fallback in findViewById.
        LinearLayout container = (LinearLayout) findViewById(R.id.z0);
        EventSideItemView eventTypeLayout = new EventSideItemView(this, sideItemListener);
        eventTypeLayout.addItemsByResId(R.string.a3y, R.array.w, EventSideItemView.RightImageType.Default);
        container.addView(eventTypeLayout);

        sortItem = new EventSideItemView(this, sideItemListener);
        sortItem.addItemsByResId(R.string.a3w, R.array.x, EventSideItemView.RightImageType.Checkmark);
        // The event is only present here when it came in the intent. Otherwise bindSortAndTop sets
        // the checkmarks later.
        if (event != null) {
            sortItem.updateCheckmarks(event.getSortType());
        }
        container.addView(sortItem);

        settingsItem = new EventSideItemView(this, sideItemListener);
        // One RightImageType per entry of array y, so the array is expected to hold two settings.
        settingsItem.addItemsByResIdWithTypes(R.string.a3x, R.array.y, new EventSideItemView.RightImageType[]{EventSideItemView.RightImageType.Checkbox, EventSideItemView.RightImageType.Checkbox});
        container.addView(settingsItem);

        findViewById(R.id.yy).setOnClickListener(menuClickListener);
        findViewById(R.id.yx).setOnClickListener(menuClickListener);
        findViewById(R.id.yz).setOnClickListener(menuClickListener);
    }

    /**
     * Both loads run on the background pool and may finish in either order. The loading view stays
     * up until cached posts are shown or hideLoadingView is called elsewhere.
     */
    private void startLoad() {
        // Start async fetch
        loadingView.setVisibility(View.VISIBLE);
        accessDenied = false;
        loadCachedEvent();
        loadCachedPosts();
    }

    private void configureListView() {
        listView.setFooterDividersEnabled(false);
        listView.setHeaderDividersEnabled(false);
        listView.setDivider(null);
        listView.setDividerHeight(0);
        listView.setSelector(R.drawable.e_);

        backgroundColorRes = R.color.g7;
        // When the last item shows and the paging footer is up, the next page is requested.
        // Otherwise only the list colour is updated.
        refreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnResetListener() {
            @Override
            public void onReset() {
                if (isFooterShown()) {
                    loadMore();
                } else {
                    updateHeaderColor();
                }
            }
        });
    }

    private void initLoadingView() {
        findViewById(R.id.y9).setVisibility(View.GONE);
        loadingView = findViewById(R.id.jr);
    }

    /**
     * Skipped for an empty list. Fewer posts than one grid row keeps colour g7, and a full row
     * switches to colour b. For example, with 3 columns, 2 posts give g7 and 3 give b.
     */
    private void updateHeaderColor() {
        if (getFeedAdapter().getItems() == null || getFeedAdapter().getItems().size() == 0) {
            return;
        }
        int changeColorResId;
        if (getFeedAdapter().getItems().size() < EventGridHelper.getColumnCount(getApplicationContext())) {
            changeColorResId = R.color.g7;
        } else {
            changeColorResId = R.color.b;
        }
        setListBackground(changeColorResId);
    }

    private void setListBackground(int changeColorResId) {
        if (backgroundColorRes != changeColorResId) {
            backgroundColorRes = changeColorResId;
            listView.setBackgroundResource(changeColorResId);
        }
    }

    /**
     * Pauses image loading while the list scrolls and resumes it once scrolling is idle.
     */
    private void setupScrollListener() {
        setScrollListener(new ScrollStateListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    ImageLoaderManager.getImageLoader().setPaused(false);
                } else {
                    ImageLoaderManager.getImageLoader().setPaused(true);
                }
            }
        });
    }

    EventVO event;

    /**
     * Runs off the main thread. The cached event is copied in and the collapsed flag is read
     * there, then header drawing is posted to the main thread.
     */
    private void loadCachedEvent() {
        ThreadPools.getAsyncPool().execute(new Runnable() {
            @Override
            public void run() {
                EventVO cachedEvent = SelrovelCacheHelper.getInstance().getEvent(eventId);
                if (cachedEvent != null) {
                    updateEvent(cachedEvent);
                }
                // Defaults to expanded when nothing is stored for this user and event.
                descCollapsed = PreferenceUtils.getInstance().getBoolean("descIsClose" + userId + eventId, false);

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (event != null) {
                            refreshEventUi();
                        }
                    }
                });
            }
        });
    }

    /**
     * Redraws the title bar and the header from event. Callers must ensure event is non-null.
     */
    final void refreshEventUi() {
        applyEventChrome();

        // The "more" icons are shown only for apply status 4. Statuses 1 and 5 also replace the
        // list with an empty-state view.
        if (4 == event.getMemberApplyStatus()) {
            headerMoreIcon.setVisibility(View.VISIBLE);
            containerMoreIcon.setVisibility(View.VISIBLE);
        } else {
            headerMoreIcon.setVisibility(View.INVISIBLE);
            containerMoreIcon.setVisibility(View.INVISIBLE);
        }

        if (1 == event.getMemberApplyStatus()) {
            operationPanel.showApplyStatus(event.getMemberApplyStatus());
            showEmptyState(R.drawable.a4v, R.string.l4, R.string.l5);
        } else if (5 == event.getMemberApplyStatus()) {
            operationPanel.showApplyStatus(event.getMemberApplyStatus());
            showEmptyState(R.drawable.a4v, getResources().getString(R.string.ki), "");
        }

        refreshEventInfo();
    }

    private void refreshEventInfo() {
        bindEventHeader();
    }

    /**
     * Sets the window and custom titles, then shows or hides the settings and share buttons from
     * operationMap and the open type.
     */
    private void applyEventChrome() {
        setTitle(event.getTitle());
        titleText.setText(event.getTitle());

        // showSettingsButton runs when the "hideEventSetting" flag is present and false.
        // hideSettingsButton runs when the flag is true or absent.
        if (isOperationDisabled("hideEventSetting")) {
            showSettingsButton();
        } else {
            hideSettingsButton();
        }

        // Only open type 1 gets a share button.
        if (event.getOpenType() == 1) {
            showShareButton();
        } else {
            hideShareButton();
        }
    }

    /**
     * Both items are matched later by their titles "分享" and "设置", so renaming one here requires
     * matching changes in onOptionsItemSelected and the show and hide methods.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        shareMenuItem = menu.add("分享").setIcon(R.drawable.xt);
        shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        settingsMenuItem = menu.add("设置").setIcon(R.drawable.a3p);
        settingsMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The share item does nothing until an event is loaded. The settings item opens the side menu.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem menuItem) {
        final CharSequence title = menuItem.getTitle();
        if (!TextUtils.isEmpty(title)) {
            if ("分享".equals(title)) {
                if (event != null) {
                    showShareDialog();
                }
            } else if ("设置".equals(title)) {
                slidingMenu.setMenuShown(true);
            }
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Looks up the title-bar settings icon each call and re-enables side-menu sliding, which
     * hideSettingsButton turns off.
     */
    private void showSettingsButton() {
        if (settingsMenuItem != null) {
            settingsMenuItem.setTitle("设置").setIcon(R.drawable.a3p);
        }
        settingsIcon = (ImageView) findViewById(R.id.zp);
        settingsIcon.setImageResource(R.drawable.a3p);
        settingsIcon.setVisibility(View.VISIBLE);
        settingsIcon.setEnabled(true);
        settingsIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                slidingMenu.setMenuShown(true);
            }
        });
        if (slidingMenu != null) {
            slidingMenu.setSlidingEnabled(true);
        }
    }

    /**
     * Retitles the share item only when the settings item is not already titled "分享". The
     * title-bar icon is still shown either way.
     */
    private void showShareButton() {
        if (shareMenuItem != null && !"分享".equals(settingsMenuItem.getTitle())) {
            shareMenuItem.setTitle("分享").setIcon(R.drawable.xt);
        }
        shareIcon = (ImageView) findViewById(R.id.zo);
        shareIcon.setImageResource(R.drawable.b8);
        shareIcon.setVisibility(View.VISIBLE);
        shareIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (event != null) {
                    showShareDialog();
                }
            }
        });
    }

    /**
     * When the menu exists, the settings item is retitled and given the share title and icon, and
     * the share item is blanked and disabled. This method also locks the side menu by disabling
     * sliding.
     */
    final void hideSettingsButton() {
        if (settingsMenuItem != null) {
            settingsMenuItem.setTitle("").setIcon(null);
            settingsMenuItem.setTitle("分享").setIcon(R.drawable.xt);
            shareMenuItem.setTitle("").setIcon(null);
            shareMenuItem.setEnabled(false);
        }
        if (settingsIcon != null) {
            settingsIcon.setEnabled(false);
            settingsIcon.setVisibility(View.GONE);
        }
        if (slidingMenu != null) {
            slidingMenu.setSlidingEnabled(false);
        }
    }

    /**
     * Blanks and disables the share item and hides the title-bar share icon. Each step is skipped
     * while its view is still null.
     */
    final void hideShareButton() {
        if (shareMenuItem != null) {
            shareMenuItem.setTitle("").setIcon(null);
            shareMenuItem.setEnabled(false);
        }
        if (shareIcon != null) {
            shareIcon.setEnabled(false);
            shareIcon.setVisibility(View.GONE);
        }
    }

    private void initCallbacks() {
        // The first page's answer holds the event too, which a screen opened by id alone has
        // nowhere else: the loader that takes both (EventPostFirstPageLoader takes the posts only).
        firstPageLoader = new EventAndPostsAction(this, this);
        nextPageAction = new EventPostNextPageAction(this, this);
    }

    /**
     * True only when operationMap holds "readPosts" and its value is not true. While it is true,
     * cached posts are not shown and finishLoad skips footer and empty-state handling.
     */
    final boolean hasUnreadPosts() {
        return operationMap != null && operationMap.containsKey("readPosts")
                && !isOperationEnabled("readPosts");
    }

    /**
     * Covers both "no event yet" and apply status 5. showFooter, loadCachedPosts and finishLoad
     * use it to skip paging UI.
     */
    final boolean isUnavailable() {
        return event == null || 5 == event.getMemberApplyStatus();
    }

    /**
     * A null argument leaves the current event and operation flags unchanged.
     */
    void updateEvent(EventVO eventVO) {
        if (eventVO != null) {
            event = eventVO;
            operationMap = event.getOperationMap();
        }
    }

    /**
     * Reloads offline posts into the cache helper, reads cached posts if none are held, then
     * refreshes on the main thread. Cached posts are shown at once only when the group is
     * available and the readPosts flag allows it.
     */
    private void loadCachedPosts() {
        ThreadPools.getAsyncPool().execute(new Runnable() {
            @Override
            public void run() {
                offlineFeedCache.reloadEventFeeds(EventPostListActivity.this);
                // Reuses posts already held so a second call does not read the cache again.
                if (cachedFeeds == null) {
                    cachedFeeds = SelrovelCacheHelper.getInstance().getEventPosts(eventId);
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        refresh();
                        // Posts are shown only when the cached list is non-empty, so an empty
                        // cache leaves the loading view up until the network answers.
                        if (!hasUnreadPosts() && !isUnavailable()) {
                            if (cachedFeeds != null && cachedFeeds.getValues() != null && cachedFeeds.getValues().size() > 0) {
                                hideLoadingView();
                                applyFeedPage(cachedFeeds, false);
                                updateHeaderColor();
                            }
                        }
                    }
                });
            }
        });
    }

    final void hideLoadingView() {
        if (loadingView.getVisibility() != View.GONE) {
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * Chooses the empty-state message by apply status. Status 0 leaves the list untouched apart
     * from ending the pull-to-refresh.
     */
    final void showEmptyStateByStatus() {
        if (event == null) {
            return;
        }
        refreshListView.onRefreshComplete();

        if (event.getMemberApplyStatus() != 0) {
            if (4 == event.getMemberApplyStatus()) {
                // Compares filterType against the number of filters and then searches for a
                // matching value. If none matches, no empty state is set in this branch.
                if (filterType > 0 && filterType <= filterValues.length) {
                    for (int i = 0; i < filterValues.length; i++) {
                        if (filterValues[i] == filterType) {
                            String desc = getResources().getString(R.string.l0) + filterNames[i];
                            showEmptyState(R.drawable.a4u, desc, "");
                            break;
                        }
                    }
                } else {
                    if (NetworkUtils3.isNetworkAvailable(getApplicationContext())) {
                        showEmptyState(R.drawable.a4u, getResources().getString(R.string.ox), "");
                    } else {
                        showEmptyState(R.drawable.a4v, getResources().getString(R.string.l2), "");
                    }
                }
            } else {
                showEmptyState(R.drawable.a4u, getResources().getString(R.string.l1), "");
            }
            hideFooter();
        }
    }

    /**
     * Replaces the list's adapter with a single empty-state adapter, created once and reused. This
     * also removes the feed adapter, so showFeedAdapter is needed to bring posts back.
     */
    private void showEmptyState(int drawPicId, String tipTopStr, String tipBottomStr) {
        if (emptyState == null) {
            emptyState = new EmptyStateAdapter(getApplicationContext(),
                    R.drawable.a4u, getResources().getString(R.string.ox), "");
        }
        emptyState.setDrawableId(drawPicId);
        emptyState.setTipTopText(tipTopStr);
        emptyState.setTipBottomText(tipBottomStr);
        listView.setAdapter(emptyState);

        if (event != null) {
            String coverUrl = ImageUtils.resizeUrl(event.getCoverPic(), 160, 160);
            coverImage.loadImage(coverUrl, ImageLoaderManager.getImageOptions().displayOptions);
        }
        hideFooter();
    }

    /**
     * A null adapter is ignored while the list has one. The cover is reloaded after a swap, which
     * suggests setAdapter rebinds the header views.
     */
    private void setAdapterSafely(BaseAdapter adapter) {
        if (adapter == null && listView.getAdapter() != null) {
            return;
        }
        if (isAdapterChanged(adapter)) {
            listView.setAdapter(adapter);
            if (event != null) {
                String coverUrl = ImageUtils.resizeUrl(event.getCoverPic(), 160, 160);
                coverImage.loadImage(coverUrl, ImageLoaderManager.getImageOptions().displayOptions);
            }
        }
    }

    /**
     * True only when the list's wrapped adapter is of another class. Setting the same adapter
     * class again is skipped.
     */
    private boolean isAdapterChanged(BaseAdapter adapter) {
        return listView.getAdapter() instanceof HeaderViewListAdapter && ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter().getClass() != adapter.getClass();
    }

    /**
     * Applies a page. A further page is appended. A first page has offline posts merged in,
     * restores the feed adapter, replaces the items, jumps to the top and syncs the side-menu
     * checkmarks.
     */
    void applyFeedPage(ResultCursorList<FeedVO> result, boolean isMore) {
        publisherBarActive = true;
        nextCursor = result.getNextCursor();
        List<FeedVO> feeds = result.getValues();
        if (isMore) {
            getFeedAdapter().appendItems(feeds);
        } else {
            // A failure while merging offline posts is swallowed, so the page still shows without
            // them.
            if (feeds != null && offlineFeedCache != null) {
                try {
                    offlineFeedCache.mergeInto(feeds, "desc", true);
                } catch (Throwable t) {
                }
            }
            showFeedAdapter();
            getFeedAdapter().replaceItems(feeds);
            listView.setSelection(0);
            if (event != null) {
                if (sortItem != null) {
                    sortItem.updateCheckmarks(event.getSortType());
                }
                if (settingsItem != null) {
                    settingsItem.setCheckedState(settingNames[1], event.isTop());
                }
            }
        }
    }

    /**
     * Adds four headers in order: event header, create-post menu, spacer, and the action header.
     * onListScroll's header-count threshold depends on this order and count.
     */
    @Override
    protected void onListViewCreated() {
        if (eventHeader == null) {
            initEventHeader();
        }

        // The event header is built once and reused if the list view is created again.
        listView.addHeaderView(eventHeader, null, true);

        postMenuManager = new PostMenuManager(this, userId, true);
        createFeedHeader = postMenuManager.createMenu(createPostClickListener, true);
        listView.addHeaderView(createFeedHeader, null, true);

        spacerHeader = new InflatingLayout(this, R.layout.fv);
        listView.addHeaderView(spacerHeader, null, true);

        // The action header starts hidden. Its "more" icon and the publisher bar's icon both clear
        // the publisher filter.
        actionHeader = new InflatingLayout(this, R.layout.gk, R.id.zy);
        headerMoreIcon = (ImageView) actionHeader.findViewById(R.id.a00);
        headerMoreIcon.setOnClickListener(showAllPostsClickListener);

        // The publisher bar sits outside the list, so it is found in the activity layout rather
        // than in a header.
        publisherBar = (ViewGroup) findViewById(R.id.a6b);
        containerMoreIcon = (ImageView) publisherBar.findViewById(R.id.a00);
        containerMoreIcon.setOnClickListener(showAllPostsClickListener);

        listView.addHeaderView(actionHeader, null, true);
        actionHeader.setVisibility(View.GONE);

        createFeedHeader.setVisibility(View.GONE);
    }

    /**
     * Builds the footer flipper. Child 0 is the paging state and child 1 the end text. It is added
     * as not selectable so taps on it are ignored.
     */
    @Override
    protected void initFooter() {
        footerFlipper = (FixedViewFlipper) View.inflate(this, R.layout.g5, null);
        footerText = (TextView) footerFlipper.findViewById(R.id.yg);
        footerFlipper.setBackgroundResource(R.color.g7);
        footerFlipper.setDisplayedChild(0);
        listView.addFooterView(footerFlipper, null, false);
    }

    /**
     * Binds the header's views and wraps the operation panel and sign-in button in controllers
     * that use the apply, invite and sign-in listeners.
     */
    private void initEventHeader() {
        eventHeader = new InflatingLayout(this, R.layout.ge, R.id.z3);

        coverImage = (RemoteImageView) eventHeader.findViewById(R.id.z5);
        creatorText = (TextView) eventHeader.findViewById(R.id.z7);
        memberCountText = (TextView) eventHeader.findViewById(R.id.z9);
        hotText = (TextView) eventHeader.findViewById(R.id.z_);
        operationPanelView = eventHeader.findViewById(R.id.za);
        operationPanel = new EventOperationPanel(operationPanelView, applyClickListener, inviteClickListener);
        signInView = eventHeader.findViewById(R.id.zg);
        signInController = new EventSignInButtonController(signInView, signInClickListener);
        logoIcon = (ImageView) eventHeader.findViewById(R.id.xf);
        communityText = (TextView) eventHeader.findViewById(R.id.z8);
        bulletinLayout = eventHeader.findViewById(R.id.zj);
        bulletinText = (TextView) eventHeader.findViewById(R.id.zl);
        bulletinCloseView = eventHeader.findViewById(R.id.zk);
        // Closing the bulletin hides it, persists the collapsed flag as true, and unchecks the
        // matching settings entry so the menu and header agree.
        bulletinCloseView.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("NewApi")
            @Override
            public void onClick(View arg0) {
                StatsTracker.clickButton("event_announcement_off");
                bulletinLayout.setVisibility(View.GONE);
                findViewById(R.id.zi).setVisibility(View.GONE);
                descCollapsed = true;
                PreferenceUtils.getInstance().put("descIsClose" + userId + eventId, Boolean.valueOf(true));
                settingsItem.setCheckedState(settingNames[0], !descCollapsed);
            }
        });
    }

    /**
     * Fills the header from event. For a group that is not certified and has no creator, it
     * returns before the cover, counts, menu and bulletin are bound.
     */
    private void bindEventHeader() {
        if (event == null) {
            return;
        }

        String bulletin = event.getBulletin();
        int certification = event.getCertification();
        // The creator label prefers the nickname and falls back to the account name. A certified
        // group gets its label from bindCertification instead.
        if (certification != 1) {
            if (event.getCreator() == null) {
                return;
            }
            if (TextUtils.isEmpty(event.getCreator().getNick())) {
                creatorText.setText(getString(R.string.lb) + event.getCreator().getName());
            } else {
                creatorText.setText(getString(R.string.lb) + event.getCreator().getNick());
            }
        }
        String coverUrl = ImageUtils.resizeUrl(event.getCoverPic(), 160, 160);
        coverImage.loadImage(coverUrl, ImageLoaderManager.getImageOptions().displayOptions);

        // The post menu header becomes visible on the first bind, after being hidden in
        // onListViewCreated.
        postMenuManager.setExpanded(showMenu);
        if (createFeedHeader.getVisibility() != View.VISIBLE) {
            createFeedHeader.setVisibility(View.VISIBLE);
        }

        // The group's custom menu is passed only for apply status 4 with at least one entry.
        // Otherwise the menu is rebuilt with no entries, title or id.
        if (event.getMenu() != null && event.getMenu().size() > 0 && event.getMemberApplyStatus() == 4) {
            postMenuManager.updateMenu(operationMap, event.getMenu(), event.getTitle(), event.getId());
        } else {
            postMenuManager.updateMenu(operationMap, null, "", "");
        }

        setMemberCount(event.getTotalMemberCount());
        bindHotCount();

        // sign button view:
        signInController.hide();

        // operation panel by applyStatus:
        int mApplyStatus = event.getMemberApplyStatus();
        // The sign-in button is hidden first and shown again only for status 4 when a sign status
        // exists. It is then set to state 2 if already signed in and 1 if not.
        switch (mApplyStatus) {
            case 4: {
                MemberSignStatus signStatus = event.getMemberSignStatus();
                operationPanel.setSignStatus(signStatus);
                operationPanel.setShouldAnimate(false);
                operationPanel.showApplyStatus(mApplyStatus);
                if (signStatus != null) {
                    if (signStatus.isSignedIn()) {
                        signInController.updateStatus(2);
                    } else {
                        signInController.updateStatus(1);
                    }
                }
                break;
            }
            default: {
                operationPanel.showApplyStatus(mApplyStatus);
                break;
            }
        }

        applyBulletin(bulletin);
        bindLogoAndTag();
        bindCertification();
        checkPublicAlert();
        updateBulletinVisibility(bulletin);
        bindSortAndTop();
    }

    /**
     * Syncs the sort checkmark and the top checkbox with the event. Each step is skipped while its
     * view is not built.
     */
    private void bindSortAndTop() {
        if (event != null) {
            if (sortItem != null) {
                sortItem.updateCheckmarks(event.getSortType());
            }
            if (settingsItem != null) {
                settingsItem.setCheckedState(settingNames[1], event.isTop());
            }
        }
    }

    /**
     * Shows the bulletin settings entry only when a bulletin exists. The bulletin area and the
     * entry's checkbox follow the collapsed flag, so an empty bulletin always appears unchecked.
     */
    public void updateBulletinVisibility(String bulletin) {
        boolean isEmpty = TextUtils.isEmpty(bulletin);
        if (isEmpty) {
            settingsItem.setTagVisibility(settingNames[0], View.GONE);
        } else {
            settingsItem.setTagVisibility(settingNames[0], View.VISIBLE);
        }
        if (isEmpty || descCollapsed) {
            bulletinLayout.setVisibility(View.GONE);
            findViewById(R.id.zi).setVisibility(View.GONE);

            settingsItem.setCheckedState(settingNames[0], false);
        } else {
            bulletinLayout.setVisibility(View.VISIBLE);
            findViewById(R.id.zi).setVisibility(View.VISIBLE);

            settingsItem.setCheckedState(settingNames[0], true);
        }
    }

    private boolean isCurrentUser(UserVO creator) {
        if (creator == null) {
            return false;
        }
        return creator.getId().equals(UserSession.getInstance().getUid());
    }

    /**
     * Runs once per screen at most while alertChecked stays false, and only for status 4. It
     * records that the "public" alert was seen if it was not recorded before.
     */
    private void checkPublicAlert() {
        if (!alertChecked && 4 == event.getMemberApplyStatus()) {
            isCurrentUser(event.getCreator());
            boolean hasAlertPubilc = isAlertShown("public");
            if (!hasAlertPubilc) {
                markAlertShown("public");
            }
        }
    }

    /**
     * apply writes asynchronously on Gingerbread and later, and commit is used below that level.
     */
    @SuppressLint("NewApi")
    private void markAlertShown(String key) {
        SharedPreferences.Editor edit = PreferenceUtils.getInstance().getEditor();
        edit.putString(UserSession.getInstance().getUid() + "event_alert_status_" + key + "_" + event.getId(), "Y");
        if (DisplayUtils.isSdkAtLeast(Build.VERSION_CODES.GINGERBREAD)) {
            edit.apply();
        } else {
            edit.commit();
        }
    }

    /**
     * Reads the flag stored by markAlertShown. An absent key reads as "N", which counts as not
     * shown.
     */
    private boolean isAlertShown(String key) {
        String stringWithDefault = PreferenceUtils.getInstance().getStringWithDefault(UserSession.getInstance().getUid() + "event_alert_status_" + key + "_" + event.getId(), "N");
        return "Y".equals(stringWithDefault);
    }

    /**
     * The logo is shown only for a non-empty url and is cleared before loading so a stale image is
     * not reused. Tag "2" also shows a link that opens a web page for this event.
     */
    private void bindLogoAndTag() {
        String logoUrl = event.getLogo();
        if (!TextUtils.isEmpty(logoUrl)) {
            logoIcon.setVisibility(View.VISIBLE);
            logoIcon.setImageDrawable(null);
            ImageLoaderManager.getImageLoader().displayImage(logoUrl, logoIcon, ImageLoaderManager.getImageOptions().displayOptions);
        }
        if (event.getTag() != null && event.getTag().equals("2")) {
            communityText.setVisibility(View.VISIBLE);
            communityText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StatsTracker.clickButton("event_communityservice_success");
                    String formatUrl = String.format("http://h5.community.example/offermobile/index.html?eventId=%s&distance=5", event.getId());
                    CommonWebViewActivity.start(EventPostListActivity.this, formatUrl);
                }
            });
        }
    }

    /**
     * Prefixes the bulletin with the k7 label and a space, and colours only that prefix with
     * colour q.
     */
    private SpannableString buildBulletinText(String bulletin) {
        String tag = getString(R.string.k7) + " ";

        SpannableString ssb = new SpannableString(tag + bulletin);
        ForegroundColorSpan fcs = new ForegroundColorSpan(getResources().getColor(R.color.q));
        ssb.setSpan(fcs, 0, tag.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ssb;
    }

    private void setMemberCount(long memberCount) {
        memberCountText.setText(getString(R.string.kq) + memberCount);
    }

    /**
     * Reads the target event from the intent and records the visit on the history stack. An intent
     * carrying an event takes priority over a bare eventId.
     */
    private void parseIntent(Intent intent) {
        String oldEventId = eventId;
        event = (EventVO) intent.getSerializableExtra("event");
        if (event != null) {
            eventId = event.getId();
        } else {
            eventId = intent.getStringExtra("eventId");
        }
        // Reopening the same event keeps the menu's current expansion. Switching events collapses
        // it. An explicit showMenu extra below overrides both.
        if (!TextUtils.isEmpty(oldEventId)) {
            if (oldEventId.equals(eventId)) {
                if (postMenuManager != null) {
                    showMenu = postMenuManager.isExpanded();
                }
            } else {
                showMenu = false;
            }
        }
        if (intent.hasExtra("showMenu")) {
            showMenu = intent.getBooleanExtra("showMenu", false);
        }
        // filterType must be decimal digits, because Integer.valueOf throws on anything else.
        if (intent.hasExtra("filterType")) {
            String typeStr = intent.getStringExtra("filterType");
            filterType = Integer.valueOf(typeStr);
            filterName = intent.getStringExtra("filterName");
        }
        // Skips the push when the top entry is already this event, so repeated intents for one
        // group do not stack duplicates.
        if (!ActivityTracker.history.isEmpty()) {
            TaskInfo info = ActivityTracker.history.peek();
            if (info.type == 1 && !TextUtils.isEmpty(info.name) && info.name.equals(eventId)) {
                return;
            }
        }

        // Type 1 entries record a group visit. onBackPressed reopens one with startWithMenu when
        // it names another event.
        TaskInfo info = new TaskInfo();
        info.type = 1;
        info.name = eventId;
        info.enabled = showMenu;
        ActivityTracker.history.push(info);
    }

    /**
     * Certified groups show a fixed logo and replace the creator label with the certification
     * message when there is one.
     */
    private void bindCertification() {
        if (event != null && event.getCertification() == 1) {
            logoIcon.setVisibility(View.VISIBLE);
            logoIcon.setImageResource(R.drawable.z0);
            if (!TextUtils.isEmpty(event.getCertificationMsg())) {
                creatorText.setText(event.getCertificationMsg());
            }
        }
    }

    private void initTitleBar() {
        titleText = (TextView) findViewById(R.id.zq);
        titleText.setGravity(Gravity.CENTER);
        titleText.setOnClickListener(scrollToTopListener);

        backIcon = (ImageView) findViewById(R.id.zm);
        backIcon.setImageResource(R.drawable.hc);
        backIcon.setVisibility(View.VISIBLE);
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                onBackPressed();
            }
        });
    }

    /**
     * A key that is absent counts as not enabled. A key mapped to null would throw on unboxing.
     */
    private boolean isOperationEnabled(String operation) {
        return operationMap != null && operationMap.containsKey(operation)
                && operationMap.get(operation).booleanValue();
    }

    /**
     * Not the negation of isOperationEnabled. Both return false when the key is absent.
     */
    private boolean isOperationDisabled(String operation) {
        return operationMap != null && operationMap.containsKey(operation)
                && !operationMap.get(operation).booleanValue();
    }

    /**
     * Registers the music player when any post has music. The state listener rebinds visible rows
     * on each playback change, and onPause removes it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        StatsTracker.enterActivity(this);

        if (!XiamiPlayManager.getInstance().isRegistered() && getFeedAdapter().hasMusic()) {
            XiamiPlayManager.getInstance().register();
        }
        XiamiPlayManager.getInstance().setStateListener(new XiamiPlayManager.PlayStateCallback() {
            @Override
            public void onStateChanged(int state) {
                getFeedAdapter().releaseVisibleHolders();
            }
        });

        getFeedAdapter().releaseVisibleHolders();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.iw;
    }

    /**
     * Creates the adapter on first use and pushes the current event into it on every call, so
     * later calls see an updated event.
     */
    protected FeedAdapter getFeedAdapter() {
        if (feedAdapter == null) {
            feedAdapter = new FeedAdapter(this, "fromEventList");
            feedAdapter.setListView(listView);
        }
        feedAdapter.setEvent(event);
        return feedAdapter;
    }

    /**
     * Reloads the screen for the new intent. event and cachedFeeds are cleared after parseIntent,
     * so the screen waits for the cache or the network for the event.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        hideFooter();
        parseIntent(intent);
        event = null;
        cachedFeeds = null;

        resetFilters();

        if (operationPanel != null) {
            operationPanel.enableActions();
        }
        startLoad();
    }

    /**
     * Clears type and publisher filters and hides the action header, so the reloaded group starts
     * unfiltered.
     */
    private void resetFilters() {
        filterName = null;
        filterType = 0;
        publisherId = null;
        publisherName = null;
        if (actionHeader != null) {
            actionHeader.setVisibility(View.GONE);
        }
    }

    /**
     * Removes the pending prompt callback and closes dialogs before the window goes away.
     * Unregistering the command handlers by class name stops broadcasts from reaching this dead
     * instance.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mainHandler.removeCallbacks(dismissPromptRunnable);
        pendingPrompts.clear();
        if (null != signInfoDialog) {
            signInfoDialog.dismiss();
            signInfoDialog = null;
        }
        if (null != tipPopup) {
            tipPopup.dismiss();
            tipPopup = null;
        }
        // Any failure during cleanup is swallowed so destruction finishes.
        try {
            if (null != commandCenter) {
                commandCenter.clearCategory(getClass().getName());
            }
            AudioPlayView.stopAll();
            ShareListenerRegistry.unregisterFrom(ShareType.Event.getValue());
        } catch (Throwable t) {
        }
    }

    /**
     * The file path reported through onPathReady and handed back to ResultCallback callers.
     */
    @Override
    public String getFilePath() {
        return filePath;
    }

    @Override
    public void onPathReady(String filePath) {
        this.filePath = filePath;
    }

    @Override
    public void loadData() {
        loadPostsFirstPage();
    }

    @Override
    protected void onDataRequested() {
        loadPostsNextPage();
    }

    /**
     * Requests the first page from cursor 0 with the current filters. Both the success and failure
     * paths end with firstPageLoader.onPostExecute.
     */
    private void loadPostsFirstPage() {
        lastRequestTime = System.currentTimeMillis();
        EventIService eventService = ServiceFactory.get(EventIService.class);
        // Filter type 0 is sent as null. The timestamp is sent as a string and kept for next-page
        // requests.
        eventService.getEventPosts(eventId, 0L, getPageSize(), false, String.valueOf(lastRequestTime), publisherId, true, filterType.intValue() == 0 ? null : filterType, new ErrorHandlingRequestHandler<EventPostResultModel>(this) {
            @Override
            protected void handleError(String errorCode, String errorDescription, Throwable throwable) {
                super.handleError(errorCode, errorDescription, throwable);
                Log.e("fatal", ", cause:", throwable);
                firstPageLoader.onPostExecute();
                // Error "21401" empties the list, removes the event from the cache and shows the
                // l6 empty state with no bottom text. The settings and share buttons are also
                // hidden.
                if ("21401".equals(errorCode)) {
                    accessDenied = true;
                    getFeedAdapter().replaceItems(new ArrayList<FeedVO>());
                    if (event != null) {
                        SelrovelCacheHelper.getInstance().clearEvent(event.getId());
                        SelrovelCacheHelper.getInstance().deleteEvent(event);
                    }
                    showEmptyState(R.drawable.a4u, R.string.l6, 0);
                    hideSettingsButton();
                    hideShareButton();
                }
            }

            @Override
            public void handleSuccess(final EventPostResultModel t) {
                final EventPostResult result = ResponseMapper.toEventPostResult(t);
                // The response is converted on the callback's thread and applied on the main
                // thread. The finally block runs onPostExecute even if onSuccess throws.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            firstPageLoader.onSuccess(result);
                        } finally {
                            firstPageLoader.onPostExecute();
                        }
                    }
                });
            }
        });
    }

    /**
     * Requests the page after nextCursor with the same filters and first-page timestamp. On
     * failure only onPostExecute runs, so the list is kept as it was.
     */
    private void loadPostsNextPage() {
        EventIService eventService = ServiceFactory.get(EventIService.class);
        eventService.getEventPosts(eventId, nextCursor, getPageSize(), false, String.valueOf(lastRequestTime), publisherId, true, filterType.intValue() == 0 ? null : filterType, new ErrorHandlingRequestHandler<EventPostResultModel>(this) {
            @Override
            protected void handleError(String errorCode, String errorDescription, Throwable throwable) {
                super.handleError(errorCode, errorDescription, throwable);
                nextPageAction.onPostExecute();
            }

            @Override
            public void handleSuccess(final EventPostResultModel t) {
                final EventPostResult result = ResponseMapper.toEventPostResult(t);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            nextPageAction.onSuccess(result);
                        } finally {
                            nextPageAction.onPostExecute();
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void bindViews() {
    }

    /**
     * Page size for every request. updateEndState treats a shorter page as the last one.
     */
    @Override
    public int getPageSize() {
        return 20;
    }

    /**
     * Also true when the page lacks the event. For next-page results this marks the list as ended
     * even though posts may be present.
     */
    boolean isEventMissing(EventPostResult result) {
        return result == null || result.getEventVO() == null
                || result.getResultCursorList() == null || result.getResultCursorList().getValues() == null;
    }

    /**
     * Checks only the post list, ignoring whether the event came with it.
     */
    boolean isPostsMissing(EventPostResult result) {
        return result == null || result.getResultCursorList() == null || result.getResultCursorList().getValues() == null;
    }

    /**
     * Ignores double taps, a finishing activity, the empty-state adapter and null rows. Offline
     * posts are not opened. Other posts open the detail screen with request code 1, whose result
     * applyPostResult copies back.
     */
    @Override
    protected void onItemClick2(AdapterView adapterView, View view, int position) {
        if (DoubleClickChecker.isDoubleClick() || isFinishing()) {
            return;
        }
        if (adapterView.getAdapter() == emptyState) {
            return;
        }
        FeedVO feedVo = (FeedVO) adapterView.getItemAtPosition(position);
        if (feedVo == null) {
            return;
        }
        boolean offlineFeed = FeedOfflineHelper.isOffline(feedVo);
        if (!offlineFeed) {
            EventDetailActivity.startForResult(this, feedVo, 1);
            StatsTracker.clickButtonWithArgs("event_post_detail", new String[]{"post_id=" + feedVo.getId()});
        }
    }

    /**
     * Registers broadcast handlers under this class's name so onDestroy can clear them together.
     * Most handlers edit the adapter's list in place, notify it and save it in the background.
     */
    private void registerCommandHandlers() {
        commandCenter = CommandCenter.getInstance();
        // Pins a post. When the number of pinned posts reaches the event's limit, the last pinned
        // one is unpinned and moved to where its creation time places it among unpinned posts.
        commandCenter.registerHandler("event_set_top", new CommandHandlerBase(EventPostListActivity.class.getName()) {
            @Override
            public void execute(Map<String, Object> parameters, Bundle responseBundle) {
                String feedId = (String) parameters.get("feedId");
                if (TextUtils.isEmpty(feedId)) {
                    return;
                }
                int position = findPostPosition(feedId);
                if (position == -1) {
                    return;
                }
                List<FeedVO> feedList = feedAdapter.getItems();
                // Counts only the leading run of pinned posts. A pinned post after an unpinned one
                // is not counted.
                int topCount = countTopPosts(feedList);
                int returnIndex = 0;
                FeedVO cancelTopFeedVO = null;
                boolean hasNeedCancelTop;
                // With no pinned posts nothing is unpinned. With a limit of 2 and two pinned
                // posts, the second is unpinned.
                if (topCount != 0 && topCount >= event.getMaxTopPostNumber()) {
                    hasNeedCancelTop = true;
                } else {
                    hasNeedCancelTop = false;
                }
                // The return slot is computed before any move. For example, with a limit of 2,
                // list [A*, B*, C100, D90, E80] and B created at 85, it passes A, B, C and D, so
                // the slot is 4.
                if (hasNeedCancelTop) {
                    cancelTopFeedVO = feedList.get(topCount - 1);
                    cancelTopFeedVO.setPostTypes("");
                    cancelTopFeedVO.setTop(false);
                    returnIndex = findInsertIndex(feedList, cancelTopFeedVO, (int) event.getMaxTopPostNumber());
                }
                FeedVO setTopFeedVO = feedList.get(position);
                setTopFeedVO.setPostTypes("top");
                setTopFeedVO.setTop(true);
                // Moving the post to the front shifts every item before its old position one step
                // to the right.
                feedList.remove(position);
                feedList.add(0, setTopFeedVO);
                // Continuing the example with D at position 3: the list is [D, A, B, C, E], slot 4
                // is not ≤ 3, so B goes in at 4. A slot at or before the old position gets +1 to
                // make up for the shift.
                if (cancelTopFeedVO != null && hasNeedCancelTop) {
                    if (returnIndex >= feedList.size()) {
                        feedList.add(cancelTopFeedVO);
                    } else if (returnIndex <= position) {
                        if (returnIndex + 1 >= feedList.size()) {
                            feedList.add(cancelTopFeedVO);
                        } else {
                            feedList.add(returnIndex + 1, cancelTopFeedVO);
                        }
                    } else {
                        feedList.add(returnIndex, cancelTopFeedVO);
                    }
                    // The unpinned post's old entry was at topCount - 1 and now sits at topCount
                    // after the front insert. Removing it gives [D, A, C, B, E] in the example.
                    feedList.remove(topCount);
                }
                feedAdapter.notifyDataSetChanged();
                saveFeedsAsync(feedAdapter.getItems());
            }
        });
        commandCenter.registerHandler("event_detail_comment_apply_success", new CommandHandlerBase(EventPostListActivity.class.getName()) {
            @Override
            public void execute(Map<String, Object> parameters, Bundle responseBundle) {
                refresh();
            }
        });
        // Shows only one publisher's posts. The publisher bar is hidden until the filtered page
        // arrives, and the type filter is taken from the shared counter.
        commandCenter.registerHandler("event_show_publisher_posts", new CommandHandlerBase(EventPostListActivity.class.getName()) {
            @Override
            public void execute(Map<String, Object> parameters, Bundle responseBundle) {
                publisherId = (String) parameters.get("publishId");
                publisherName = (String) parameters.get("publisherName");

                progressDialog = ProgressDialog.show(EventPostListActivity.this, getResources().getString(R.string.a5p), getResources().getString(R.string.ka), true, true, null);
                progressDialog.setCanceledOnTouchOutside(false);

                publisherBarActive = false;
                filterType = GlobalCounter.count;
                refresh();
            }
        });
        // Unpins a post and moves it to its place by creation time after the other pinned posts.
        // Bad ids and out-of-range positions are ignored.
        commandCenter.registerHandler("cancel_event_set_top", new CommandHandlerBase(EventPostListActivity.class.getName()) {
            @Override
            public void execute(Map<String, Object> parameters, Bundle responseBundle) {
                String feedId = (String) parameters.get("feedId");
                if (TextUtils.isEmpty(feedId)) {
                    return;
                }
                int position = findPostPosition(feedId);
                List<FeedVO> feedList = feedAdapter.getItems();
                if (feedList == null || position < 0 || position >= feedList.size()) {
                    return;
                }
                int topCount = countTopPosts(feedList);
                FeedVO cancelTopFeedVO = feedList.get(position);
                cancelTopFeedVO.setPostTypes("");
                cancelTopFeedVO.setTop(false);
                // Example: [A*, B*, C100, D90, E80], unpin A created at 95. topCount is 2, the
                // slot is 3, the insert gives [A, B, C, A, D, E], and removing position 0 leaves
                // [B, C, A, D, E]. The insert lands after the old position, so removing that
                // position still takes the old entry.
                int returnIndex = findInsertIndex(feedList, cancelTopFeedVO, topCount);
                feedList.add(returnIndex, cancelTopFeedVO);
                feedList.remove(position);
                feedAdapter.notifyDataSetChanged();
                saveFeedsAsync(feedAdapter.getItems());
            }
        });
        // Inserts a post that is about to be sent locally, just after the leading pinned posts,
        // then scrolls to it.
        commandCenter.registerHandler("sendTask:onTaskSendPrepare", new CommandHandlerBase(EventPostListActivity.class.getName()) {
            @Override
            public void execute(Map<String, Object> parameters, Bundle responseBundle) {
                TaskCategory category = (TaskCategory) parameters.get("category");
                if (category != TaskCategory.POST) {
                    return;
                }
                FeedVO result = (FeedVO) parameters.get("result");
                if (result == null) {
                    return;
                }

                // With no posts and the empty-state adapter showing, the feed adapter is brought
                // back first so the new post can appear.
                if (feedAdapter.getItems().size() <= 0 && listView.getAdapter() instanceof HeaderViewListAdapter && !(((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter() instanceof FeedAdapter)) {
                    showFeedAdapter();
                }
                List<FeedVO> datas = feedAdapter.getItems();
                // For example, two pinned posts give topC 2. The new post goes in at index 2, and
                // the selection adds the header count to reach that row.
                int topC = 0;
                for (FeedVO data : datas) {
                    if (!data.isTop()) {
                        break;
                    }
                    topC++;
                }
                feedAdapter.getItems().add(topC, result);
                feedAdapter.notifyDataSetChanged();
                finishLoad();
                listView.setSelection(listView.getHeaderViewsCount() + topC);
            }
        });
        // Marks a post as essence in place and saves. Posts not in the list are left to the
        // adapter.
        commandCenter.registerHandler("event_set_essence", new CommandHandlerBase(EventPostListActivity.class.getName()) {
            @Override
            public void execute(Map<String, Object> parameters, Bundle responseBundle) {
                String mFeedId = (String) parameters.get("feedId");
                if (TextUtils.isEmpty(mFeedId)) {
                    return;
                }
                feedAdapter.updateEssence(mFeedId, true);
                saveFeedsAsync(feedAdapter.getItems());
            }
        });
        // Unmarks essence. While filter 1 is active the post also leaves the list, and an emptied
        // list shows the empty state naming filterNames[1].
        commandCenter.registerHandler("cancel_event_set_essence", new CommandHandlerBase(EventPostListActivity.class.getName()) {
            @Override
            public void execute(Map<String, Object> parameters, Bundle responseBundle) {
                String mFeedId = (String) parameters.get("feedId");
                if (TextUtils.isEmpty(mFeedId)) {
                    return;
                }
                feedAdapter.updateEssence(mFeedId, false);

                // The removal is not followed by a notify here. The list view learns of it through
                // the empty state or a later redraw.
                if (filterType.intValue() == 1) {
                    int position = findPostPosition(mFeedId);
                    if (position != -1) {
                        feedAdapter.getItems().remove(position);
                        if (feedAdapter.getItems().size() == 0) {
                            String desc = getResources().getString(R.string.l0) + filterNames[1];
                            showEmptyState(R.drawable.a4u, desc, "");
                        }
                    }
                }
                saveFeedsAsync(feedAdapter.getItems());
            }
        });
        commandCenter.registerHandler("sendTask:onTaskSendSuccess", new CommandHandlerBase(EventPostListActivity.class.getName()) {
            @Override
            public void execute(Map<String, Object> parameters, Bundle responseBundle) {
                handleSendSuccess(parameters);
            }
        });
        commandCenter.registerHandler("sendTask:onTaskSendFailedForResubmit", new CommandHandlerBase(EventPostListActivity.class.getName()) {
            @Override
            public void execute(Map<String, Object> parameters, Bundle responseBundle) {
                handleResubmit(parameters);
            }
        });
        commandCenter.registerHandler("sendTask:onTaskSendFailed", new CommandHandlerBase(EventPostListActivity.class.getName()) {
            @Override
            public void execute(Map<String, Object> parameters, Bundle responseBundle) {
                handleSendFailed(parameters);
            }
        });
        // Removes a deleted post from the offline cache and, when listed, from the adapter. It
        // lowers the post count, redraws the hot count and saves both the event and the list.
        commandCenter.registerHandler("delete_post", new CommandHandlerBase(EventPostListActivity.class.getName()) {
            @Override
            public void execute(Map<String, Object> parameters, Bundle responseBundle) {
                if (parameters.get("postId") == null) {
                    return;
                }
                String postId = (String) parameters.get("postId");
                offlineFeedCache.removeFeed(postId);
                int position = findPostPosition(postId);
                if (position != -1) {
                    event.setPostCount(event.getPostCount() - 1L);
                    bindHotCount();
                    saveEventAsync(event);
                    feedAdapter.getItems().remove(position);
                    feedAdapter.notifyDataSetChanged();
                    saveFeedsAsync(feedAdapter.getItems());
                }
                finishLoad();
            }
        });
        // Removes every post by one member from a copy of the list, then swaps in the copy. The
        // member count always drops by one. The post count drops by the number removed.
        commandCenter.registerHandler("delete_member_post", new CommandHandlerBase(EventPostListActivity.class.getName()) {
            @Override
            public void execute(Map<String, Object> parameters, Bundle responseBundle) {
                if (parameters.get("userId") == null) {
                    return;
                }
                String userId = (String) parameters.get("userId");
                List<FeedVO> feedVOList = new ArrayList<FeedVO>();
                feedVOList.addAll(feedAdapter.getItems());
                Iterator<FeedVO> feedVOIterator = feedVOList.iterator();
                int count = 0;
                while (feedVOIterator.hasNext()) {
                    FeedVO temp = feedVOIterator.next();
                    // Every post is expected to have a publisher, since its id is read without a
                    // null check.
                    if (userId.equals(temp.getPublisher().getId())) {
                        feedVOIterator.remove();
                        count++;
                    }
                }
                // The member count changes even when that member had no posts in the loaded list.
                event.setTotalMemberCount(event.getTotalMemberCount() - 1);
                setMemberCount(event.getTotalMemberCount());
                if (count > 0) {
                    event.setPostCount(event.getPostCount() - count);
                    bindHotCount();
                    feedAdapter.setItems(feedVOList);
                    feedAdapter.notifyDataSetChanged();
                    saveFeedsAsync(feedAdapter.getItems());
                }
                saveEventAsync(event);
                finishLoad();
            }
        });
        // Renames only when the broadcast names this event. The custom title text view is not
        // updated here.
        commandCenter.registerHandler("event_title_modified", new CommandHandlerBase(EventPostListActivity.class.getName()) {
            @Override
            public void execute(Map<String, Object> parameters, Bundle responseBundle) {
                if (parameters.get("eventId") == null) {
                    return;
                }
                String eventIdTmp = (String) parameters.get("eventId");
                if (eventId.equals(eventIdTmp)) {
                    event.setTitle((String) parameters.get("newTitle"));
                    setTitle(event.getTitle());
                }
            }
        });
        // Stores the new nickname and nickname switch on the matching event. Nothing is redrawn.
        commandCenter.registerHandler("event_nickname_modified", new CommandHandlerBase(EventPostListActivity.class.getName()) {
            @Override
            public void execute(Map<String, Object> parameters, Bundle responseBundle) {
                if (parameters.get("eventId") == null) {
                    return;
                }
                String eventIdTmp = (String) parameters.get("eventId");
                if (eventId.equals(eventIdTmp)) {
                    event.setNewNick((String) parameters.get("newNickname"));
                    event.setNickSwitch((Integer) parameters.get("newNickSwitch"));
                }
            }
        });

        // Copies counts, comments, emotions and vote fields from an updated post onto the listed
        // one without replacing the object. Unlike other handlers, it does not save the list.
        commandCenter.registerHandler("update_feed_item", new CommandHandlerBase(EventPostListActivity.class.getName()) {
            @Override
            public void execute(Map<String, Object> parameters, Bundle responseBundle) {
                if (parameters.get("feedVO") == null) {
                    return;
                }
                FeedVO mFeedVO = (FeedVO) parameters.get("feedVO");
                if (mFeedVO == null) {
                    return;
                }
                int position = feedAdapter.indexOfFeed(mFeedVO.getId());
                if (position != -1) {
                    List<FeedVO> list = feedAdapter.getItems();
                    FeedVO feedVO = list.get(position);
                    feedVO.setCommentCount(mFeedVO.getCommentCount());
                    feedVO.setEmotionCount(mFeedVO.getEmotionCount());
                    feedVO.setEmotions(mFeedVO.getEmotions());
                    feedVO.setComments(mFeedVO.getComments());
                    feedVO.setTopCount(mFeedVO.getTopCount());
                    feedVO.setTreadCount(mFeedVO.getTreadCount());
                    feedVO.setVotePost(mFeedVO.isVotePost());
                    feedVO.setVoteStatus(mFeedVO.getVoteStatus());
                    feedVO.setBizType(mFeedVO.getBizType());
                    feedAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Switches the background to colour b and brings the feed adapter back in place of the empty
     * state.
     */
    private void showFeedAdapter() {
        setListBackground(R.color.b);
        setAdapterSafely(getFeedAdapter());
    }

    /**
     * After a post is sent, drops its offline copy and hides its failure tip. It swaps the local
     * post for the server's when one is returned, or clears offline flags on the local one. The
     * post count then goes up by one.
     */
    private void handleSendSuccess(Map<String, Object> parameters) {
        TaskCategory category = (TaskCategory) parameters.get("category");
        if (category != TaskCategory.POST) {
            return;
        }
        // The id is built by string concatenation, so a missing id becomes "null" and matches
        // nothing.
        String oldId = "" + parameters.get("id");
        if (offlineFeedCache != null) {
            offlineFeedCache.removeFeed(oldId);
        }
        // Failure tips are tagged "feedFailDesc" plus the post id, so the tip is found in the list
        // without an adapter lookup.
        View view = listView.findViewWithTag("feedFailDesc" + oldId);
        if (view != null) {
            view.setVisibility(View.GONE);
        }

        FeedVO result = (FeedVO) parameters.get("result");
        if (result != null) {
            result.setPostTypes("");
            result.setTop(false);
            refreshFeedItem(this, listView, feedAdapter, result, oldId);
        } else {
            FeedVO feed = feedAdapter.findFeedById(oldId);
            if (feed != null) {
                feed.setPostTypes("");
                feed.setTop(false);
                FeedOfflineHelper.clearOfflineState(feed);
            }
        }
        // Saved on the calling thread here, unlike saveEventAsync.
        if (event != null) {
            event.setPostCount(event.getPostCount() + 1L);
            bindHotCount();
            SelrovelCacheHelper.getInstance().saveEvent(event);
        }
    }

    /**
     * Replaces the post in the adapter, then rebinds only the visible row whose holder position
     * equals the post's old index. Rows off screen are left for normal rebinding.
     */
    public void refreshFeedItem(Activity activity, ListView listView, FeedAdapter adapter, FeedVO result, String oldId) {
        if (result == null) {
            return;
        }
        // The index is taken before the replacement so it still refers to the old post's slot.
        int position = adapter.indexOfFeed(oldId);
        adapter.replaceFeed(oldId, result, false, true);

        int first = listView.getFirstVisiblePosition();
        int last = listView.getLastVisiblePosition();
        // The loop walks every visible child, for example 6 children when positions 10 to 15 are
        // shown, and skips children without a FeedStreamItem tag.
        int count = last - first;
        for (int i = 0; i <= count; i++) {
            View view = listView.getChildAt(i);
            if (view == null) {
                continue;
            }
            Object tag = view.getTag();
            if (tag == null || !(tag instanceof FeedStreamItem)) {
                continue;
            }
            FeedStreamItem eventPostViewHolder = (FeedStreamItem) tag;
            if (position == eventPostViewHolder.getPosition()) {
                eventPostViewHolder.bindFeed(activity, result);
                break;
            }
        }
    }

    /**
     * Marks a post as failed and shows its failure tip. For error "21429", with an event id and
     * message present, the message is shown and the local task is deleted. A delete_post broadcast
     * then removes the post from every list.
     */
    private void handleSendFailed(Map<String, Object> parameters) {
        TaskCategory category = (TaskCategory) parameters.get("category");
        if (category != TaskCategory.POST) {
            return;
        }
        String oldId = "" + parameters.get("id");
        feedAdapter.showSendFailTip(this, listView, oldId);
        FeedVO feedVo = feedAdapter.findFeedById(oldId);
        if (oldId != null) {
            FeedOfflineHelper.setSendFailed(true, feedVo);
        }

        String eventId = (String) parameters.get("eventId");
        String errorCode = (String) parameters.get("errorCode");
        String errorMsg = (String) parameters.get("errorMsg");
        // All three fields must be present and the code must be "21429", or only the failure tip
        // and flag are applied.
        if (!TextUtils.isEmpty(eventId) && !TextUtils.isEmpty(errorCode) && !TextUtils.isEmpty(errorMsg) && "21429".equals(errorCode)) {
            Toast.makeText(this, errorMsg, Toast.LENGTH_LONG).show();
            String dataId = oldId;
            if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(dataId)) {
                OfflineTaskManager.deleteTask(this, userId, TaskCategory.POST.name(), dataId);
                MessageSender.send(MainHandler.getInstance(), new CommandRequest("delete_post",
                        MapTool.create().put("postId", oldId).value()));
                FeedDao.updateCommentCount(this, UserSession.getInstance().getUid(), oldId);
            }
        }
    }

    /**
     * When a failed post is resubmitted, its old row is removed so the new attempt can add a fresh
     * one.
     */
    private void handleResubmit(Map<String, Object> parameters) {
        TaskCategory category = (TaskCategory) parameters.get("category");
        if (category != TaskCategory.POST) {
            return;
        }
        String oldId = (String) parameters.get("id");
        int postion = feedAdapter.indexOfFeed(oldId);
        if (postion != -1 && feedAdapter.getItems() != null) {
            feedAdapter.getItems().remove(postion);
            feedAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Writes the event to the cache on the background pool.
     */
    void saveEventAsync(final EventVO eventVO) {
        ThreadPools.getAsyncPool().execute(new Runnable() {
            @Override
            public void run() {
                SelrovelCacheHelper.getInstance().saveEvent(eventVO);
            }
        });
    }

    /**
     * Reuses or loads the cached post list and replaces its values with the given list. The write
     * to the cache happens only while no type filter is active, so a filtered subset does not
     * replace the event's stored posts.
     */
    private void saveFeedsAsync(final List<FeedVO> feedList) {
        ThreadPools.getAsyncPool().execute(new Runnable() {
            @Override
            public void run() {
                if (cachedFeeds == null) {
                    cachedFeeds = SelrovelCacheHelper.getInstance().getEventPosts(eventId);
                }
                if (cachedFeeds != null) {
                    cachedFeeds.setValues(feedList);
                    // filterType is read on the pool thread, so a filter change made just before
                    // may decide whether this write happens.
                    if (filterType.intValue() == 0) {
                        SelrovelCacheHelper.getInstance().saveEventPosts(eventId, cachedFeeds);
                    }
                }
            }
        });
    }

    /**
     * Shows the event's hot value through format string li, passed as a Float.
     */
    private void bindHotCount() {
        hotText.setText(getString(R.string.li, Float.valueOf(event.getHot())));
    }

    /**
     * Routes child results by request code. 1 is post detail, 108 camera, 109 gallery, 273 video,
     * 2001 the image filter screen, 10030 post limits, 10034 comment count and 10035 group
     * settings.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1: {
                if (resultCode == Activity.RESULT_OK) {
                    applyPostResult(data);
                }
                break;
            }
            // The camera result carries no uri, so the one kept in imageUri, restored after
            // recreation if needed, is sent to the filter screen.
            case 108: {
                if (resultCode == Activity.RESULT_OK) {
                    SelrovelImageFilterAndVoiceActivity.launch(this, imageUri, 2001);
                }
                break;
            }
            case 109: {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    Uri uri = data.getData();
                    SelrovelImageFilterAndVoiceActivity.launch(this, uri, 2001);
                }
                break;
            }
            // A successful video result opens the feed editor and returns early. Any other outcome
            // releases the transcode service.
            case 273: {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    String videoPath = data.getStringExtra("video");
                    String thumbPath = data.getStringExtra("thumb");
                    int duration = data.getIntExtra("duration", 0);
                    boolean isVideoGuide = data.getBooleanExtra("isVideoGuide", false);
                    CreateFeedActivity.startVideoFeed(this, event, videoPath, thumbPath, duration, isVideoGuide);
                    break;
                }
                TranscodeServiceManager.getInstance().releaseService(this);
                break;
            }
            case 2001: {
                if (resultCode == Activity.RESULT_OK) {
                    sendRecordedPost(data);
                }
                break;
            }
            // Creates the settings object when missing before recording the post-limit flag. event
            // must be loaded for this result.
            case 10030: {
                if (resultCode == Activity.RESULT_OK) {
                    if (event.getEventSettings() == null) {
                        event.setEventSettings(new EventSettingsVO());
                    }
                    event.getEventSettings().setPostLimited(data.getBooleanExtra("isPostLimited", false));
                }
                break;
            }
            // Updates a post's comment count only for a known post and a positive count. The list
            // is not saved.
            case 10034: {
                if (resultCode == Activity.RESULT_OK) {
                    String postId = data.getStringExtra("postId");
                    int newCommentCount = data.getIntExtra("newCommentCount", 0);
                    if (postId != null && newCommentCount > 0) {
                        int position = feedAdapter.indexOfFeed(postId);
                        if (position != -1) {
                            List<FeedVO> list = feedAdapter.getItems();
                            FeedVO feedVO = list.get(position);
                            feedVO.setCommentCount(newCommentCount);
                            feedAdapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            }
            // Replaces the event when the settings screen returns one. "doDeleteEvent" leaves the
            // screen through the history replay. Otherwise the menu state is kept and the header
            // is redrawn.
            case 10035: {
                if (resultCode == Activity.RESULT_OK) {
                    if (settingsIcon != null) {
                        settingsIcon.setEnabled(true);
                    }
                    String action = data.getStringExtra("action");
                    EventVO event = (EventVO) data.getSerializableExtra("event");
                    if (event != null) {
                        this.event = event;
                    }

                    // Leaving happens here, so no redraw follows a deleted group.
                    if ("doDeleteEvent".equals(action)) {
                        onBackPressed();
                        break;
                    }

                    if (postMenuManager != null) {
                        showMenu = postMenuManager.isExpanded();
                    }

                    if (event != null) {
                        setTitle(event.getTitle());
                    }
                    refreshEventInfo();
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Copies comment and emotion data from the detail screen's post onto the listed one and saves
     * the list. Posts not in the list are ignored.
     */
    private void applyPostResult(Intent data) {
        FeedVO postVO = (FeedVO) data.getSerializableExtra("postVO");
        if (postVO != null) {
            int position = feedAdapter.indexOfFeed(postVO.getId());
            if (position != -1) {
                List<FeedVO> list = feedAdapter.getItems();
                FeedVO feedVO = list.get(position);
                feedVO.setCommentCount(postVO.getCommentCount());
                feedVO.setEmotionCount(postVO.getEmotionCount());
                feedVO.setEmotions(postVO.getEmotions());
                feedVO.setComments(postVO.getComments());
                feedAdapter.notifyDataSetChanged();
                saveFeedsAsync(feedAdapter.getItems());
            }
        }
    }

    /**
     * Queues a post job with the recorded image, optional voice file and duration. Nothing is
     * queued without a file path.
     */
    public void sendRecordedPost(Intent data) {
        String filePath = data.getStringExtra("filePath");
        if (filePath != null) {
            File voiceFile = (File) data.getSerializableExtra("audioFile");
            int duration = data.getIntExtra("duration", 0);
            EventPostJob job = new EventPostJob(PostUtils.getUserId(this), event, "", "", new File[]{new File(filePath)}, voiceFile, duration, null);
            SendJobService.saveJob(this, job);
        }
    }

    /**
     * Handles the three side-menu buttons. Members opens with request code 10004 and settings with
     * 10035. Search needs a loaded event.
     */
    private View.OnClickListener menuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();

            switch (id) {
                case R.id.yx: // 群成员
                    EventMemberActivity.start(EventPostListActivity.this, 10004, event);
                    break;
                case R.id.yy: // 群设置
                    EventSettingsActivity.start(EventPostListActivity.this, event, 10035);
                    break;
                case R.id.yz: // 过滤查询
                    if (event != null) {
                        SearchPostsInEventsFlowActivity.launch(EventPostListActivity.this, event.getId(), event.getTitle());
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Pixel sizes cached on the first bulletin layout. -1 means not measured yet.
     */
    private int horizontalPadding = -1;
    private int screenWidth = -1;

    /**
     * Shows the bulletin with its coloured prefix. A changed text is stored and forces the
     * bulletin open. An empty or collapsed bulletin is hidden.
     */
    private void applyBulletin(String bulletin) {
        if (bulletin == null) {
            bulletin = "";
        }
        bulletin = bulletin.trim();

        // The last bulletin seen is stored per user and event, so the user's collapse choice lasts
        // only until the text changes.
        String bulletinCache = PreferenceUtils.getInstance().getStringWithDefault("bulletin" + userId + eventId, "");
        if (!bulletinCache.equals(bulletin)) {
            PreferenceUtils.getInstance().put("bulletin" + userId + eventId, (Object) bulletin);

            PreferenceUtils.getInstance().put("descIsClose" + userId + eventId, Boolean.valueOf(false));
            descCollapsed = false;
        }
        if (TextUtils.isEmpty(bulletin) || descCollapsed) {
            bulletinLayout.setVisibility(View.GONE);
            findViewById(R.id.zi).setVisibility(View.GONE);
            return;
        }
        // Measured once. For example, a 16 dp padding at density 3 is 48 px, so a 1080 px screen
        // leaves 1032 px for text.
        if (horizontalPadding <= 0) {
            horizontalPadding = DisplayUtils.dipToPx(this, 16.0F);
            screenWidth = DisplayUtils.getScreenWidth((Context) this);
        }
        int textSpace = screenWidth - horizontalPadding;
        int visible = View.VISIBLE;
        SpannableString ss = buildBulletinText(bulletin);
        // With no text space the area stays VISIBLE. A measuring failure is printed and also
        // leaves it VISIBLE.
        if (textSpace > 0) {
            try {
                TextPaint textPaint = bulletinText.getPaint();
                int rIndex = bulletin.indexOf('\n');
                float textWidth;
                // a line break always needs the expanded layout
                if (rIndex >= 0) {
                    textWidth = screenWidth * 2;
                } else {
                    textWidth = textPaint.measureText(ss.toString());
                }

                // When the tagged text fits in textSpace, the area becomes INVISIBLE rather than
                // VISIBLE, keeping its space but not drawing it. Text with a line break is treated
                // as twice the screen width and stays VISIBLE.
                if (textWidth <= textSpace) {
                    visible = View.INVISIBLE;
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
        bulletinLayout.setVisibility(visible);
        findViewById(R.id.zi).setVisibility(visible);

        bulletinText.setText(ss);
    }

    /**
     * Keeps the camera output uri so the result for the same request can pass it on.
     */
    public void openCamera(int requestCode) {
        imageUri = ImagePickerUtils.captureImage(this, requestCode);
    }

    /**
     * The fourth list header. It stays hidden, and its "more" icon clears the publisher filter.
     */
    InflatingLayout actionHeader;
    private InflatingLayout createFeedHeader;
    private View.OnClickListener createPostClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            CreateFeedActivity.startFeedWithEvent(EventPostListActivity.this, event);
            StatsTracker.clickButton("event_pictext_post_click");
        }
    };

    /**
     * While a type or publisher filter is active, the publisher bar shows once the list scrolls
     * past the headers and the filtered page has arrived. Otherwise it is hidden.
     */
    @Override
    protected void onListScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (filterType.intValue() > 0 || !TextUtils.isEmpty(publisherName)) {
            // With the four headers from onListViewCreated, the count minus 2 is 2, so the bar
            // shows once item 3 or later is the first visible row.
            if (firstVisibleItem > listView.getHeaderViewsCount() - 2 && publisherBarActive) {
                TextView publisherTV = (TextView) publisherBar.findViewById(R.id.zz);
                publisherTV.setText(buildPublisherTitle());
                publisherBar.setVisibility(View.VISIBLE);
            } else {
                publisherBar.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Builds the bar title from strings mx and my around a quoted name. An empty filter name
     * defaults to the first filter, and that default is stored back into filterName.
     */
    final String buildPublisherTitle() {
        String title;
        if (!TextUtils.isEmpty(publisherName)) {
            // When the publisher is the current user, string rr replaces the publisher's name.
            if (UserSession.getInstance().getUid().equals(publisherId)) {
                title = getResources().getString(R.string.mx)
                        + "\""
                        + getResources().getString(R.string.rr)
                        + getResources().getString(R.string.my)
                        + "\"";
            } else {
                title = getResources().getString(R.string.mx)
                        + "\""
                        + publisherName + "\""
                        + getResources().getString(R.string.my);
            }
        } else {
            if (TextUtils.isEmpty(filterName)) {
                filterName = filterNames[0];
            }
            title = getResources().getString(R.string.mx)
                    + "\""
                    + filterName + "\"";
        }
        return title;
    }

    /**
     * Stops audio unless onFinished(false) asked to keep it, then re-arms the stop for the next
     * pause. The music player is destroyed only when it is not playing.
     */
    @Override
    protected void onPause() {
        super.onPause();
        StatsTracker.leaveActivityWithArgs(this, "event_id=" + eventId);
        if (stopAudioOnPause) {
            AudioPlayView.stopAll();
        }
        stopAudioOnPause = true;
        XiamiPlayManager.getInstance().setStateListener((XiamiPlayManager.PlayStateCallback) null);
        if (!XiamiPlayManager.getInstance().isPlaying()) {
            XiamiPlayManager.getInstance().destroy2();
        }
    }

    /**
     * Updates the event's own sign status object, so the event sees the change at once. A new
     * status is used only when there is no event. The result's counters and scores are copied and
     * the status is marked signed in.
     */
    private MemberSignStatus buildSignStatus(MemberSignResultVO resultVO) {
        MemberSignStatus status;
        if (event != null) {
            status = event.getMemberSignStatus();
        } else {
            status = new MemberSignStatus();
        }
        status.setContinuedSignInCounter(resultVO.getContinuedSignInCounter());
        status.setSignedIn(true);
        status.setLevel(resultVO.getLevel());
        status.setLevelScore(resultVO.getLevelScore());
        status.setScore(resultVO.getScore());
        status.setSignedInCounter(resultVO.getSignedInCounter());
        status.setLevelScore(resultVO.getLevelScore());
        return status;
    }

    /**
     * Shows a popup above the anchor with red highlighting from the text's markup. The transparent
     * background makes outside taps close it.
     */
    private void showScoreTip(View anchorView, String vitality) {
        if (null == anchorView) {
            return;
        }
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.gc, null);
        ((TextView) layout.findViewById(R.id.z2)).setText(RedTextHighlighter.highlightRed(vitality));
        tipPopup = new PopupWindow(layout, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        tipPopup.setFocusable(true);
        tipPopup.setOutsideTouchable(true);
        tipPopup.setBackgroundDrawable(new BitmapDrawable()); // 点击外部popueWIndow消失

        int[] location = new int[2];

        anchorView.getLocationOnScreen(location);

        // Centres a popup of width co over the anchor. With the anchor at x 100, width 200 and co
        // 120, x is 100 + 40 = 140.
        int orx = location[0] + (anchorView.getWidth() - getResources().getDimensionPixelSize(R.dimen.co)) / 2; //将提示框定位到控件的中心
        // Lifts the popup by two thirds of height cn. With the anchor at y 500 and cn 90, y is
        // 440.
        int ory = location[1] - getResources().getDimensionPixelSize(R.dimen.cn) * 2 / 3;//将提示框固定在控件上方2/3处
        tipPopup.showAtLocation(anchorView, Gravity.NO_GRAVITY, orx, ory);
    }

    /**
     * Requests the event and first page together, with the same filters as loadPostsFirstPage, and
     * sends the answer to a new EventAndPostsAction.
     */
    protected void loadEventAndPostList() {
        lastRequestTime = System.currentTimeMillis();
        Selrovel.getEventService().getEventAndPostList(eventId, 0L, getPageSize(), false, lastRequestTime, publisherId, true, filterType.intValue() == 0 ? null : filterType, new EventAndPostsAction(this, this));
    }

    /**
     * Reloads after joining and raises the stored favourite count by one unless the event's tag is
     * "3". It then broadcasts "event_invite_pass" with the id and tag.
     */
    private void onJoinSucceeded() {
        refresh();
        if (!"3".equals(event.getTag())) {
            PreferenceUtils.getInstance().put(EventTabActivity.getFavoriteCountKey(),
                    Long.valueOf(PreferenceUtils.getInstance().getLong(EventTabActivity.getFavoriteCountKey(), 0L) + 1L));
        }
        MessageSender.send(MainHandler.getInstance(), new CommandRequest("event_invite_pass",
                MapTool.create().put("eventId", eventId).put("tag", event.getTag()).value()));
    }

    /**
     * Fills the layout's own empty-state views from resource ids. A 0 id hides that part. Views ma
     * and h0 are hidden the first time.
     */
    void showEmptyState(int iconResid, int tipTopResid, int tipBottomResid) {
        if (emptyIcon == null) {
            emptyIcon = (ImageView) findViewById(R.id.yb);
            emptyTopText = (TextView) findViewById(R.id.yc);
            emptyBottomText = (TextView) findViewById(R.id.yd);
            findViewById(R.id.ma).setVisibility(View.GONE);
            findViewById(R.id.h0).setVisibility(View.GONE);
        }
        if (iconResid == 0) {
            emptyIcon.setVisibility(View.GONE);
        } else {
            emptyIcon.setVisibility(View.VISIBLE);
            emptyIcon.setImageResource(iconResid);
        }
        if (tipTopResid == 0) {
            emptyTopText.setVisibility(View.GONE);
        } else {
            emptyTopText.setVisibility(View.VISIBLE);
            emptyTopText.setText(tipTopResid);
        }
        if (tipBottomResid == 0) {
            emptyBottomText.setVisibility(View.GONE);
        } else {
            emptyBottomText.setVisibility(View.VISIBLE);
            emptyBottomText.setText(tipBottomResid);
        }
        footerText.setVisibility(View.VISIBLE);
    }

    /**
     * The share dialog is built once and reused. Each share logs the target's tag with this event
     * id. Share info is rebuilt from the current event every time.
     */
    private void showShareDialog() {
        if (shareDialog == null) {
            shareDialog = new ShareDialog(this);
            shareDialog.setShareUnits(shareDialog.getDefaultShareUnits());
            shareDialog.setShareListener(new ShareDialog.ShareListener() {
                @Override
                public void onShare(ShareUnit shareUnit) {
                    StatsTracker.clickButtonWithArgs("event_share",
                            new String[]{"share_to=" + shareUnit.getShareUnitInfo().getTrackingTag(), "share_type=event",
                                    "object_id=" + eventId});
                }
            });
        }
        shareDialog.show(ShareInfoUtils.buildEventShareInfo(event));
    }

    /**
     * A queued prompt. In the sign-in handler, type 2 carries both sign and upgrade text and type
     * 1 only sign text.
     */
    class PromptItem {
        public int type;
        public String signPrompt;
        public String upgradePrompt;
    }

    /**
     * Closes any open sign dialog and score tip. If prompts are waiting, it shows the next one and
     * schedules itself again, so each prompt stays for 1.5 seconds.
     */
    private Runnable dismissPromptRunnable = new Runnable() {
        @Override
        public void run() {
            if (null != signInfoDialog) {
                signInfoDialog.dismiss();
                signInfoDialog = null;
            }
            if (null != tipPopup) {
                tipPopup.dismiss();
                tipPopup = null;
            }
            if (!pendingPrompts.isEmpty()) {
                PromptItem promptItem = pendingPrompts.remove(0);
                signInfoDialog = new EventSignInfoDialog(
                        EventPostListActivity.this, promptItem.type);
                signInfoDialog.setSignInfo(promptItem.signPrompt);
                signInfoDialog.setUpgradeInfo(promptItem.upgradePrompt);

                signInfoDialog.show();

                // Re-posting only while prompts remain ends the chain when the queue is empty.
                mainHandler.postDelayed(this, 1500L);
            }
        }
    };

    /**
     * Disables the button during the request. On success it updates the panel and the event's sign
     * status, saves and broadcasts the event, then shows the score tip and queues prompts. Errors
     * re-enable the button.
     */
    private View.OnClickListener signInClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            signInController.disable();
            Selrovel.getEventService().signInEvent(eventId, new SelrovelApiCallback<MemberSignResultVO>(EventPostListActivity.this) {
                @Override
                public void onSuccess(MemberSignResultVO result) {
                    StatsTracker.clickButtonWithArgs("event_check_click", new String[]{"eventid=" + eventId + ",result=yes"});
                    if (!EventPostListActivity.this.isFinishing() && result != null) {
                        MemberSignStatus status = buildSignStatus(result);
                        operationPanel.setSignStatus(status);
                        operationPanel.setShouldAnimate(true);
                        operationPanel.showApplyStatus(4);
                        if (event != null) {
                            event.setMemberSignStatus(status);
                            saveEventAsync(event);
                        }
                        signInController.updateStatus(2);
                        Intent updateIntent = new Intent();
                        updateIntent.putExtra("eventid", eventId);
                        updateIntent.putExtra("eventvo", event);
                        EventAdapter.broadcastUpdate(updateIntent);
                        // A zero score gain shows no tip. Otherwise the gain is wrapped in red
                        // markup for showScoreTip.
                        if (result.getIncreasingScore() != 0) {
                            showScoreTip(operationPanelView.findViewById(R.id.zc),
                                    String.format(EventPostListActivity.this.getResources().getString(R.string.n2),
                                            "<red>+" + result.getIncreasingScore() + "</red>"));
                        }
                        // An upgrade prompt takes priority over a plain sign prompt and also
                        // reloads the event and first page.
                        if (!TextUtils.isEmpty(result.getUpgradePrompt())) {
                            PromptItem item = new PromptItem();
                            item.type = 2;
                            item.signPrompt = result.getSignPrompt();
                            item.upgradePrompt = result.getUpgradePrompt();
                            pendingPrompts.add(item);
                            loadEventAndPostList();
                        } else if (!TextUtils.isEmpty(result.getSignPrompt())) {
                            PromptItem item = new PromptItem();
                            item.type = 1;
                            item.signPrompt = result.getSignPrompt();
                            pendingPrompts.add(item);
                        }
                        // The first dismissal runs 1.5 seconds later, closing the score tip before
                        // any queued prompt is shown.
                        mainHandler.postDelayed(dismissPromptRunnable, 1500L);
                    }
                }

                @Override
                public void onServiceException(ServiceException exception) {
                    super.onServiceException(exception);
                    StatsTracker.clickButtonWithArgs("event_check_click", new String[]{"eventid=" + eventId + ",result=no"});
                    signInController.enable();
                }

                @Override
                public void onNetworkException(NetworkException exception) {
                    super.onNetworkException(exception);
                    signInController.enable();
                }
            });
        }
    };

    /**
     * Disables the panel while the apply request runs. A network or service error enables it
     * again.
     */
    private View.OnClickListener applyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            StatsTracker.clickButtonWithArgs("event_join_application_click", new String[]{"event_id=" + eventId});
            operationPanel.disableActions();
            Selrovel.getEventService().apply(eventId, new SelrovelApiCallback<Integer>() {
                @Override
                public void onSuccess(Integer result) {
                    if (result != null) {
                        // Result 0 enables the panel and shows a toast, 1 shows panel state 3, and
                        // 2 runs the join flow. A null or other result changes nothing, which
                        // leaves the panel disabled.
                        switch (result) {
                            case 0:
                                operationPanel.enableActions();
                                Toast.makeText(EventPostListActivity.this,
                                        EventPostListActivity.this.getString(R.string.dl),
                                        Toast.LENGTH_LONG).show();
                                break;
                            case 1:
                                operationPanel.showApplyStatus(3);
                                break;
                            case 2:
                                onJoinSucceeded();
                                break;
                            default:
                                break;
                        }
                    }
                }

                @Override
                public void onNetworkException(NetworkException exception) {
                    super.onNetworkException(exception);
                    operationPanel.enableActions();
                }

                @Override
                public void onServiceException(ServiceException exception) {
                    super.onServiceException(exception);
                    operationPanel.enableActions();
                }
            });
        }
    };

    /**
     * Accepts an invitation. Success runs the same join flow as an accepted application, and
     * failures enable the panel again.
     */
    private View.OnClickListener inviteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            operationPanel.disableActions();
            StatsTracker.clickButtonWithArgs("event_join_application_accept", new String[]{"event_id=" + eventId});
            Selrovel.getEventService().invitePass(eventId, new SelrovelApiCallback<com.selrovel.sdk.android.spi.http.Callback.Void>() {
                @Override
                @SuppressLint("NewApi")
                public void onSuccess(com.selrovel.sdk.android.spi.http.Callback.Void result) {
                    onJoinSucceeded();
                }

                @Override
                public void onServiceException(ServiceException exception) {
                    super.onServiceException(exception);
                    operationPanel.enableActions();
                }

                @Override
                public void onNetworkException(NetworkException exception) {
                    super.onNetworkException(exception);
                    operationPanel.enableActions();
                }
            });
        }
    };

    /**
     * False while there is no event or while the apply status is 1 or 5.
     */
    private boolean canViewPosts() {
        return event != null
                && 1 != event.getMemberApplyStatus()
                && 5 != event.getMemberApplyStatus();
    }

    /**
     * Ends pull-to-refresh and updates the list colour. For an available group with the readPosts
     * flag allowing it, an empty list shows the status-based empty state and a non-empty one shows
     * the end text or the paging footer.
     */
    @Override
    protected void finishLoad() {
        refreshListView.onRefreshComplete();
        updateHeaderColor();
        if (!hasUnreadPosts() && !isUnavailable()) {
            if (getFeedAdapter().getItems() != null && getFeedAdapter().getItems().size() != 0) {
                // At the end, a visitor whose apply status is not 4 sees a join message instead of
                // the plain end message.
                if (reachedEnd) {
                    footerFlipper.setVisibility(View.VISIBLE);
                    footerFlipper.setDisplayedChild(1);
                    if (event != null && event.getMemberApplyStatus() != 4) {
                        footerText.setText("您还不是扎堆成员，加入才能看更多!");
                    } else {
                        footerText.setText("没有更多了^_^");
                    }
                } else if (canViewPosts()) {
                    footerFlipper.setDisplayedChild(0);
                }
            } else {
                showEmptyStateByStatus();
            }
        }
    }

    @Override
    public ListView getListView() {
        return listView;
    }

    /**
     * Finds a post by id through a comparator that returns 0 only for a match. It returns -1 when
     * the post is absent.
     */
    private int findPostPosition(final String postId) {
        return ListUtils2.indexOf(feedAdapter.getItems(), new Comparable() {
            @Override
            public int compareTo(Object another) {
                FeedVO feedVO = (FeedVO) another;
                if (feedVO.getId().equals(postId)) {
                    return 0;
                } else {
                    return -1;
                }
            }
        });
    }

    /**
     * Counts the first topCount entries unconditionally, then keeps counting while the post is no
     * newer than the current one. Example: topCount 2, times [x, x, 100, 90, 80] and candidate 95
     * give 3, since 95 ≤ 100 but not ≤ 90.
     */
    private int findInsertIndex(List<FeedVO> feedList, FeedVO cancelTopFeedVO, int topCount) {
        int returnIndex = 0;
        for (FeedVO feed : feedList) {
            if (returnIndex < topCount || cancelTopFeedVO.getCreatedAt().getTime() <= feed.getCreatedAt().getTime()) {
                returnIndex++;
            } else {
                break;
            }
        }
        return returnIndex;
    }

    /**
     * Length of the leading run of pinned posts. For [top, top, normal, top] it is 2.
     */
    private int countTopPosts(List<FeedVO> feedList) {
        int topCount = 0;
        for (FeedVO feed : feedList) {
            if (feed.isTop()) {
                topCount++;
            } else {
                break;
            }
        }
        return topCount;
    }

    /**
     * Pops history entries until it finds one to reopen. A public-account entry needs path and
     * value, and a group entry must name another event. If the stack runs out, the screen
     * finishes.
     */
    @Override
    public void onBackPressed() {
        while (!ActivityTracker.history.isEmpty()) {
            TaskInfo info = ActivityTracker.history.pop();
            if (info.type == 2 && !TextUtils.isEmpty(info.path) && !TextUtils.isEmpty(info.value)) {
                PubAccountChatListActivity.open(this, info.path, info.value);
                return;
            } else if (info.type == 1 && !TextUtils.isEmpty(info.name) && !info.name.equals(eventId)) {
                EventPostListActivity.startWithMenu(this, info.name, info.enabled);
                return;
            }
        }
        finish();
    }

    /**
     * Marks the end when the page is missing or shorter than getPageSize. A 13-post page with size
     * 20 ends the list, and a full 20-post page does not.
     */
    boolean updateEndState(EventPostResult result) {
        reachedEnd = isEventMissing(result);
        if (!reachedEnd) {
            reachedEnd = result.getResultCursorList().getValues().size() < getPageSize();
        }
        return reachedEnd;
    }

}
