/*
 * Shows nearby stories as a horizontally swiping pager in which the centred card is full size and
 * its neighbours shrink to 90%. The list comes from a 12-hour disk cache when available, and from
 * a location-based story service request on resume. Both sources go through refreshStories, and an
 * empty or failed load switches to the empty view. A separate RxJava pipeline reads this user's
 * snips from the last 24 hours and sets the level of the send-status icon. Command-center handlers
 * registered in onCreate refresh that icon or drop read stories, and onDestroy clears them by the
 * class-name category.
 */
package com.alibaba.android.babylon.story.activity;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.biz.web.CommonWebViewActivity;
import com.alibaba.android.babylon.common.base.activity.BaseActivity;
import com.alibaba.android.babylon.model.SceneStorySnipModel;
import com.alibaba.android.babylon.story.helper.LocationHelper;
import com.alibaba.android.babylon.story.widget.RecyclerViewPager;
import com.selrovel.openapi.model.ResultCursorList;
import com.selrovel.openapi.model.SceneStoryVO;
import com.selrovel.sdk.android.Selrovel;
import com.selrovel.sdk.android.exception.NetworkException;
import com.selrovel.sdk.android.exception.ServiceException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import unnamed.NetworkUtils3;
import unnamed.CommandCenter;
import unnamed.CommandHandlerBase;
import unnamed.DataCache;
import unnamed.DisplayUtils;
import unnamed.Logger2;
import unnamed.SelrovelApiCallback;
import unnamed.PreferenceUtils;
import unnamed.PubStoryConvertFunc;
import unnamed.PubStoryIntentAction;
import unnamed.PubStoryListAction;
import unnamed.PubStoryLoadingAction;
import unnamed.PubStorySnipFunc;
import unnamed.PubStoryTransformFunc;
import unnamed.PubStoryVisibleAction;
import unnamed.ReadSnipRegistry;
import unnamed.SceneStorySnipCache;
import unnamed.ScreenInfo;
import unnamed.StoryListAdapter;
import unnamed.StoryUtils;
import unnamed.StoryVideoController;
import unnamed.ToastUtils;
import unnamed.UriRouter;
import unnamed.UserSession;
import unnamed.StatsTracker;

/**
 * ## Story地图展示主页面
 */
public class PubStoryListActivity extends BaseActivity implements View.OnClickListener {
    private RecyclerViewPager storyPager;
    StoryListAdapter adapter;
    private CommandCenter eventCenter;
    private View emptyView;
    private ImageView sendIcon;
    private ImageView avatarImage;

    private View topSpacer;
    private View bottomSpacer;
    private ImageView rankButton;
    private View bottomView;

    /**
     * Time of the last finished story request; 0 means no request has completed yet, which makes
     * the first onResume gap huge and forces a load.
     */
    private long lastLoadTime = 0;
    /**
     * True while a listStory request is in flight; every callback path resets it so that later
     * resumes can request again.
     */
    private boolean loading = false;

    public static void putReadOnly(boolean readOnly, Intent intent) {
        intent.putExtra("IS_READ_ONLY", readOnly);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.aa);
        initHeaderViews();
        // Registers the command handlers before anything else, because onDestroy calls
        // clearCategory on eventCenter, which only this call assigns.
        registerSnipListeners();
        adapter = new StoryListAdapter(this);

        // setup story pager
        storyPager = (RecyclerViewPager) findViewById(R.id.g2);
        storyPager.setAdapter(adapter); //设置适配器
        // 屏幕大小相关初始化
        ScreenInfo.getInstance().init(this);
        // 滑动容器的布局管理
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        storyPager.setLayoutManager(linearLayoutManager);

        // setup scale effect
        setupScaleEffect(); //设置滑动的缩放变换效果

        // 定位
        LocationHelper locationHelper = LocationHelper.getInstance(this);
        locationHelper.requestLocation();

        findViewById(R.id.g0).setOnClickListener(this);

        avatarImage = (ImageView) findViewById(R.id.fb);
        // 加载背景图
        StoryUtils.loadStoryBackground(this, avatarImage);

        // 发送状态图标
        sendIcon = (ImageView) findViewById(R.id.g1);

        // 无数据时显示的视图
        emptyView = findViewById(R.id.fd);
        ((TextView) findViewById(R.id.fy)).setText(R.string.zq);

        // 配置排行榜
        bottomSpacer = findViewById(R.id.akq);
        rankButton = (ImageView) findViewById(R.id.akr);
        rankButton.setOnClickListener(this);

