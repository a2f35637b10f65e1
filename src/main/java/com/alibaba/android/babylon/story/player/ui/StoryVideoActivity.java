/*
 * Full-screen player that steps through a story's snips, each a video or a picture, shown one at a
 * time. The list comes from one of three sources: a story id, a friend's id, or a list passed in
 * the launch intent. All of them end in loadSnipsToPlayer and then playSnipAt, the single place
 * that moves between snips. Messages from the child components and the shared media controller
 * reach handleMessage on the main thread and become navigation, dialogs, sharing and praise
 * actions. currentIndex is the snip on screen, and pendingIndex is the snip requested while its
 * video may still be downloading. Read ids and pending praises are sent to the server on each
 * pause. finish stores how far the user got.
 */
package com.alibaba.android.babylon.story.player.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.MotionEventCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.Toast;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.biz.friend.activity.FriendsInforActivity;
import com.alibaba.android.babylon.biz.web.CommonWebViewActivity;
import com.alibaba.android.babylon.common.base.activity.BaseFragmentActivity;
import com.alibaba.android.babylon.model.SessionModel;
import com.alibaba.android.babylon.story.helper.LocationHelper;
import com.alibaba.android.babylon.tools.ImageUtils;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selrovel.openapi.model.ConnectionVO;
import com.selrovel.openapi.model.ConversationVO;
import com.selrovel.openapi.model.FriendAndFollowVO;
import com.selrovel.openapi.model.SceneStorySettingBalloonVO;
import com.selrovel.openapi.model.SceneStorySnipVO;
import com.selrovel.openapi.model.SceneStoryVO;
import com.selrovel.openapi.model.StorySnipResultCursorList;
import com.selrovel.openapi.model.UserVO;
import com.selrovel.sdk.android.Selrovel;
import com.selrovel.sdk.android.exception.NetworkException;
import com.selrovel.sdk.android.exception.ServiceException;

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import unnamed.SessionDbHelper;
import unnamed.SceneStorySnipCache;
import unnamed.IntentConsumer;
import unnamed.FluentList;
import unnamed.Logger2;
import unnamed.CommandRequest;
import unnamed.MainHandler;
import unnamed.MessageSender;
import unnamed.UriRouter;
import unnamed.DisplayUtils;
import unnamed.PreferenceUtils;
import unnamed.SceneStoryCache;
import unnamed.FragmentDelegateList;
import unnamed.MessageHandler;
import unnamed.StoryVideoController;
import unnamed.BlurHelper;
import unnamed.FollowManager;
import unnamed.RotationAnimator;
import unnamed.StoryReadTracker;
import unnamed.StoryIntentParams;
import unnamed.StoryBalloonView;
import unnamed.ChatInputController;
import unnamed.StoryOverlayController;
import unnamed.GuideController;
import unnamed.StoryImageController;
import unnamed.SnipSubtitleFragment;
import unnamed.StoryVideoStringAction;
import unnamed.SnipFilterPredicate;
import unnamed.StoryVideoIntentConsumer;
import unnamed.SnipDialogShowListener;
import unnamed.SnipDialogDismissListener;
import unnamed.StoryVideoBitmapFunc;
import unnamed.StoryVideoFileFunc;
import unnamed.StoryVideoBooleanAction;
import unnamed.StoryVideoErrorAction;
import unnamed.StoryVideoCondition;
import unnamed.StoryVideoPlayerFragment;
import unnamed.SwipeGestureFragment;
import unnamed.DoubleClickChecker;
import unnamed.FileUtils;
import unnamed.NetworkUtils3;
import unnamed.NullSafeUnboxer2;
import unnamed.ToastUtils;
import unnamed.UserSession;
import unnamed.SelrovelApiCallback;
import unnamed.ShareContent;
import unnamed.FriendsCache;
import unnamed.ChatMessageSender;
import unnamed.SourceLabels;
import unnamed.ImageLoader;
import unnamed.StatsTracker;
import unnamed.ShareDialog;

public class StoryVideoActivity extends BaseFragmentActivity implements MessageHandler {

    /**
     * Shows the launch cover image until both the cover timeout and the first video prepare have
     * happened. It then fades out.
     */
    private ImageView coverView;

    /**
     * pending index
     */
    public int pendingIndex = -1;
    /**
     * current index
     */
    private int currentIndex = -1;

    private View controlsView;
    private View loadingView;
    private View placeholderView;
    /**
     * whether there are snips to play
     */
    public boolean hasSnips = false;
    /**
     * background blur switch
     */
    public boolean blurred = false;
    /**
     * cover image load flag
     */
    private boolean coverLoaded = false;
    /**
     * video ready flag
     */
    private boolean videoReady = false;
    /**
     * use snip list or not
     */
    private boolean listMode = false;
    private View contentView;

    private Handler handler;

    private StoryIntentParams launchParams;

    /**
     * Created in attachBaseContext, registered with lifecycleDispatcher, and bound to their layout
     * views in onCreate.
     */
    private StoryVideoPlayerFragment videoView;
    private StoryImageController pictureView;
    private SnipSubtitleFragment overlayView;
    private StoryOverlayController bottomBar;
    private ChatInputController guideView;
    private GuideController navigator;

    private SwipeGestureFragment gestureHandler;
    private StoryBalloonView statsTracker;

    private StoryReadTracker readRecord;
    private FollowManager followHelper;

    /**
     * Package-visible because SnipShareListener passes it to StoryShareHelper. It is shared
     * through StoryVideoController.getInstance, and its handler points at this activity until
     * onDestroy.
     */
    StoryVideoController mediaCache;

    /**
     * Receives every child component in initPlayers. It forwards the activity's resume, pause and
     * destroy callbacks to them.
     */
    private FragmentDelegateList lifecycleDispatcher = new FragmentDelegateList();

    /**
     * -1 means no story is known yet. loadSnipsToPlayer overwrites it with the first snip's story
     * id, and finish and the report methods skip their work while it is -1.
     */
    private long currentStoryId = -1;

    /**
     * Starts true and is replaced only when a server result carries a non-null value. False
     * enables the blank toggle, the ending-photo action and staying on an empty story.
     */
    private boolean readOnly = true;
    /**
     * Set from each server result. When non-empty it enables the group chat button, group image
     * sharing and staying on an empty story.
     */
    private String conversationUrl = null;
    private String rewardUrl = null;

    /**
     * 1 while the spinner is running (showLoading), 0 after finishLoading. onCoverTimeout forces
     * the spinner away only when this is 0.
     */
    private int loadState = 0;

    private BroadcastReceiver connectivityReceiver;

    private List<SceneStorySnipVO> snipList;
    private FriendAndFollowVO friendVo;

    /**
     * Ids of snips shown since the last report. A set, so replaying a snip adds it once.
     */
    private HashSet<Long> readSnipIds = new HashSet<Long>();
    /**
     * Likes tapped locally but not yet confirmed by the server, keyed by snip id. They are added
     * on top of server counts for display and cleared only after a successful upload.
     */
    private HashMap<Long, Integer> pendingPraises = new HashMap<Long, Integer>();
    /**
     * Lazily read from the "show_praise_king" preference on the first like. Once true, the praise
     * king dialog is not offered again.
     */
    private Boolean praiseKing;

    private ShareDialog shareDialog;

    private RotationAnimator loadingAnimator = null;

    /**
     * Opens one snip from a notification. Playback is not automatic, the position is not recorded,
     * and the close-icon flag makes finish release the shared media controller. A non-Activity
     * context has no task to join, so NEW_TASK is added.
     */
    public static void launchFromPush(Context context, long storyId, long snipId, String coverImgUrl){
        Intent intent = new Intent(context, StoryVideoActivity.class);
        intent.putExtra("extra_cover_image", coverImgUrl);
        intent.putExtra("extra_auto_play", false);
        intent.putExtra("extra_close_icon", true);
        intent.putExtra("extra_play_snip_id", snipId);
        intent.putExtra("extra_storyid", storyId);
        intent.putExtra("extra_record_last_index", false);
        intent.putExtra("extra_loop", false);
        intent.putExtra("extra_owner", false);
        intent.putExtra("extra_from_push", true);

        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Plays a single snip as a one-item looping list. The owner flag is true only when the snip's
     * sender id equals the logged-in uid, and false if the sender or uid is null.
     */
    public static void launchWithSnip(Activity activity, SceneStorySnipVO snip, String coverImgUrl) {
        List<SceneStorySnipVO> snipList = new ArrayList<SceneStorySnipVO>();
        snipList.add(snip);

        boolean isOwner = false;
        UserVO userVO = snip.getSender();
        if (userVO != null) {
            String uid = UserSession.getInstance().getUid();
            if (uid != null && uid.equals(userVO.getId())) {
                isOwner = true;
            }
        }

        Intent intent = new Intent(activity, StoryVideoActivity.class);
        intent.putExtra("extra_cover_image", coverImgUrl);
        intent.putExtra("extra_auto_play", true);
        intent.putExtra("extra_close_icon", false);
        intent.putExtra("extra_snip_list", (Serializable) snipList);
        intent.putExtra("extra_record_last_index", false);
        intent.putExtra("extra_loop", true);
        intent.putExtra("extra_owner", isOwner);

        activity.startActivity(intent);
    }

    /**
     * Opens a story from a balloon with autoplay, recording the last read position for resuming
     * later. The balloon object goes to the balloon view in onCreate.
     */
    public static void launchFromBalloon(Activity activity, long storyId, String coverImgUrl, SceneStorySettingBalloonVO balloon) {
        Intent intent = new Intent(activity, StoryVideoActivity.class);
        intent.putExtra("extra_cover_image", coverImgUrl);
        intent.putExtra("extra_auto_play", true);
        intent.putExtra("extra_close_icon", false);
        intent.putExtra("extra_storyid", storyId);
        intent.putExtra("extra_record_last_index", true);
        intent.putExtra("extra_loop", false);
        intent.putExtra("extra_owner", false);
        intent.putExtra("balloon", balloon);

        activity.startActivity(intent);
    }

    /**
     * Same extras as launchFromBalloon, but accepts any Context and adds NEW_TASK when that
     * context is not an Activity.
     */
    public static void launchFromBalloonContext(Context context, long storyId, String coverImgUrl, SceneStorySettingBalloonVO balloon) {
        Intent intent = new Intent(context, StoryVideoActivity.class);
        intent.putExtra("extra_cover_image", coverImgUrl);
        intent.putExtra("extra_auto_play", true);
        intent.putExtra("extra_close_icon", false);
        intent.putExtra("extra_storyid", storyId);
        intent.putExtra("extra_record_last_index", true);
        intent.putExtra("extra_loop", false);
        intent.putExtra("extra_owner", false);
        intent.putExtra("balloon", balloon);

        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Opens all snips of one friend or followed user. Loading goes through loadFriendSnips, and
     * finish records the position per user id.
     */
    public static void launchWithFriend(Activity activity, FriendAndFollowVO fwfVo, String coverImgUrl) {
        Intent intent = new Intent(activity, StoryVideoActivity.class);
        intent.putExtra("extra_cover_image", coverImgUrl);
        intent.putExtra("extra_auto_play", true);
        intent.putExtra("extra_close_icon", false);
        intent.putExtra("extra_friend_and_follow_vo", fwfVo);
        intent.putExtra("extra_record_last_index", true);
        intent.putExtra("extra_loop", false);
        intent.putExtra("extra_owner", false);

        activity.startActivity(intent);
    }

    /**
     * The components are created here, before onCreate, so that lifecycleDispatcher.attach already
     * sees every delegate. onCreate then binds them to views.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        initPlayers();
        lifecycleDispatcher.attach(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Must run before launchParams is read just below, because it builds launchParams from the
        // intent.
        initState();

        listMode = launchParams.isListMode();
        handler = new Handler(this);
        mediaCache = StoryVideoController.getInstance(getContext());
        // Messages from the shared controller, such as download results, are delivered through
        // handleMessage on this activity.
        mediaCache.setHandler(handler);

        setContentView(R.layout.bi);
        contentView = findViewById(R.id.ajl);

        loadingView = findViewById(R.id.lg);
        coverView = (ImageView) findViewById(R.id.lf);
        controlsView = findViewById(R.id.ld);
        placeholderView = findViewById(R.id.le);

        // Each component receives its own container from the single layout set above, so the
        // content view must be set first.
        videoView.onViewCreated(findViewById(R.id.l_), savedInstanceState);
        pictureView.onViewCreated(findViewById(R.id.la), savedInstanceState);
        overlayView.onViewCreated(findViewById(R.id.lb), savedInstanceState);
        bottomBar.onViewCreated(findViewById(R.id.aey), savedInstanceState);
        gestureHandler.onViewCreated(findViewById(R.id.container), savedInstanceState);
        statsTracker.onViewCreated(findViewById(R.id.lh), savedInstanceState);
        guideView.onViewCreated(findViewById(R.id.a8m), savedInstanceState);
        navigator.onViewCreated(findViewById(R.id.api), savedInstanceState);

        this.videoView.setAutoPlay(launchParams.isAutoPlay());
        this.statsTracker.setBalloon(this.launchParams.getBalloon());

        long initialStoryId = this.launchParams.getStoryId();
        String coverUrl = this.launchParams.getCoverImage();

        if (!TextUtils.isEmpty(coverUrl)) {
            showCoverImage(coverUrl);
            // cover timeout
            handler.sendEmptyMessageDelayed(20, 1000L);
        } else {
            coverLoaded = true;
        }

        // A positive story id wins over list mode, and list mode wins over friend mode. Without
        // any of them the activity closes immediately.
        if (initialStoryId > 0) {
            currentStoryId = initialStoryId;
            loadStorySnips(initialStoryId);
        } else if (listMode) {
            snipList = this.launchParams.getSnipList();
            if (snipList == null || snipList.isEmpty()) {
                Logger2.debug("StoryVideoActivity", "story list is empty");
                finish();
                return;
            }
            // The list is already in memory, so no network load is pending and the spinner is
            // dismissed regardless of the cover.
            finishLoading(true);
            loadSnipsToPlayer();
        } else {
            friendVo = this.launchParams.getFriendAndFollow();
            if (friendVo == null) {
                finish();
                return;
            }
            loadFriendSnips(Long.parseLong(friendVo.getId()));
        }

        // Runs after all views are bound, because it changes a layout margin and the chat input's
        // drag offsets.
        adjustNavigationPadding();

        registerNetworkReceiver();

        overridePendingTransition(R.anim.b0, R.anim.b_);
    }

    private void initPlayers() {
        videoView = new StoryVideoPlayerFragment();
        pictureView = new StoryImageController();
        overlayView = new SnipSubtitleFragment();
        bottomBar = new StoryOverlayController();
        gestureHandler = new SwipeGestureFragment();
        statsTracker = new StoryBalloonView();
        guideView = new ChatInputController();
        navigator = new GuideController();

        lifecycleDispatcher.addDelegate(videoView);
        lifecycleDispatcher.addDelegate(pictureView);
        lifecycleDispatcher.addDelegate(overlayView);
        lifecycleDispatcher.addDelegate(bottomBar);
        lifecycleDispatcher.addDelegate(gestureHandler);
        lifecycleDispatcher.addDelegate(statsTracker);
        lifecycleDispatcher.addDelegate(guideView);
        lifecycleDispatcher.addDelegate(navigator);
    }

    /**
     * Besides the launch parameters, this creates the read-position store and the follow manager,
     * whose callback is built around this activity.
     */
    private void initState() {
        launchParams = new StoryIntentParams(getIntent());

        readRecord = new StoryReadTracker(this);
        followHelper = new FollowManager();
        followHelper.setCallback(StoryVideoStringAction.create(this));
    }

    /**
     * Ignores changes for any sender other than the current snip's. The toast is chosen from the
     * follow state after the change, and the message action is refreshed because it is shown only
     * for senders not yet followed.
     */
    public void onFollowStateChanged(String senderId) {
        if (!isFinishing()) {
            SceneStorySnipVO snip = currentSnip();
            if (snip != null && snip.getSender() != null && senderId.equals(snip.getSender().getId())) {
                if (followHelper.isFollowed(snip)) {
                    ToastUtils.showLongToast(this, R.string.a9u);
                } else {
                    ToastUtils.showLongToast(this, R.string.a9y);
                }
                updateMessageVisibility(snip, isOwnSnip(snip));
            }
        }
    }

    /**
     * The real screen height minus the usable display height gives the navigation bar height. For
     * example, 1920 real and 1794 usable add 126 px to the bottom margin and pass 126 as the drag
     * offset. Below KitKat, or with no bar, nothing changes.
     */
    private void adjustNavigationPadding() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int[] size = DisplayUtils.getRealScreenSize(this);
            DisplayMetrics dm = getResources().getDisplayMetrics();
            int padding = size[1] - dm.heightPixels;
            if (padding > 0) {
                View view = findViewById(R.id.xw);
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
                lp.bottomMargin += padding;
                view.setLayoutParams(lp);

                guideView.setDragOffsets(0, padding);
            }
        }
    }