        topSpacer = findViewById(R.id.fz);

        adjustLayoutHeights();

        // 添加缓存的读取
        if (!DataCache.isExpired(this, "story_list", 1000 * 60 * 60 * 12)) {
            // 读取缓存
            DataCache.getAsync(this, "story_list", new Action1<List<SceneStoryVO>>() {

                @Override
                public void call(List<SceneStoryVO> sceneStoryVOs) {
                    handleStories(sceneStoryVOs);
                }

                public void handleStories(List<SceneStoryVO> sceneStoryVOs) {
                    if (!isFinishing() && sceneStoryVOs != null && !sceneStoryVOs.isEmpty()) {
                        // Cached stories, valid for 12 hours (1000*60*60*12 = 43,200,000 ms), are
                        // used only while the adapter is still empty. A network result that
                        // arrived first is therefore never replaced by older cached data.
                        if (adapter.isEmpty()) {
                            // 缓存数据的显示
                            refreshStories(sceneStoryVOs);
                        }
                    }
                }

            });
        }
    }

    /**
     * Single entry point for showing a list, used by both the cache path and the network path; it
     * hides the empty view and notifies the pager's adapter.
     */
    private void refreshStories(List<SceneStoryVO> storys) {
        adapter.setStories(storys);
        emptyView.setVisibility(View.GONE);
        storyPager.setVisibility(View.VISIBLE);

        // 通知列表刷新
        RecyclerView.Adapter localStoryPagerAdapter = storyPager.getAdapter();
        if (null != localStoryPagerAdapter) {
            localStoryPagerAdapter.notifyDataSetChanged();
        }
    }

    private void adjustLayoutHeights() {
        // 调整上下透明View的高度
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) topSpacer.getLayoutParams();
        // The spacers share what is left of 32% of the screen height after 48 dp. For example, on
        // a 1920 px screen at density 3 this is (614.4 − 144) / 2 = 235 px.
        int height = (int) ((ScreenInfo.getInstance().getScreenHeight() * 0.32 - DisplayUtils.dipToPx(this, 48.0f)) / 2);
        layoutParams.height = height; //设置透明高度
        topSpacer.setLayoutParams(layoutParams);

        layoutParams = (RelativeLayout.LayoutParams) bottomSpacer.getLayoutParams();
        // The bottom spacer also gives up the status-bar height, for example 235 − 72 = 163 px.
        layoutParams.height = height - DisplayUtils.getStatusBarHeight(this);
        bottomSpacer.setLayoutParams(layoutParams);

    }

    @Override
    protected void onResume() {
        super.onResume();

        // 加载Story
        long now = System.currentTimeMillis();
        // On the first resume lastLoadTime is 0, so the gap equals the current epoch time and
        // always exceeds the one-hour threshold of 3,600,000 ms.
        long loadGap = now - lastLoadTime;
        // 1、如果当前story列表为空(可能第一次加载失败数据，用户一直在这个页面，或者第一次拉取数据为空)
        // 2、进入story地图时间超过一小时
        if (adapter.isEmpty() || loadGap > 3600 * 1000) {
            if (NetworkUtils3.isNetworkAvailable(this)) {
                // 更新数据时，使用新的location进行刷新
                if (lastLoadTime != 0 && !adapter.isEmpty() && loadGap > 3600 * 1000) {
                    LocationHelper.getInstance(this).requestLocation(true, new LocationHelper.LocationCallback() {
                        @Override
                        public void onLocation(Double longitude, Double latitude) {
                            loadStoryList(longitude, latitude);
                        }
                    });
                } else {
                    LocationHelper helper = LocationHelper.getInstance(this);
                    loadStoryList(helper.getLongitude(), helper.getLatitude());
                }
            } else {
                // With no network nothing is requested; lastLoadTime stays unchanged, so the next
                // resume checks again.
                ToastUtils.showToast(this, R.string.tm);
            }
        }

        // The send icon is refreshed on every resume, without animation, whether or not the story
        // list is reloaded.
        loadSnipStatus(false);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The video controller is released before expired video cache is cleared, and the
        // application context is used because this activity is going away.
        StoryVideoController.releaseInstance();// 应该在destroy的时候释放VideoController

        // 清除过期的视频资源
        StoryVideoController.clearExpiredCache(getApplicationContext());

        // 移除消息监听
        eventCenter.clearCategory(PubStoryListActivity.class.getName());
    }

    private void initHeaderViews() {
        // title
        ((TextView) findViewById(R.id.aes)).setText(R.string.a4g); //设置标题

        // back btn
        findViewById(R.id.aer).setOnClickListener(this);

        // tip
        bottomView = findViewById(R.id.aet);
        bottomView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Clicks on the send-status area, the rank button, the tip view and the back button are
        // all routed through this switch on view id.
        switch (view.getId()) {
            case R.id.g0:
                openMyStories();
                break;
            case R.id.akr:
                openRankList();
                break;
            case R.id.aet:
                showTip();
                break;
            case R.id.aer:
                finish();
                break;
        }
    }

    /**
     * 全站排行榜 打开排行榜
     */
    private void openRankList() {
        // 用户行为统计
        StatsTracker.clickButton("24hours_rank_list_click");
        // The rank list opens as a web page in the shared web-view activity rather than in
        // RankActivity.
        CommonWebViewActivity.startWithOptions(this,
                "http://story.example/h5/index.html#/",
                null,
                false,
                false);
    }

    public void showTip() {
        UriRouter.openPath(this, R.string.x8);
    }

    /**
     * Hides the bottom tip view as well as the pager, so a later refreshStories shows the pager
     * again but leaves the bottom view hidden.
     */
    private void showEmptyState() { //展示空白页面
        emptyView.setVisibility(View.VISIBLE);
        storyPager.setVisibility(View.GONE);
        bottomView.setVisibility(View.GONE);
    }

    /**
     * ## 获取地图Story列表
     *
     * @param longitude 经度
     * @param latitude  纬度
     */
    private void loadStoryList(Double longitude, Double latitude) {
        // A call made while a request is pending is silently dropped, so a quick resume does not
        // issue a duplicate request.
        if (!loading) {
            loading = true;
            // The empty string and two zeros are passed as is. The coordinates may be null when
            // the helper has no fix yet.
            Selrovel.getStoryService().listStory("", 0, 0, longitude, latitude, new SelrovelApiCallback<ResultCursorList<SceneStoryVO>>() {
                @Override
                public void onSuccess(ResultCursorList<SceneStoryVO> result) {
                    handleResult(result);
                }

                public void handleResult(final ResultCursorList<SceneStoryVO> result) {
                    loading = false;
                    // The load time is stamped even when the result is null, so the one-hour
                    // throttle in onResume restarts on any successful response.
                    lastLoadTime = System.currentTimeMillis();

                    if (isFinishing() || result == null) {
                        return;
                    }

                    List<SceneStoryVO> storys = result.getValues();
                    // A successful response with no values shows the empty state even if cached
                    // stories are currently displayed.
                    if (storys == null || storys.isEmpty()) {
                        // 数据为空时的显示
                        showEmptyState();
                    } else {
                        // 返回网络数据时进行的缓存处理
                        DataCache.putAsync(getApplicationContext(), "story_list", new ArrayList<>(storys));
                        // A copy of the list is cached before display, and the unread check runs
                        // on the same list that refreshStories then shows.
                        checkUnread(storys);
                        // 显示story列表
                        refreshStories(storys);
                    }

                    long cursor = result.getNextCursor();
                    // Only a non-negative next cursor is saved to preferences; a negative value
                    // leaves the stored cursor untouched.
                    if (cursor >= 0) {
                        PreferenceUtils.getInstance().put("story_list_cursor", Long.valueOf(cursor));
                    }
                }

                @Override
                public void onNetworkException(NetworkException exception) {
                    loading = false;
                    super.onNetworkException(exception);
                    Logger2.error("PubStoryListActivity", String.format("updateStoryList onNetworkException: %s", exception.getMessage()));
                    // 数据为空时的显示
                    if (adapter.isEmpty()) {
                        // On a network error, stories already shown (for example from the cache)
                        // are kept; the empty view appears only when nothing is displayed.
                        showEmptyState();
                    }
                }

                @Override
                public void onServiceException(ServiceException exception) {
                    loading = false;
                    // Unlike a network error, a service error always switches to the empty state,
                    // hiding any stories already shown.
                    super.onServiceException(exception);
                    Logger2.error("PubStoryListActivity", String.format("updateStoryList onServiceException: %s", exception.getMessage()));
                    // 数据为空时的显示
                    showEmptyState();
                }
            });
        }

    }

    private void checkUnread(List<SceneStoryVO> stories) {
        // RxJava's exists emits a single Boolean, which is true as soon as any story matches the
        // predicate, and false after all stories are checked without a match.
        // PubStoryLoadingAction receives that one value.
        Observable.from(stories) //发射者
                .exists(PubStoryConvertFunc.getInstance()) //过滤条件
                .subscribe(PubStoryLoadingAction.create(this));//消耗发射过来的消息
    }

    public static Boolean isEditableCheck(SceneStoryVO story) {
        return !story.isReadOnly();
    }

    public void setBottomVisible(Boolean editableExists) {
        bottomView.setVisibility(editableExists ? View.VISIBLE : View.GONE);
    }

    public void openMyStories() {
        // 用户行为统计
        StatsTracker.clickButton("my_24hours_click");

        // Uses whatever list the adapter currently holds, so before any load the check runs over
        // that list as it stands.
        Observable<SceneStoryVO> storyObservable = Observable.from(adapter.getStories());
        storyObservable.exists(PubStoryTransformFunc.getInstance())
                .subscribe(PubStoryVisibleAction.create(this));
    }

    public static Boolean isEditable(SceneStoryVO story) {
        return !story.isReadOnly();
    }

    public void onReadOnlyChanged(Boolean readOnly) {
        showReadOnlyToast(!readOnly);
    }

    private void showReadOnlyToast(boolean readOnly) {
        int toastRes = R.string.wh;
        // Opens a routed path from a string resource and passes an intent action built from the
        // readOnly flag.
        UriRouter.openPathWithAction(this, toastRes, PubStoryIntentAction.create(readOnly));
    }

    private void setupScaleEffect() {
        storyPager.setOnScrollListener(new RecyclerView.OnScrollListener() { //滚动监听

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                int count = storyPager.getChildCount(); //接收列表列数
                // The first visible child supplies the item width for the whole pass; all cards
                // are treated as the same width.
                int itemWidth = storyPager.getChildAt(0).getWidth(); //接收列表第一个item的宽

                // This is the left edge a card has when it is exactly centred. For example, a 1080
                // px pager with 800 px cards gives 140.
                int storyImageLeftPos = (storyPager.getWidth() - itemWidth) / 2; //表示最左侧的坐标位置

                for (int i = 0; i < count; i++) {
                    View child = recyclerView.getChildAt(i);
                    float ratio = 0f;
                    if (child.getLeft() <= storyImageLeftPos) {
                        // A card on the left shrinks in proportion to how far it has moved left,
                        // up to one card width. For example, left = −260 gives (140 + 260) / 800 =
                        // 0.5 and scale 0.95. Beyond one width the ratio is held at 1, which gives
                        // scale 0.9.
                        if (child.getLeft() >= storyImageLeftPos - child.getWidth()) {
                            ratio = 1.0f * (storyImageLeftPos - child.getLeft()) / child.getWidth();
                        } else {
                            ratio = 1f;
                        }

                        child.setScaleY(1 - ratio * 0.1f); //缩放
                        child.setScaleX(1 - ratio * 0.1f); //向x轴动画缩放
                    } else {
                        // Measured against the centred card's right edge, 1080 − 140 = 940. A card
                        // at left 540 gives (940 − 540) / 800 = 0.5, so scale 0.95. A card at 940
                        // or further right keeps ratio 0 and stays at 0.9.
                        if (child.getLeft() <= recyclerView.getWidth() - storyImageLeftPos) {
                            ratio = 1.0f * (recyclerView.getWidth() - storyImageLeftPos - child.getLeft()) / child.getWidth();
                        }

                        child.setScaleY(0.9f + ratio * 0.1f);
                        child.setScaleX(0.9f + ratio * 0.1f);
                    }
                }
            }

        });

        storyPager.addOnLayoutChangeListener(new View.OnLayoutChangeListener() { //布局变化监听
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Resets the scale after layout, when no scroll has happened yet. A view tagged
                // with the pager's current position gets full size, and any other tagged view gets
                // 0.9, matching the end values of the scroll effect. Views without an Integer tag
                // are left as they are.
                Object posObj = view.getTag();
                if (posObj != null && posObj instanceof Integer) {
                    int pos = (Integer) posObj;
                    int currentPos = storyPager.getCurrentPosition();
                    if (currentPos == pos) {
                        view.setScaleX(1.0f);
                        view.setScaleY(1.0f);
                    } else {
                        view.setScaleY(0.9f);
                        view.setScaleX(0.9f);
                    }
                }
            }
        });
    }

    private void registerSnipListeners() {
        eventCenter = CommandCenter.getInstance(); //获得事件中心实例
        // Every handler is created with this class name as its category, which is what lets
        // onDestroy remove all four with a single clearCategory call.
        eventCenter.registerHandler("SNIP_START_SENDING", new CommandHandlerBase(PubStoryListActivity.class.getName()) {
            @Override
            public void execute(Map<String, Object> arguments, Bundle bundle) {
                // Sending start and send success both reload the snip status with animation
                // enabled, so a level-3 result fades out.
                loadSnipStatus(true);
            }
        });

        eventCenter.registerHandler("SNIP_SEND_SUCCESS", new CommandHandlerBase(PubStoryListActivity.class.getName()) {
            @Override
            public void execute(Map<String, Object> arguments, Bundle bundle) {
                loadSnipStatus(true);
            }
        });

        eventCenter.registerHandler("SNIP_SEND_FAIL", new CommandHandlerBase(PubStoryListActivity.class.getName()) {
            @Override
            public void execute(Map<String, Object> arguments, Bundle bundle) {
                // A failure sets level 1 directly, without querying the snip cache.
                setSendIconLevel(1);
            }
        });

        eventCenter.registerHandler("story_all_read", new CommandHandlerBase(PubStoryListActivity.class.getName()) {
            @Override
            public void execute(Map<String, Object> arguments, Bundle bundle) {
                onStoryRead(arguments);
            }
        });
    }

    private void onStoryRead(Map<String, Object> arguments) {
        // Both keys must be present and both values must be Long; a value of another type would
        // fail at the cast.
        if (arguments != null && arguments.containsKey("storyId") && arguments.containsKey("lastUpdateTime")) {
            long sQuestId = (Long) arguments.get("storyId");
            long lastUpdateTime = (Long) arguments.get("lastUpdateTime");
            this.adapter.removeStaleStory(sQuestId, lastUpdateTime);
        }
    }

    /**
     * 设置发送图标的图片
     *
     * @param animation
     */
    private void loadSnipStatus(boolean animation) {
        // The window is the last 24 hours: 24*60*60*1000 = 86,400,000 ms before now.
        long startTime = System.currentTimeMillis() - 24 * 60 * 60 * 1000;
        String senderId = UserSession.getInstance().getUid();
        // The query, the mapping of each snip and the list collection run on the IO scheduler. The
        // finished list is delivered on the main thread, so the subscriber can touch views.
        SceneStorySnipCache.observeSnipsAfter(senderId, startTime)
                .map(PubStorySnipFunc.create(animation))
                .toList().subscribeOn(Schedulers.io()) //利用工作线程执行
                .observeOn(AndroidSchedulers.mainThread())//后继消息利用主线程处理
                .subscribe(PubStoryListAction.create(this));//新消息处理
    }

    public static Integer getSnipStatus(boolean show, SceneStorySnipModel snipModel) {
        // A send status of −1 gives 2 if the snip is registered as read and 1 if it is not. Any
        // other status gives 3 when show is true and 0 when it is false.
        if (snipModel.getSendStatus() == -1) {
            if (ReadSnipRegistry.isRead(snipModel.getSnipId())) {
                return 2;
            } else {
                return 1;
            }
        } else {
            if (show) {
                return 3;
            } else {
                return 0;
            }
        }
    }

    public void updateSendIcon(List list) {
        // The levels are checked in the order 1, 2, 3, so a single level-1 entry wins over any
        // number of 2s or 3s. A list with none of them hides the icon.
        if (list.contains(1)) {
            setSendIconLevel(1);
        } else if (list.contains(2)) {
            setSendIconLevel(2);
        } else if (list.contains(3)) {
            setSendIconLevel(3);
        } else {
            setSendIconLevel(0);
        }
    }

    private void setSendIconLevel(int level) {
        // Level 0 hides the icon. Any other level makes it visible, restores full alpha (which may
        // have been faded by an earlier level-3 call) and selects the drawable level.
        if (level == 0) {
            sendIcon.setVisibility(View.GONE);
        } else {
            sendIcon.setVisibility(View.VISIBLE);
            sendIcon.setAlpha(1.0f);
            sendIcon.setImageLevel(level);
        }

        if (level == 3) {
            // Level 3 is shown at full alpha and then faded to invisible over 3000 ms; the view
            // stays VISIBLE with alpha 0.
            ObjectAnimator animator = ObjectAnimator.ofFloat(sendIcon, "alpha", 1.0f, 0.0f);
            animator.setDuration(3000).start();
        }
    }


}