    /**
     * Chooses the first snip to play. An explicit snip id from the launch wins. Otherwise, when
     * not from a push, the last read snip of the story is looked up and play resumes one past it.
     * If nothing is found, play starts at 0.
     */
    private void loadSnipsToPlayer() {
        this.bottomBar.onBlankToggle(!readOnly);
        this.bottomBar.setGroupChatVisible(!TextUtils.isEmpty(conversationUrl));

        if (snipList != null && !snipList.isEmpty()) {
            this.hasSnips = true;
            SceneStorySnipVO snip = snipList.get(0);
            this.currentStoryId = snip.getStoryId();

            int i, index = -1, freeRuns = 0;
            long storySnipId = this.launchParams.getPlaySnipId();
            if (!this.launchParams.isFromPush() && storySnipId == 0) {
                // resume after the last read snip
                storySnipId = this.readRecord.getSnipId(currentStoryId);
                freeRuns = 1;
            }

            if (storySnipId > 0) {
                for (i = 0; i < snipList.size(); i++) {
                    if (storySnipId == snipList.get(i).getStorySnipId()) {
                        index = i;
                        break;
                    }
                }

                // Only a push-launched search that misses shows a toast. In other cases a miss
                // silently falls back to the first snip.
                if (index == -1 && this.launchParams.isFromPush()) {
                    ToastUtils.showToast(getContext(), R.string.d5);
                }
            }

            if (index == -1) {
                index = 0;
            } else {
                index += freeRuns;
            }

            if (this.listMode) {
                if (!this.launchParams.isCloseIcon()) {
                }
                this.bottomBar.setChatVisible(false);
                this.bottomBar.setLikeButtonVisible(false);
            }

            this.bottomBar.setMenuVisible(true);
            if (index < 0) {
                index = 0;
            }

            // Push launches never add freeRuns, so the loop result is already in range. This check
            // keeps a push launch from starting at the ending screen.
            if (index >= snipList.size() && this.launchParams.isFromPush()) {
                index = 0;
            }

            playSnipAt(index);
        } else {
            ToastUtils.showToast(getContext(), R.string.a48);
            // An empty story stays open on the blurred ending screen with the menu hidden when it
            // is writable or has a group chat. Otherwise it closes after one second, unless it is
            // already finishing.
            if (!readOnly || !TextUtils.isEmpty(conversationUrl)) {
                this.bottomBar.setMenuVisible(false);
                hideControls();
                showBlurBackground();
            } else {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishing()) {
                            finish();
                        }
                    }
                }, 1000);
            }
        }
    }

    private void showCoverImage(String url) {
        coverView.setVisibility(View.VISIBLE);
        ImageLoader.getInstance(getContext()).displayImage(url, coverView);
    }

    /**
     * Fades the cover out over 500 ms, and only if it is still visible, so repeated calls do not
     * restart the animation.
     */
    private void hideCover() {
        if (coverView.getVisibility() == View.VISIBLE) {
            AlphaAnimation aa = new AlphaAnimation(1.0f, 0.0f);
            aa.setDuration(500);

            coverView.setAnimation(aa);
            coverView.setVisibility(View.GONE);
        }
    }

    private void showPicture(String url) {
        this.pictureView.setImageUrl(url);
    }

    private void resetPicture() {
        this.pictureView.clearImage();
    }

    private void restartVideo() {
        this.videoView.recreateView();
    }

    private void playVideoFile(String absolutePath) {
        this.videoView.showVideo();
        this.videoView.playPath(absolutePath, 20L);
    }

    /**
     * Despite the name, this checks the controls view, which restoreCurrentIndex shows after a
     * failed load. The network receiver uses it to decide whether a retry is due.
     */
    private boolean isLoadingVisible() {
        return controlsView.getVisibility() == View.VISIBLE;
    }

    private void showControls() {
        placeholderView.setVisibility(View.VISIBLE);
        controlsView.setVisibility(View.VISIBLE);
    }

    private void hideControls() {
        controlsView.setVisibility(View.GONE);
    }

    /**
     * show loading anim
     */
    private void showLoading() {
        // Gestures are disabled so the user cannot swipe to other snips while one is loading.
        this.loadState = 1;
        this.gestureHandler.setGesturesEnabled(false);
        if (isLoadingVisible()) {
            placeholderView.setVisibility(View.GONE);
        }
        loadingView.setVisibility(View.VISIBLE);
        // The rotation animator is created once with repeat count -1, meaning endless. Later calls
        // resume the same animator instead of stacking new ones.
        if (this.loadingAnimator == null) {
            loadingAnimator = new RotationAnimator(loadingView, 0.0f, 360.0f);
            loadingAnimator.setDuration(800);
            loadingAnimator.setRepeatCount(-1);
            loadingAnimator.start();
        } else {
            loadingAnimator.resume();
        }
    }

    private void hideLoading() {
        finishLoading(false);
    }

    /**
     * loadState is cleared in every case. The spinner and gesture lock are removed only when
     * forced or once the cover has loaded, so an unforced call during the first second leaves the
     * spinner for onCoverTimeout to clear.
     */
    private void finishLoading(boolean force) {
        this.loadState = 0;

        if (force || coverLoaded) {
            this.gestureHandler.setGesturesEnabled(true);
            if (loadingView.getVisibility() == View.VISIBLE) {
                if (loadingAnimator != null) {
                    loadingAnimator.pause();
                }

                placeholderView.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Runs once per ending until resetBlur. The source image is the current picture or a captured
     * video frame, then the cover's bitmap. It is blurred asynchronously, and with no image at all
     * the bar gets a null background. Gestures and video playback stay disabled until
     * playFromIndex.
     */
    private void showBlurBackground() {
        if (!this.blurred) {
            this.blurred = true;
            Bitmap bitmap = null;

            SceneStorySnipVO snip = currentSnip();
            if (snip != null) {
                if ("picture".equals(snip.getType())) {
                    bitmap = pictureView.getBitmap();
                } else {
                    bitmap = videoView.captureFrame();
                }

                if (bitmap == null) {
                    Drawable drawable = coverView.getDrawable();
                    if (drawable != null && drawable instanceof BitmapDrawable) {
                        bitmap = ((BitmapDrawable) drawable).getBitmap();
                    }
                }
            }

            if (bitmap != null) {
                BlurHelper.blurAsync(getContext(), bitmap, new BlurHelper.BlurCallback() {
                    @Override
                    public void onBlurred(Bitmap blurBitmap) {
                        bottomBar.showBlurBackground(blurBitmap);
                    }
                });
            } else {
                this.bottomBar.showBlurBackground((Bitmap) null);
            }
            this.gestureHandler.setGesturesEnabled(false);
            this.videoView.setPlaybackEnabled(false);
        }
    }

    /**
     * Playback is not turned back on here. playFromIndex does that right after calling this.
     */
    private void resetBlur() {
        blurred = false;
        this.gestureHandler.setGesturesEnabled(true);
        this.bottomBar.hideBackground();
    }

    /**
     * Retries the current snip when connectivity returns. This happens only while the failed-load
     * controls are visible and a network is available. playFromIndex resets both indexes, so
     * playSnipAt does not skip the same index.
     */
    private void registerNetworkReceiver() {
        connectivityReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (!isFinishing() && isLoadingVisible()
                        && NetworkUtils3.isNetworkAvailable(context)) {
                    playFromIndex(currentIndex);
                }
            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

        registerReceiver(connectivityReceiver, filter);
    }

    private void unregisterNetworkReceiver() {
        if (connectivityReceiver != null) {
            // The exception from unregistering a receiver that is not registered is swallowed, and
            // the field is cleared either way, so a second call is harmless.
            try {
                unregisterReceiver(connectivityReceiver);
            } catch (Exception e) {
            }
        }
        connectivityReceiver = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        lifecycleDispatcher.dispatchStart();
    }

    /**
     * Read ids and pending likes are uploaded on every pause, not only on exit.
     */
    @Override
    protected void onPause() {
        super.onPause();
        lifecycleDispatcher.dispatchResume();
        reportReadSnips();
        reportPraiseCounts();
    }

    /**
     * The shared controller outlives this activity, so its handler is detached. All queued
     * messages are removed, which covers the cover timeout and the delayed finish for an empty
     * story.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        unregisterNetworkReceiver();
        mediaCache.setHandler((Handler) null);
        lifecycleDispatcher.dispatchPauseAndDetach();
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * A down event at or below the top of the bottom bar's content is not passed to the gesture
     * handler. Every down first dismisses the thumbs-up guide.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = MotionEventCompat.getActionMasked(event);
        if (action == MotionEvent.ACTION_DOWN) {
            this.navigator.dismissThumbsUpGuide();

            int gap = this.bottomBar.getContentTop();
            int y = (int) event.getY();
            if (y >= gap) {
                return false;
            }
        }
        return this.gestureHandler.dispatchTouchEvent(event);
    }

    /**
     * The isFinishing guard makes repeat calls skip the bookkeeping. Close-icon launches release
     * the shared controller and clear its expired cache.
     */
    @Override
    public void finish() {
        if (!isFinishing()) {
            if (this.launchParams.isCloseIcon()) {
                StoryVideoController.releaseInstance();
                StoryVideoController.clearExpiredCache(getApplicationContext());
            }

            // Friend mode stores the position under the user id. Story mode does so only when
            // recording was requested. maxId stays -1 when currentIndex does not point into the
            // list.
            if (this.friendVo != null) {
                long targetUid = -1;
                long maxId = -1;
                long createTime = -1;
                long uid = Long.parseLong(friendVo.getId());

                if (snipList != null && currentIndex != -1
                        && currentIndex < snipList.size()) {
                    SceneStorySnipVO snip = snipList.get(currentIndex);
                    maxId = snip.getStorySnipId();
                    createTime = snip.getGmtCreate();
                }
                this.readRecord.saveUidSnipId(uid, maxId);

                // The "story_all_read" command is sent only when the current snip's creation time
                // is newer than the saved one. Example: saved 1000, current 1500 means 1500 is
                // stored and the command goes out; saved 1500 means nothing is sent.
                if (createTime != -1) {
                    targetUid = createTime;
                    long lastVisitTime = readRecord.getUidTime(uid);

                    if (targetUid > lastVisitTime) {
                        readRecord.saveUidTime(uid, targetUid);

                        Map<String, Object> params = new HashMap<String, Object>();
                        params.put("uid", Long.valueOf(uid));
                        params.put("snipId", Long.valueOf(maxId));
                        params.put("lastUpdateTime", Long.valueOf(targetUid));

                        MessageSender.send(MainHandler.getInstance(), new CommandRequest(
                                "story_all_read",
                                params));
                    }
                }
            } else if (currentStoryId != -1 && this.launchParams.isRecordLastIndex()) {
                long targetUid = -1;
                long maxId = -1;
                long createTime = -1;

                if (snipList != null && currentIndex != -1
                        && currentIndex < snipList.size()) {
                    SceneStorySnipVO snip = snipList.get(currentIndex);
                    maxId = snip.getStorySnipId();
                    createTime = snip.getGmtCreate();
                }
                this.readRecord.saveSnipId(currentStoryId, maxId);

                if (createTime != -1) {
                    targetUid = createTime;
                    long lastVisitTime = readRecord.getStoryTime(currentStoryId);

                    if (targetUid > lastVisitTime) {
                        readRecord.saveStoryTime(currentStoryId, targetUid);

                        Map<String, Object> params = new HashMap<String, Object>();
                        params.put("storyId", Long.valueOf(currentStoryId));
                        params.put("snipId", Long.valueOf(maxId));
                        params.put("lastUpdateTime", Long.valueOf(targetUid));

                        MessageSender.send(MainHandler.getInstance(), new CommandRequest(
                                "story_all_read",
                                params));
                    }
                }
            }
        }

        super.finish();
        overridePendingTransition(R.anim.b_, R.anim.b1);
    }

    /**
     * return the snip being shown, or null
     */
    private SceneStorySnipVO currentSnip() {
        // Bounds-checked so that callers handling -1, a stale index after a deletion, or an empty
        // list get null instead of an exception.
        return snipList == null || snipList.isEmpty() || this.currentIndex < 0 || this.currentIndex >= snipList.size() ? null : snipList.get(this.currentIndex);
    }

    /**
     * find snip with snipId
     */
    private SceneStorySnipVO findSnipById(long storySnipId) {
        // Linear search over the loaded snips. A snip deleted in this session is no longer found.
        if (snipList != null && !snipList.isEmpty()) {
            for (SceneStorySnipVO vo : snipList) {
                if (vo.getStorySnipId() == storySnipId) {
                    return vo;
                }
            }
        }
        return null;
    }

    /**
     * handle message
     *
     * @param msg message
     * @return always true
     */
    @Override
    public boolean handleMessage(Message msg) {
        Logger2.debug("SNIP_PALY", "handle message:" + msg.what);

        switch (msg.what) {
            // arg1 carries the load result and arg2 the index it was for. onRetryResult ignores
            // results for indexes other than pendingIndex.
            case 10:
                onRetryResult(msg.arg1, msg.arg2);
                return true;
            // Posted from onCreate one second after the cover starts loading.
            case 20:
                onCoverTimeout();
                return true;
            case 2001:
            case 3005:
                playNextIfAllowed();
                return true;
            case 2002:
                openSenderProfile();
                return true;
            case 2003:
                // Ignored on the ending screen or when the group chat button is hidden. Otherwise
                // it opens chat input in scheme 1 and pauses playback.
                if (!blurred && this.bottomBar.isGroupChatVisible()) {
                    reportPlayState(true, 1);
                }
                return true;
            case 2004:
                onEndingPhotoClick();
                return true;
            case 2005:
                if (!DoubleClickChecker.isDoubleClick()) {
                    openRewardUrl();
                }
                return true;
            case 2006:
                onFollowClick(true);
                return true;
            case 2007:
                onFollowClick(false);
                return true;
            case 2100:
            case 2101:
                onVideoPrepared();
                return true;
            // After preparing, the pending index becomes current and the failed-load controls are
            // shown.
            case 2102:
                onVideoPrepared();
                restoreCurrentIndex();
                return true;
            case 3000:
                replayStory();
                return true;
            case 3001:
                finish();
                return true;
            case 3002:
                StatsTracker.clickButton("LWStoryPlayerViewController_24hours_snip_down_slide");
                StatsTracker.clickButton("LWStoryPlayerViewController_24hours_ending_down_slide");
                this.navigator.dismissDownGuide(this);
                finish();
                return true;
            // A tap on the ending screen closes the activity. Otherwise it dismisses the click
            // guide and advances.
            case 3006:
                if (blurred) {
                    finish();
                    return true;
                }
                this.navigator.dismissClickGuide(this);
                playNextIfAllowed();
                return true;
            case 4001:
                downloadCurrent();
                return true;
            case 4002:
                confirmDeleteSnip();
                return true;
            case 4003:
                showShareDialog();
                return true;
            case 4004:
                onPraiseClicked();
                return true;
            case 4006:
                reportPlayState(false, 2);
                return true;
            case 4007:
                shareSnipAsImage();
                return true;
            case 4008:
                openTopPraiseUser(currentSnip());
                return true;
            case 4009:
                openConversationUrl();
                return true;
            // Records the right swipe and then falls through to the same handling as message 2000.
            case 3004:
                this.navigator.dismissRightGuide(this);
                StatsTracker.clickButton("LWStoryPlayerViewController_24hours_snip_right_slide");
                // fall through
            case 2000:
                // From the ending screen this restarts at the last snip, because playFromIndex
                // clears both indexes first. A null list gives index 0, which playSnipAt ignores.
                if (blurred) {
                    playFromIndex(this.snipList != null ? this.snipList.size() - 1 : 0);
                    StatsTracker.clickButton("LWStoryPlayerViewController_24hours_ending_right_slide");
                } else {
                    playPrevious();
                }
                return true;
            // Ignored in list mode. Otherwise it falls through to the same chat-input handling as
            // message 4005.
            case 3003:
                if (this.listMode) {
                    return true;
                }
                // fall through
            case 4005:
                if (!blurred && this.bottomBar.isChatVisible()) {
                    reportPlayState(true, 2);
                }
                return true;
            default:
                return true;
        }
    }

    /**
     * Result 1 plays the pending snip. Any other result keeps the old snip's index, removes the
     * spinner and shows the retry controls.
     */
    private void onRetryResult(int result, int index) {
        if (index == this.pendingIndex) {
            if (result == 1) {
                playSnipAt(this.pendingIndex);
            } else {
                restoreCurrentIndex();
            }
        }
    }

    /**
     * Counterpart of onVideoPrepared: whichever of the two runs second hides the cover. It only
     * forces the spinner away when nothing is loading.
     */
    private void onCoverTimeout() {
        coverLoaded = true;

        if (this.videoReady) {
            hideCover();
        }

        if (this.loadState == 0) {
            finishLoading(true);
        }
    }

    /**
     * Only "video" snips get the video share channels; pictures and a null snip get the image
     * channels. The dialog starts with empty content, and SnipShareListener produces the real
     * content per channel.
     */
    private void showShareDialog() {
        SceneStorySnipVO snipVo = currentSnip();

        String shareType = snipVo != null && "video".equals(snipVo.getType()) ? "video" : "image";

        this.shareDialog = new ShareDialog(this);
        this.shareDialog.setShareUnits(this.shareDialog.getShareUnits(shareType));
        this.shareDialog.setShareListener(new SnipShareListener(this, snipVo));

        ShareContent initialShareContent = new ShareContent();
        this.shareDialog.show(initialShareContent);
    }

    /**
     * true follows the current sender and false unfollows. Nothing happens without a current snip
     * or sender.
     */
    private void onFollowClick(boolean encWxapp) {
        SceneStorySnipVO snip = currentSnip();

        if (snip != null && snip.getSender() != null) {
            if (encWxapp) {
                StatsTracker.clickButton("24hours_follow_click");
                followHelper.follow(snip);
            } else {
                followHelper.unfollow(snip);
            }
        }
    }

    private void openRewardUrl() {
        if (!TextUtils.isEmpty(rewardUrl)) {
            SceneStorySnipVO snip = currentSnip();

            if (snip != null && snip.getSender() != null) {
                StatsTracker.clickButton("24hours_reward_click");

                StringBuilder sb = new StringBuilder(rewardUrl);
                // Adds query parameters using the right separator. A reward URL that already
                // contains "?a=1" becomes "…?a=1&storyId=5&snipId=9", and one without "?" gets
                // "?storyId=5&snipId=9".
                sb.append(rewardUrl.contains("?") ? "&" : "?");
                sb.append("storyId=").append(snip.getStoryId());
                sb.append("&snipId=").append(snip.getStorySnipId());
                openWebUrl(sb.toString());
            }
        }
    }

    /**
     * Only writable stories with a known id react. The route's intent is filled by a consumer
     * built around this activity.
     */
    private void onEndingPhotoClick() {
        if (!this.readOnly && this.currentStoryId != 0) {
            StatsTracker.clickButtonWithArgs("24hours_ending_photo_click", new String[]{
                    "storyid=" + this.currentStoryId
            });

            UriRouter.openPathWithAction(this, R.string.w_, StoryVideoIntentConsumer.create(this));
        }
    }

    /**
     * Public so that code holding this activity can aim an intent at tab 1 with the current story
     * id.
     */
    public void putChangeIndexExtras(Intent intent) {
        intent.setAction("com.alibaba.android.babylon.ACTION_CHANGE_INDEX");
        intent.putExtra("tab_index", 1);
        intent.putExtra("storyId", currentStoryId);
    }

    private void openConversationUrl() {
        if (!TextUtils.isEmpty(conversationUrl)) {
            try {
                Uri uri = Uri.parse(conversationUrl);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // Limiting the intent to this package keeps the conversation URL inside the app. A
                // failure, such as no matching activity, is printed and otherwise ignored.
                intent.setPackage(getPackageName());
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void openWebUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            CommonWebViewActivity.start(this, url);
        }
    }

    private void openSenderProfile() {
        SceneStorySnipVO snip = currentSnip();
        if (snip != null && snip.getSender() != null) {
            FriendsInforActivity.launchWithSource(this,
                    snip.getSender().getId(), SourceLabels.sourceCode16);
        }
    }

    /**
     * Marks the video ready and hides the cover only if the one-second cover timeout has already
     * run.
     */
    private void onVideoPrepared() {
        videoReady = true;
        if (coverLoaded) {
            hideCover();
        }
    }

    /**
     * Video playback is paused while the confirm dialog is open and resumed on cancel.
     */
    private void confirmDeleteSnip() {
        final SceneStorySnipVO snip = currentSnip();
        if (snip != null) {
            final boolean isVideo = "video".equals(snip.getType());

            if (isVideo) {
                this.videoView.setPlaybackEnabled(false);
                this.videoView.pauseVideo();
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.a4n);
            builder.setPositiveButton(R.string.a15, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();

                    // The server delete runs asynchronously, and its result only chooses a toast.
                    // The local cache, list and video file are removed right away whatever the
                    // server answers.
                    Selrovel.getStoryService().remove(snip.getStoryId(), snip.getStorySnipId(), new SelrovelApiCallback<Void>() {
                        @Override
                        public void onSuccess(java.lang.Void result) {
                            ToastUtils.showToast(StoryVideoActivity.this.getContext(), R.string.a4r);
                        }

                        @Override
                        public void onNetworkException(NetworkException exception) {
                            super.onNetworkException(exception);
                            ToastUtils.showToast(StoryVideoActivity.this.getContext(), R.string.a4q);
                        }

                        @Override
                        public void onServiceException(ServiceException exception) {
                            super.onServiceException(exception);
                            ToastUtils.showToast(StoryVideoActivity.this.getContext(), R.string.a4q);
                        }
                    });

                    SceneStorySnipCache.deleteSnip(snip.getStorySnipId());

                    snipList.remove(snip);
                    File file = mediaCache.getVideoFile(snip);
                    if (file.exists()) {
                        file.delete();
                    }

                    if (snipList.size() > 0) {
                        if (isVideo) {
                            videoView.setPlaybackEnabled(true);
                        }

                        // The snip that followed now sits at the removed snip's index.
                        currentIndex--;
                        // Example: deleting index 2 of 5 sets currentIndex to 1 and plays index 2,
                        // the former index 3. Deleting index 4 of 5 asks for index 4 of a 4-item
                        // list, which shows the ending or loops.
                        playNextSnip();
                    } else {
                        finish();
                    }
                }
            });
            builder.setNegativeButton(R.string.h_, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    if (isVideo) {
                        videoView.setPlaybackEnabled(true);
                        videoView.startPlayback();
                    }
                }
            });
            builder.create().show();
        }
    }

    /**
     * Video snips are saved as video. Every other type goes through the image save, with the
     * matching stats tag.
     */
    private void downloadCurrent() {
        SceneStorySnipVO snip = this.currentSnip();
        if (snip != null) {
            if ("video".equals(snip.getType())) {
                this.mediaCache.saveStoryVideo(snip);
                StatsTracker.clickButtonWithArgs("VideoEditor_download_click", new String[]{
                        "type=video",
                        "sources=mine"
                });
            } else {
                this.mediaCache.saveStoryImage(snip);
                StatsTracker.clickButtonWithArgs("VideoEditor_download_click", new String[]{
                        "type=photo",
                        "sources=mine"
                });
            }
        }
    }

    /**
     * play previous media
     */
    private void playPrevious() {
        // The check uses pendingIndex, so while a snip is still downloading, "previous" is judged
        // from the requested index rather than the one on screen.
        if (this.hasSnips) {
            if (this.pendingIndex <= 0) {
                Toast.makeText(this, "没有上一个视频啦", Toast.LENGTH_SHORT).show();
            } else {
                playPreviousSnip();
            }
        }
    }

    /**
     * Advances only when no different snip is loading, so auto-advance or tap events during a
     * download are dropped.
     */
    private void playNextIfAllowed() {
        if (this.hasSnips) {
            if (this.pendingIndex == -1 || this.pendingIndex == this.currentIndex) {
                playNextSnip();
            }
        }
    }

    /**
     * Each tap adds one to this snip's pending count, and the display adds pending likes to both
     * server counts. Example: server total 10, own 3, pending 2. The tap makes pending 3 and shows
     * 13 total and 6 own.
     */
    private void onPraiseClicked() {
        SceneStorySnipVO snipVO = currentSnip();

        if (snipVO != null) {
            long storySnipId = snipVO.getStorySnipId();
            int count = 1 + NullSafeUnboxer2.toIntOrZero(this.pendingPraises.get(storySnipId));
            int led = NullSafeUnboxer2.toIntOrZero(snipVO.getPraiseCount());
            int praiseCount = snipVO.getCurrentUserPraiseCount() == null ? 0 : snipVO.getCurrentUserPraiseCount();

            this.pendingPraises.put(storySnipId, count);

            led += count;
            praiseCount += count;

            boolean highlight = this.isTopPraise(snipVO, praiseCount);
            this.bottomBar.updatePraise(led, praiseCount, highlight, true);
            this.navigator.onThumbsUpClicked();
            StatsTracker.clickButton("24hours_like_click");

            snipVO = currentSnip();
            if (snipVO != null) {
                // The preference is read only on the first like of the session and cached in
                // praiseKing.
                if (this.praiseKing == null) {
                    PreferenceUtils pre = PreferenceUtils.getInstance();
                    this.praiseKing = pre.getBoolean("show_praise_king", false);
                }

                if (!this.praiseKing) {
                    UserVO tp = snipVO.getTopPraiseUser();
                    if (tp != null) {
                        final String tpId = tp.getId();
                        final String meId = UserSession.getInstance().getUid();

                        // The current top liker already is the viewer, so there is nothing to
                        // become.
                        if (tpId != null && tpId.equals(meId)) {
                            return;
                        }
                    }

                    int topPraiseCount = NullSafeUnboxer2.toIntOrZero(snipVO.getTopPraiseCount());
                    int currentUserCount = NullSafeUnboxer2.toIntOrZero(snipVO.getCurrentUserPraiseCount());

                    // Offered once the viewer's likes pass the top count and reach at least 21.
                    // Example: top 25, own 20, pending 6 gives 26, which is more than 25 and at
                    // least 21. With top 10 and a total of 15 nothing happens, because 15 is below
                    // 21.
                    if ((currentUserCount + count) > topPraiseCount && (currentUserCount + count) >= 21) {
                        StatsTracker.clickButton("LWStoryPlayerViewController_24hours_become_king_click");
                        this.praiseKing = true;
                        PreferenceUtils pre = PreferenceUtils.getInstance();
                        pre.putBoolean2("show_praise_king", true);

                        this.bottomBar.showDialog(SnipDialogShowListener.create(this, snipVO),
                                SnipDialogDismissListener.create(this, snipVO));
                    }
                }
            }
        }
    }

    /**
     * Called around the praise king dialog. Video stops playback, pictures pause their animation,
     * and other types are left alone.
     */
    public void pauseSnipForDialog(SceneStorySnipVO vo, DialogInterface dialog) {
        if ("video".equals(vo.getType())) {
            this.videoView.setPlaybackEnabled(false);
            this.videoView.pauseVideo();
        } else if ("picture".equals(vo.getType())) {
            this.pictureView.setAnimationEnabled(false);
            this.pictureView.pauseAnimation();
        }
    }

    public void resumeSnipForDialog(SceneStorySnipVO vo, DialogInterface dialog) {
        if ("video".equals(vo.getType())) {
            this.videoView.setPlaybackEnabled(true);
            this.videoView.startPlayback();
        } else if ("picture".equals(vo.getType())) {
            this.pictureView.setAnimationEnabled(true);
            this.pictureView.resumeAnimation();
        }
    }

    /**
     * With a top liker, returns true if that liker is the viewer or praiseCount beats their count.
     * With no top liker, the threshold is more than 20. Example: 21 gives true and 20 gives false.
     * A null snip gives false.
     */
    private boolean isTopPraise(SceneStorySnipVO snip, int praiseCount) {
        boolean flag = false;

        if (snip != null) {
            UserVO tp = snip.getTopPraiseUser();
            if (tp != null) {
                int tc = NullSafeUnboxer2.toIntOrZero(snip.getTopPraiseCount());
                final String tpId = tp.getId();
                final String meId = UserSession.getInstance().getUid();

                if (tpId != null && tpId.equals(meId)) {
                    flag = true;
                } else if (praiseCount > tc) {
                    flag = true;
                }
            } else if (praiseCount > 20) {
                flag = true;
            }
        }

        return flag;
    }

    /**
     * true opens chat input: it pauses the current video or picture animation and hides the
     * content and group chat button. false reverses this, and the group chat button reappears only
     * when a conversation URL exists.
     */
    private void reportPlayState(boolean themePlayed, int scheme) {
        SceneStorySnipVO snip = this.currentSnip();

        if (snip != null) {
            if (themePlayed) {
                if ("video".equals(snip.getType())) {
                    videoView.setPlaybackEnabled(false);
                    videoView.pauseVideo();
                } else if ("picture".equals(snip.getType())) {
                    pictureView.setAnimationEnabled(false);
                    pictureView.pauseAnimation();
                }

                this.bottomBar.setGroupChatVisible(false);
            } else {
                if ("video".equals(snip.getType())) {
                    videoView.setPlaybackEnabled(true);
                    videoView.startPlayback();
                } else if ("picture".equals(snip.getType())) {
                    pictureView.setAnimationEnabled(true);
                    pictureView.resumeAnimation();
                }

                this.bottomBar.setGroupChatVisible(!TextUtils.isEmpty(conversationUrl));
            }

            this.bottomBar.setContentVisible(!themePlayed);
            // The chat button is touched only for other people's snips. It is shown when chat
            // input is closed and the sender is in the friends cache.
            if (!this.isOwnSnip(snip)) {
                boolean show = !themePlayed && isFollowing(snip);
                this.bottomBar.setChatVisible(show);
            }

            SceneStoryVO vo = SceneStoryCache.getStory(this.currentStoryId);
            // The story name comes from the story cache and is empty when the story is not cached.
            final String storyName = (vo == null ? "" : vo.getName());
            this.guideView.setChatInputVisible(themePlayed, currentSnip(), this.conversationUrl, storyName, scheme);
        }
    }

    /**
     * Works only when there is a current snip with a sender. The chain captures a composed bitmap,
     * passes it through the two factory-built steps, which receive this activity and the ids, and
     * reports to the boolean and error actions.
     */
    private void shareSnipAsImage() {
        SceneStorySnipVO snip = currentSnip();

        if (snip != null && snip.getSender() != null) {
            final int index = this.currentIndex;
            final String storyId = String.valueOf(snip.getStoryId());
            final String snipId = String.valueOf(snip.getStorySnipId());

            this.captureSnipBitmap(snip)
                    .concatMap(StoryVideoBitmapFunc.create(this))
                    .concatMap(StoryVideoFileFunc.create(this, storyId, snipId, snip))
                    .subscribe(StoryVideoBooleanAction.create(this), StoryVideoErrorAction.create(this));
        }
    }

    /**
     * Public wrapper that saves the bitmap through saveBitmapFile with the activity context.
     */
    public Observable saveShareImage(Bitmap bitmap) {
        return saveBitmapFile(this.getActivityContext(), bitmap);
    }

    /**
     * Public wrapper that reads the sender's id from vo and lets shareImageToTarget choose between
     * group chat and a direct chat.
     */
    public Observable sendImageToConversation(String storyId, String snipId, SceneStorySnipVO vo, File file) {
        return shareImageToTarget(storyId, snipId, this.getActivityContext(), file, vo.getSender().getId());
    }

    public void onImageSent(Boolean flag) {
        this.showToast("已发到聊天群");
    }

    public void onImageSendFailed(Throwable throwable) {
        this.showToast("消息发送失败");
    }

    /**
     * Long toast placed at the top, 50 px down, instead of the default bottom position.
     */
    private void showToast(String msg) {
        Toast toast = Toast.makeText(this.getActivityContext(), msg, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 50);
        toast.show();
    }

    /**
     * No scheduler is set, so this runs on the subscribing thread. That is the main thread when
     * started from handleMessage, which matters because it reads views and changes playback.
     */
    private Observable<Bitmap> captureSnipBitmap(final SceneStorySnipVO snip) {
        return Observable.create(new Observable.OnSubscribe<Bitmap>() {
            @Override
            public void call(Subscriber<? super Bitmap> subscriber) {
                long startTime = System.currentTimeMillis();
                Bitmap bitmap = null;

                if ("video".equals(snip.getType())) {
                    bitmap = videoView.captureFrame();
                } else if ("picture".equals(snip.getType())) {
                    bitmap = pictureView.getBitmap();
                }

                if (bitmap == null) {
                    subscriber.onError(new Exception("bitmap is null"));
                } else {
                    // The output matches the content view's current size, so a view that has not
                    // been measured gives an empty canvas size.
                    Bitmap output = Bitmap.createBitmap(
                            contentView.getWidth(),
                            contentView.getHeight(),
                            Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(output);

                    long time = System.currentTimeMillis();
                    int canvasWidth = canvas.getWidth();
                    int canvasHeight = canvas.getHeight();
                    int bitmapWidth = bitmap.getWidth();
                    int bitmapHeight = bitmap.getHeight();

                    int viewDx = 0;
                    int viewDy = 0;

                    Rect src = new Rect();
                    src.set(0, 0, bitmap.getWidth(), bitmap.getHeight());

                    // scale the frame to cover the canvas, centered
                    float scale = (bitmapWidth > bitmapHeight) ? 1.0f * canvasHeight / bitmapHeight : 1.0f * canvasWidth / bitmapWidth;
                    int targetWidth = (int) (bitmapWidth * scale + 0.5f);
                    int targetHeight = (int) (bitmapHeight * scale + 0.5f);
                    viewDx = (canvasWidth - targetWidth) / 2;
                    viewDy = (canvasHeight - targetHeight) / 2;

                    int dstLeft = viewDx;
                    int dstTop = viewDy;
                    int dstRight = dstLeft + targetWidth;
                    int dstBottom = dstTop + targetHeight;

                    Rect dst = new Rect();
                    dst.set(dstLeft, dstTop, dstRight, dstBottom);

                    final Paint paint = new Paint();
                    paint.setAntiAlias(true);

                    canvas.drawBitmap(bitmap, src, dst, paint);

                    // Subtitles are drawn on top only when shown, then the dimmed chat input. Chat
                    // input is closed only after capture, so the snapshot still includes it.
                    if (overlayView.isShowing()) {
                        overlayView.drawSnapshot(canvas);
                    }

                    guideView.drawDimmedSnapshot(canvas);
                    reportPlayState(false, 2);

                    subscriber.onNext(output);
                    subscriber.onCompleted();
                }
            }
        });
    }

    /**
     * Names the file from the current time down to the second, saves with quality 80 on a new
     * thread, and delivers on the main thread. Success is judged by whether the file exists
     * afterwards.
     */
    private Observable<File> saveBitmapFile(final Context context, final Bitmap bitmap) {
        return Observable.create(new Observable.OnSubscribe<File>() {
            @Override
            public void call(Subscriber<? super File> subscriber) {
                File imageDir = FileUtils.getDir(context, "image");
                SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMdd-HHmmss");
                String timestamp = fmt.format(new Date(System.currentTimeMillis()));
                String imageName = String.format("IMG_%s.png", timestamp);
                ImageUtils.saveBitmap(imageDir.getAbsolutePath(), imageName, bitmap, 80);
                File file = new File(imageDir, imageName);
                if (file.exists()) {
                    subscriber.onNext(file);
                    subscriber.onCompleted();
                } else {
                    subscriber.onError(new Exception("save bitmap fail"));
                }
            }
        }).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Group chat is used only when a conversation URL exists and the chat input's send mode is 1.
     * Every other case sends to the snip's sender directly.
     */
    private Observable<Boolean> shareImageToTarget(final String storyId, final String snipId, final Context context, final File imageFile, final String userId) {
        if (!TextUtils.isEmpty(conversationUrl)
                && guideView.getSendMode() == 1) {
            return shareToGroupChat(storyId, snipId, context, imageFile);
        }
        return shareToUserChat(storyId, snipId, context, imageFile, userId);
    }

    /**
     * Reads conversationId and code from the conversation URL. A missing id fails at once.
     * Otherwise the app joins the conversation, saves it as a local session and sends the image.
     * Failures and exceptions thrown while starting the call go to onError.
     */
    private Observable<Boolean> shareToGroupChat(final String storyId, final String snipId, final Context context, final File imageFile) {
        StatsTracker.clickButton("LWStoryPlayerViewController_24hours_groupchatsend_click");
        Uri uri = Uri.parse(conversationUrl);
        String id = uri.getQueryParameter("conversationId");
        final String code = uri.getQueryParameter("code");

        Observable<Boolean> observable;
        if (TextUtils.isEmpty(id)) {
            observable = Observable.error(new Exception("not found session"));
        } else {
            final String sessionId = id.trim();
            observable = Observable.create(new Observable.OnSubscribe<Boolean>() {
                @Override
                public void call(final Subscriber<? super Boolean> subscriber) {
                    try {
                        if (!subscriber.isUnsubscribed()) {
                            Selrovel.getMessageService().joinConversation(sessionId, code, new SelrovelApiCallback<ConversationVO>(context) {
                                @Override
                                public void onSuccess(ConversationVO result) {
                                    if (result != null) {
                                        String kernelId = UserSession.getInstance().getUid();
                                        SessionModel session = SessionModel.createModelByConversationVO(kernelId, result);
                                        SessionDbHelper.saveSession(this.context, kernelId, session, false, true);

                                        sendImageMessage(this.context, imageFile, subscriber, sessionId, storyId, snipId);
                                    } else {
                                        subscriber.onError(new Exception("not found session"));
                                    }
                                }

                                @Override
                                public void onNetworkException(NetworkException exception) {
                                    super.onNetworkException(exception);
                                    subscriber.onError(exception);
                                }

                                @Override
                                public void onServiceException(ServiceException exception) {
                                    super.onServiceException(exception);
                                    subscriber.onError(exception);
                                }
                            });
                        }
                    } catch (Throwable e) {
                        subscriber.onError(e);
                    }
                }
            });
        }
        return observable;
    }

    /**
     * Reuses the local session for this user when one has an id. Otherwise it creates a
     * conversation with the user as the only receiver and sends once the server returns a
     * non-empty id. Results are observed on the main thread.
     */
    private Observable<Boolean> shareToUserChat(final String storyId, final String snipId, final Context context, final File imageFile, final String userId) {
        return Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(final Subscriber<? super Boolean> subscriber) {
                SessionModel model = SessionDbHelper.findByUserId(userId);
                String id = model != null ? model.getDataId() : null;

                if (!TextUtils.isEmpty(id)) {
                    sendImageMessage(context, imageFile, subscriber, id, storyId, snipId);
                } else {
                    List<String> receivers = new ArrayList<String>();
                    receivers.add(userId);
                    Selrovel.getMessageService().createConversation(receivers, "", new SelrovelApiCallback<ConversationVO>(context) {
                        @Override
                        public void onSuccess(ConversationVO result) {
                            String id = result != null ? result.getId() : null;

                            if (TextUtils.isEmpty(id)) {
                                subscriber.onError(new Exception("conversation id is empty"));
                            } else {
                                sendImageMessage(this.context, imageFile, subscriber, result.getId(), storyId, snipId);
                            }
                        }

                        @Override
                        public void onServiceException(ServiceException exception) {
                            super.onServiceException(exception);
                            subscriber.onError(exception);
                        }

                        @Override
                        public void onNetworkException(NetworkException exception) {
                            super.onNetworkException(exception);
                            subscriber.onError(exception);
                        }
                    });
                }
            }
        }).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The message carries a story-detail link with the two ids. true is emitted and the stream
     * completes as soon as sendSourcedPhotos returns.
     */
    private void sendImageMessage(Context context, File imageFile, Subscriber<? super Boolean> subscriber, String id, String storyId, String snipId) {
        ChatMessageSender sender = new ChatMessageSender(context, StoryVideoCondition.getInstance());
        String source = String.format("selrovel://go/story_detail?storyId=%s&snipId=%s", storyId, snipId);
        sender.sendSourcedPhotos(new File[]{imageFile}, false, false, "story", null, id, SourceLabels.sourceCode16, source);
        subscriber.onNext(true);
        subscriber.onCompleted();
    }

    public static boolean isSharingSupported() {
        return true;
    }

    /**
     * Following means the sender's id is present in the friends cache. A null snip, a null sender
     * or an empty id gives false.
     */
    private boolean isFollowing(SceneStorySnipVO snip) {
        boolean flag = false;

        if (snip != null) {
            UserVO senderVO = snip.getSender();
            if (senderVO != null) {
                String senderId = senderVO.getId();
                if (!TextUtils.isEmpty(senderId)) {
                    ConnectionVO connectionVO = FriendsCache.getFriend(senderId);
                    if (connectionVO != null) {
                        flag = true;
                    }
                }
            }
        }
        return flag;
    }

    /**
     * Results that arrive after the activity has started finishing are dropped. A network or
     * service error removes the spinner and shows the non-cancelable error dialog, whose button
     * closes the activity.
     */
    private void loadFriendSnips(long targetUserId) {
        this.showLoading();
        Selrovel.getStoryService().listFriendAndFollowSnip(targetUserId, 0L, 0, new SelrovelApiCallback<StorySnipResultCursorList<SceneStorySnipVO>>() {
            @Override
            public void onSuccess(StorySnipResultCursorList<SceneStorySnipVO> result) {
                if (!StoryVideoActivity.this.isFinishing()) {
                    onSnipsLoaded(result);
                }
            }

            @Override
            public void onNetworkException(NetworkException exception) {
                super.onNetworkException(exception);
                if (!StoryVideoActivity.this.isFinishing()) {
                    finishLoading(true);
                    showLoadError();
                }
            }

            @Override
            public void onServiceException(ServiceException exception) {
                super.onServiceException(exception);
                if (!StoryVideoActivity.this.isFinishing()) {
                    finishLoading(true);
                    showLoadError();
                }
            }
        });
    }

    /**
     * Same flow as loadFriendSnips, but loads by story id and sends the current longitude and
     * latitude from LocationHelper.
     */
    private void loadStorySnips(long storyId) {
        LocationHelper helper = LocationHelper.getInstance(this);
        this.showLoading();

        Selrovel.getStoryService().listSnip(storyId, 0L, 0, helper.getLongitude(), helper.getLatitude(), new SelrovelApiCallback<StorySnipResultCursorList<SceneStorySnipVO>>() {
            @Override
            public void onSuccess(StorySnipResultCursorList<SceneStorySnipVO> result) {
                if (!StoryVideoActivity.this.isFinishing()) {
                    onSnipsLoaded(result);
                }
            }

            @Override
            public void onNetworkException(NetworkException exception) {
                super.onNetworkException(exception);
                if (!StoryVideoActivity.this.isFinishing()) {
                    finishLoading(true);
                    showLoadError();
                }
            }

            @Override
            public void onServiceException(ServiceException exception) {
                super.onServiceException(exception);
                if (!StoryVideoActivity.this.isFinishing()) {
                    finishLoading(true);
                    showLoadError();
                }
            }
        });
    }

    /**
     * The list is filtered with SnipFilterPredicate. readOnly keeps its previous value when the
     * server sends null, while both URLs are overwritten even with null.
     */
    private void onSnipsLoaded(StorySnipResultCursorList<SceneStorySnipVO> result) {
        this.snipList = FluentList.filter(result.getValues(), SnipFilterPredicate.getInstance());
        this.readOnly = result.getReadOnly() == null ? this.readOnly : result.getReadOnly();
        this.conversationUrl = result.getConversationUrl();
        this.rewardUrl = result.getRewardUrl();

        // An empty list is forced out of loading, because no prepare message will ever clear it.
        // Otherwise the spinner waits for the cover as usual.
        if (snipList == null || snipList.isEmpty()) {
            finishLoading(true);
        } else {
            hideLoading();
        }

        loadSnipsToPlayer();
    }

    /**
     * A snip is empty when its main URL is missing. Types other than "video" and "picture" are
     * never reported as empty.
     */
    public static boolean isSnipEmpty(SceneStorySnipVO vo) {
        if ("video".equals(vo.getType())) {
            return TextUtils.isEmpty(vo.getVideo());
        }
        if ("picture".equals(vo.getType())) {
            return TextUtils.isEmpty(vo.getPicture());
        }
        return false;
    }

    private void showLoadError() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.a4e);
        builder.setPositiveButton(R.string.a4_, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });
        builder.setCancelable(false);
        builder.create().show();
    }

    /**
     * Going through playFromIndex clears the blur and indexes, so index 0 plays even when it is
     * the current snip.
     */
    private void replayStory() {
        this.playFromIndex(0);
        StatsTracker.clickButtonWithArgs("24hours_ending_replay_click", new String[]{"storyid=" + this.currentStoryId});
    }

    /**
     * Resetting currentIndex to -1 gets past playSnipAt's same-index guard. For example, it lets
     * the network retry reload index 3 while index 3 is current.
     */
    private void playFromIndex(int index) {
        this.currentIndex = -1;
        this.pendingIndex = -1;
        this.resetBlur();
        this.videoView.setPlaybackEnabled(true);
        this.playSnipAt(index);
    }

    /**
     * Does nothing for an empty list or when asked for the snip already on screen. Any playing
     * video is paused first.
     */
    private void playSnipAt(int index) {
        if (this.snipList != null && !this.snipList.isEmpty() && index != this.currentIndex) {
            if (this.videoView != null) {
                this.videoView.pauseVideo();
            }

            // Past the end, both indexes are clamped to the last snip. Looping launches replay
            // from 0; others show the blurred ending. Either way the spinner and retry controls
            // are removed.
            if (index >= this.snipList.size()) {
                this.currentIndex = this.snipList.size() - 1;
                this.pendingIndex = this.currentIndex;

                if (this.launchParams.isLoop()) {
                    this.replayStory();
                } else {
                    this.showBlurBackground();
                }
                this.finishLoading(true);
                this.hideControls();
            } else {
                SceneStorySnipVO snip = this.snipList.get(index);
                boolean isReady = false;

                if ("video".equals(snip.getType())) {
                    if (this.mediaCache.isVideoCached(snip)) {
                        isReady = true;
                        this.pendingIndex = index;
                        this.currentIndex = index;

                        File file = this.mediaCache.getVideoFile(snip);
                        this.playVideoFile(file.getAbsolutePath());
                        this.hideLoading();
                        this.resetPicture();
                    } else {
                        this.pendingIndex = index;
                        this.showLoading();
                        this.preloadSnip(this.pendingIndex);
                    }
                } else if ("picture".equals(snip.getType())) {
                    isReady = true;

                    this.pendingIndex = index;
                    this.currentIndex = index;

                    // Pictures play at once. The video view is stopped and recreated so that the
                    // previous frame does not show under the picture.
                    this.videoView.stopPlayback();
                    this.showPicture(snip.getPicture());
                    this.restartVideo();
                    this.hideLoading();
                }

                // Types other than "video" and "picture" are never marked ready, so nothing below
                // runs for them.
                if (isReady) {
                    int videoWidth = 0;
                    int videoHeight = 0;

                    // Video snips use their declared size. Pictures reuse the video view's size,
                    // so the subtitle overlay is placed against the same frame.
                    if ("video".equals(snip.getType())) {
                        videoWidth = snip.getVideoWidth();
                        videoHeight = snip.getVideoHeight();
                    } else {
                        videoWidth = this.videoView.getVideoWidth();
                        videoHeight = this.videoView.getVideoHeight();
                    }

                    this.overlayView.showSummary(videoView.getVideoWidth(), videoView.getVideoHeight(), videoWidth, videoHeight, snip.getSummary(), snip.getExtra());

                    boolean isOwnSnip = this.isOwnSnip(snip);
                    this.updateAvatar(snip);
                    this.updateMessageVisibility(snip, isOwnSnip);
                    this.updateRewardVisibility(snip, isOwnSnip);
                    this.updatePraiseUi(snip);
                    this.updateFollowState(snip, isOwnSnip);

                    this.readSnipIds.add(snip.getStorySnipId());

                    this.hideLoading();
                    this.hideControls();

                    this.statsTracker.show(snip.getStoryId(), snip.getStorySnipId());
                    if (!this.listMode) {
                        this.navigator.showNextGuide();
                    }

                    // Preloads the next two snips. preloadSnip skips indexes past the end, so at
                    // index 3 of 5 only index 4 is loaded.
                    for (int i = 1; i <= 2; i++) {
                        this.preloadSnip(index + i);
                    }

                    if (this.listMode) {
                        this.bottomBar.bindStory(snip);
                    }
                }
            }
        }
    }

    /**
     * In list mode every snip counts as the viewer's own. Otherwise the sender's id must equal the
     * logged-in uid, and a null snip or sender gives false.
     */
    private boolean isOwnSnip(SceneStorySnipVO snip) {
        boolean isOwnSnip = false;
        if (snip != null) {
            String senderId = snip.getSender() != null ? snip.getSender().getId() : null;
            if (this.listMode || (senderId != null && senderId.equals(UserSession.getInstance().getUid()))) {
                isOwnSnip = true;
            }
        }
        return isOwnSnip;
    }

    /**
     * The chat button appears only for other people's snips whose sender is in the friends cache.
     */
    private void updateFollowState(SceneStorySnipVO snip, boolean isOwnSnip) {
        if (isOwnSnip || !isFollowing(snip)) {
            this.bottomBar.setChatVisible(false);
        } else {
            this.bottomBar.setChatVisible(true);
        }
    }

    /**
     * Uses the same sum as onPraiseClicked, server counts plus pending taps, but passes false as
     * the last argument where a tap passes true.
     */
    private void updatePraiseUi(SceneStorySnipVO snip) {
        if (this.listMode) {
            this.bottomBar.setLikeButtonVisible(false);
        } else {
            int ledPraiseCount = 0;
            if (snip.getPraiseCount() != null) {
                ledPraiseCount = snip.getPraiseCount();
            }

            int currentUserPraiseCount = 0;
            if (snip.getCurrentUserPraiseCount() != null) {
                currentUserPraiseCount = snip.getCurrentUserPraiseCount();
            }

            Integer pendingPraise = this.pendingPraises.get(snip.getStorySnipId());//从点赞待处理列表取得count
            ledPraiseCount += pendingPraise == null ? 0 : pendingPraise;
            currentUserPraiseCount += pendingPraise == null ? 0 : pendingPraise;

            this.bottomBar.setLikeButtonVisible(true);

            boolean isTopPraise = this.isTopPraise(snip, currentUserPraiseCount);
            this.bottomBar.updatePraise(ledPraiseCount, currentUserPraiseCount, isTopPraise, false);
        }
    }

    /**
     * The first action button appears only on other people's snips and only when the story has a
     * reward URL.
     */
    private void updateRewardVisibility(SceneStorySnipVO snip, boolean isOwnSnip) {
        if (isOwnSnip) {
            this.bottomBar.setFirstActionVisible(false);
        } else {
            this.bottomBar.setFirstActionVisible(!TextUtils.isEmpty(rewardUrl));
        }
    }

    /**
     * The second action button appears on other people's snips while their sender is not yet
     * followed.
     */
    private void updateMessageVisibility(SceneStorySnipVO snip, boolean isOwnSnip) {
        if (isOwnSnip) {
            this.bottomBar.setSecondActionVisible(false);
        } else {
            this.bottomBar.setSecondActionVisible(!this.followHelper.isFollowed(snip));
        }
    }

    /**
     * Opens the top liker's page with their uid and this screen's source code. Nothing happens
     * when the snip has no top liker.
     */
    private void openTopPraiseUser(SceneStorySnipVO snip) {
        if (snip.getTopPraiseUser() != null) {
            final String uid = snip.getTopPraiseUser().getId();

            UriRouter.route(this, R.string.vs).navigate(new IntentConsumer<Intent>() {
                @Override
                public void accept(Intent intent) {
                    intent.putExtra("uid", uid);
                    intent.putExtra("sourceType", SourceLabels.sourceCode16);
                }
            });
        }
    }

    /**
     * Skipped in list mode. A snip without a sender leaves the previous avatar in place.
     */
    private void updateAvatar(SceneStorySnipVO snip) {
        if (!this.listMode) {
            UserVO senderVO = snip.getSender();
            if (senderVO != null) {
                this.bottomBar.setAuthorAvatar(senderVO.getAvatar());
            }
        }
    }

    /**
     * play previous media
     */
    private void playPreviousSnip() {
        // Steps from currentIndex, the snip on screen, not from a pending download.
        int index = this.currentIndex - 1;
        this.playSnipAt(index);
    }

    /**
     * play next media
     */
    private void playNextSnip() {
        // Steps from currentIndex. Past the last snip, playSnipAt shows the ending or loops.
        int index = this.currentIndex + 1;
        this.playSnipAt(index);
    }

    /**
     * preload snip
     *
     * @param index snip index
     */
    private void preloadSnip(int index) {
        // Only the upper bound is checked. Videos go to the shared controller with their index,
        // and pictures are warmed in the picture view.
        if (snipList != null && snipList.size() > index) {
            SceneStorySnipVO snip = snipList.get(index);

            if ("video".equals(snip.getType())) {
                mediaCache.loadStoryVideo(index, snip);
            } else if ("picture".equals(snip.getType())) {
                this.pictureView.preloadImage(snip.getPicture());
            }
        }
    }

    /**
     * Used after a failed or finished load: the requested index becomes current and its avatar is
     * shown. The retry controls become visible, which lets the network receiver retry.
     */
    private void restoreCurrentIndex() {
        currentIndex = pendingIndex;
        if (snipList != null && currentIndex >= 0 && currentIndex < snipList.size()) {
            updateAvatar(snipList.get(currentIndex));
        }

        hideLoading();
        showControls();
    }

    /**
     * report read record
     */
    private void reportReadSnips() {
        // Skipped in list mode, when nothing was shown, or when the story is unknown. The ids are
        // joined with commas; for example, the set {7, 9} becomes "7,9" in set order.
        if (!this.listMode && !readSnipIds.isEmpty() && currentStoryId != -1) {
            StringBuilder snipIds = new StringBuilder();

            HashSet<Long> temp = new HashSet<Long>(readSnipIds);
            for (long snipId : temp) {
                if (snipIds.length() > 0) {
                    snipIds.append(",");
                }
                snipIds.append(snipId);
            }
            String faked = snipIds.toString();
            Logger2.debug("StoryVideoActivity", "reportSnipHasRead-->" + faked);
            // The set is cleared before the request, so these ids are not sent again even if the
            // upload fails.
            readSnipIds.clear();

            // Launches with a story id report per story. Others report per friend user id when the
            // launch carried one.
            if (this.launchParams.getStoryId() > 0) {
                Selrovel.getStoryService().reportHasRead(currentStoryId, faked, new SelrovelApiCallback<Void>() {
                    @Override
                    public void onSuccess(java.lang.Void result) {

                    }
                });
            } else {
                this.friendVo = this.launchParams.getFriendAndFollow();
                if (this.friendVo != null) {
                    Selrovel.getStoryService().userReportHasRead(Long.valueOf(this.friendVo.getId()), faked, new SelrovelApiCallback<Void>() {
                        @Override
                        public void onSuccess(java.lang.Void result) {

                        }
                    });
                }
            }
        }
    }

    /**
     * report praise count
     */
    private void reportPraiseCounts() {
        // Sends one JSON object per snip with snipId, praiseCount and senderId. Zero counts, snips
        // no longer in the list and snips without a sender are left out.
        if (!this.listMode && !pendingPraises.isEmpty() && currentStoryId != -1) {
            JSONArray payload = new JSONArray();
            for (long snipId : this.pendingPraises.keySet()) {
                Integer count = this.pendingPraises.get(snipId);

                if (count != null && count != 0) {
                    SceneStorySnipVO snip = this.findSnipById(snipId);
                    if (snip != null) {
                        UserVO sender = snip.getSender();
                        if (sender != null) {
                            JSONObject item = new JSONObject();
                            item.put("snipId", snipId);
                            item.put("praiseCount", count);
                            item.put("senderId", sender.getId());

                            payload.add(item);
                        }
                    }
                }
            }

            Selrovel.getStoryService().updateSnipPraise(payload.toJSONString(), new SelrovelApiCallback<Void>() {
                @Override
                public void onSuccess(java.lang.Void result) {
                    // Cleared only on success, so after a failed upload the same counts, plus any
                    // new taps, go out on the next pause.
                    pendingPraises.clear();
                }
            });
        }
    }

}
