/*
 * Activity for writing and sending a post: free text with mentions and emotions, up to nine
 * pictures, a recorded video or a picked song, optionally tied to an event, a place and a lottery
 * result. Static launch helpers put extras that onCreate reads to set up the event, winner, video
 * or shared-content state, and onActivityResult and onNewIntent bring back pictures, edited
 * images, captured video, places and songs. Attached pictures live in the parallel lists
 * imageFiles and bitmaps and as item views at the head of picContainer, and the add, load and
 * delete helpers keep all three in step. Sending builds a post job whose class depends on the
 * media kind and on whether the event has a title, hands it to SendJobService and closes the
 * screen.
 */
package com.alibaba.android.babylon.biz.moment.activity;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.biz.friend.activity.AtFriendsListActivity;
import com.alibaba.android.babylon.biz.image.PicViewWithCommentActivity;
import com.alibaba.android.babylon.biz.media.VideoPlayerActivity;
import com.alibaba.android.babylon.biz.moment.task.AbsPostJob;
import com.alibaba.android.babylon.biz.moment.task.BasicMusicPostJob;
import com.alibaba.android.babylon.biz.moment.task.BasicPostJob;
import com.alibaba.android.babylon.biz.moment.task.BasicVideoPostJob;
import com.alibaba.android.babylon.biz.moment.task.EventMusicPostJob;
import com.alibaba.android.babylon.biz.moment.task.EventPostJob;
import com.alibaba.android.babylon.biz.moment.task.EventVideoPostJob;
import com.alibaba.android.babylon.biz.offline.SendJobService;
import com.alibaba.android.babylon.common.audio.VoicePlayView;
import com.alibaba.android.babylon.common.base.activity.MultimediaActivity;
import com.alibaba.android.babylon.common.emotion.EmotionPanel;
import com.alibaba.android.babylon.common.emotion.EmotionParser;
import com.alibaba.android.babylon.imageedit.home.activity.ImageEditActivity;
import com.alibaba.android.babylon.model.SelrovelDataType;
import com.alibaba.android.babylon.push.config.SwitchFactory;
import com.alibaba.android.babylon.push.config.UserSwitchEnum;
import com.alibaba.android.babylon.tools.BabylonToast;
import com.alibaba.android.babylon.tools.ImageUtils;
import com.alibaba.android.babylon.widget.SelrovelEditText;
import com.alibaba.android.babylon.widget.MoreItemDialog;
import com.alibaba.laiwang.tide.album.app.AlbumsActivity;
import com.selrovel.openapi.model.ConnectionVO;
import com.selrovel.openapi.model.EventVO;
import com.selrovel.openapi.model.FeedVO;
import com.selrovel.openapi.model.LocationVO;
import com.selrovel.openapi.model.PostImageVO;
import com.selrovel.openapi.model.VenueVO;
import com.selvanix.xiamisdk.XiamiAPI;
import com.selvanix.xiamisdk.data.SongInfo;
import com.selvanix.xiamisdk.util.URLUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.CommandCenter;
import unnamed.CommandHandlerBase;
import unnamed.DisplayUtils;
import unnamed.FileUtils;
import unnamed.ImageLoaderManager;
import unnamed.SelrovelCacheHelper;
import unnamed.ListUtils2;
import unnamed.LocationCallback;
import unnamed.LocationHelper2;
import unnamed.Logger2;
import unnamed.BitmapThumbnailer;
import unnamed.NetworkUtils3;
import unnamed.PhotoMapper;
import unnamed.PostUtils;
import unnamed.PreferenceUtils;
import unnamed.ReplyMentionHelper;
import unnamed.SimpleTextWatcher;
import unnamed.StringUtils;
import unnamed.ThreadPools;
import unnamed.ThumbnailGridHelper;
import unnamed.ToastUtils;
import unnamed.TranscodeServiceManager;
import unnamed.UserSession;
import unnamed.StatsTracker;
import unnamed.XiamiPlayManager;

public class CreateFeedActivity extends MultimediaActivity implements View.OnClickListener {

    /**
     * Event the post belongs to. After readEventExtras has run it is non-null, because a missing
     * extra becomes an empty EventVO, so a non-empty title is what selects the event job classes
     * over the plain story ones.
     */
    private EventVO event;
    private HorizontalScrollView picScroll;
    private View addPicButton;
    private View emptyPicHint;
    private View picCountBar;
    private TextView picCountText;
    private LinearLayout eventLayout;
    private TextView eventTitle;
    /**
     * Row whose click flips the vote checkbox; applyBizType later reads that checkbox to mark the
     * post as a vote.
     */
    private View eventBar;
    private LocalBroadcastManager localBroadcast;
    private GestureDetector gestureDetector;
    /**
     * Created on the first back press in video mode and reused on later presses.
     */
    private MoreItemDialog moreDialog;
    private ImageButton emotionToggleButton;
    private ImageButton atFriendsButton;
    private SelrovelEditText editText;
    private EmotionPanel emotionPanel;
    private AlertDialog alertDialog;
    // 中奖信息
    private int winningCount;
    /**
     * Lottery post id from the winner launch; it goes into the appended result link and the JSON
     * extra, and text event posts also get it as their lottery post id.
     */
    private String contestPostId;
    private LinearLayout winnerLayout;
    /**
     * Non-null only after the winner branch of readEventExtras ran; sendByMode and applyBizType
     * use that null test to recognise a lottery result post.
     */
    private TextView contestText;
    /**
     * At most five avatar slots are drawn, and when there are more than four winners the fifth
     * slot shows a fixed drawable rather than a fifth avatar.
     */
    private final int avatarDisplayMax = 5;
    private final int avatarRowCount = 4;
    /**
     * Upper bound on an avatar's side in dp; dpToPx converts it before it is compared with the
     * pixel width taken from the screen.
     */
    private final int avatarSizeDp = 40;

    /**
     * Set only when a thumbnail arrived through the launch extras; sendVideoPost and the save
     * option refuse to act without it even when hasVideo is true.
     */
    private boolean hasVideoFile = false;
    /**
     * Both guide flags start from the isVideoGuide extra, and the touch handlers of the guide
     * dialogs clear them after dismissal.
     */
    private boolean videoGuideShown = false;
    private boolean recordGuideShown = false;
    private Dialog recordGuideDialog = null;
    private Dialog videoGuideDialog = null;

    private VenueVO venue;
    private boolean fromEvent = false;
    /**
     * Preference key per user id that records whether the last post carried a place; initLocation
     * auto-locates only when it reads true, with true as the default.
     */
    private String cacheKey;
    protected CommandCenter eventBus;
    private LinearLayout locationLayout;
    private TextView locationText;
    private ImageView locationIcon;
    /**
     * True while pictures are attached or loading; sendPost uses it to choose image mode and
     * onBackPressed to ask before discarding.
     */
    private boolean hasContent = false;
    /**
     * Mode values for sendByMode; being final compile-time constants lets them serve as switch
     * case labels there.
     */
    private final int modeText = 0;
    private final int modeImage = 1;

    /**
     * Set when an imageUri extra sent the user straight into the image editor, so cancelling that
     * editor closes this screen as well.
     */
    private boolean fromImageEdit = false;

    private boolean pluginEnabled = true;

    /**
     * picCount counts the item views now shown, loading placeholders included, and drives the n/9
     * label; picCountSaved is the container index where the next loaded batch begins.
     */
    private int picCount = 0;
    private int picCountSaved = 0;
    /**
     * Absolute image paths read back from the saved state after the activity was recreated.
     */
    private List<String> savedPaths;

    /**
     * Decoded previews kept index for index with imageFiles; each picture view carries its bitmap
     * as tag, so click handlers find the index by identity with indexOf.
     */
    private List<Bitmap> bitmaps;

    private View songPanel;
    private ImageButton musicButton;
    private ImageView songCover;
    private ImageView songPlayButton;
    private TextView songNameText;
    private TextView artistNameText;
    private TextView removeSongText;
    /**
     * Moment this screen started playback; passed to isPlayingSong so that only playback started
     * here is stopped on toggle, song change, removal or destroy.
     */
    private Date playStartTime;

    /** 开启发表界面 */
    public static final void startFeed(Context context) {
        Intent intent = new Intent(context, CreateFeedActivity.class);
        context.startActivity(intent);
    }

    /** 开启发表活动界面 */
    public static final void startFeedWithEvent(Context context, EventVO event) {
        Intent intent = new Intent(context, CreateFeedActivity.class);
        intent.putExtra("event", event);
        context.startActivity(intent);
    }

    /** 抽奖结果发布页面 */
    public static final void startWinnerFeed(Context context, EventVO event, ArrayList<String> avatars, String postId,
            int winning_count) {
        // CLEAR_TOP closes activities above an existing instance of this screen in the task;
        // readEventExtras shows the winner panel only when the count is positive, the avatar list
        // is non-empty and the post id is set.
        Intent intent = new Intent(context, CreateFeedActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("event", event);
        intent.putExtra("winning_avatars", avatars);
        intent.putExtra("winning_count", winning_count);
        intent.putExtra("postid", postId);
        context.startActivity(intent);
    }

    /** 开启发表界面 */
    public static final void startVideoFeed(Context context, EventVO event, String video, String thumb, int duration,
            boolean isVideoGuide) {
        // A non-empty thumb extra is what readIntentVideo treats as video mode; duration is shown
        // in seconds in the duration label.
        Intent intent = new Intent(context, CreateFeedActivity.class);
        intent.putExtra("video", video);
        intent.putExtra("thumb", thumb);
        intent.putExtra("duration", duration);
        intent.putExtra("event", event);
        intent.putExtra("isVideoGuide", isVideoGuide);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every setup step runs inside one try block, so a Throwable from any step is logged and
        // the steps after it are skipped, leaving the screen partly set up.
        try {
            pluginEnabled = DisplayUtils.isApiLevelAtLeast(Build.VERSION_CODES.FROYO);
            gestureDetector = new GestureDetector(this, new FlingListener());
            // Created on the main thread before anything posts to it; showVideoInfo,
            // loadThumbnail, the picture helpers and onResume all post UI work here.
            handler = new Handler();

            // The user id makes the place preference per account, so one user's choice does not
            // carry over to another on the same device.
            cacheKey = "send_event_posts_with_location" + UserSession.getInstance().getUid();
            setTitle(getString(R.string.cw));
            setRightText(getString(R.string.a29));
            // Send starts disabled; updateSendEnabled and the media handlers enable it once there
            // is something to post.
            setRightEnabled(false);
            eventBar = findViewById(R.id.tf);
            // The event bar may be absent from the layout, hence the null check before wiring the
            // checkbox toggle.
            if (eventBar != null) {
                eventBar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        CheckBox ckb = (CheckBox) findViewById(R.id.tg);
                        boolean ischecked = ckb.isChecked();
                        ckb.setChecked(!ischecked);
                    }
                });
            }

            editText = (SelrovelEditText) findViewById(R.id.sw);
            // Prefills the text from the launch extra named extra; without it the field starts
            // empty.
            editText.setText(getIntent().getStringExtra("extra"));
            editText.setOnContextPasteMenuClick(new SelrovelEditText.OnContextPasteMenuClickListener() {

                @Override
                public boolean onPasteIntent(EditText editText, Intent pasteObject, int paramInt2, int paramInt3) {
                    return false;
                }

                @Override
                public boolean onPasteUri(EditText editText, Uri pasteObject, final int startIndex, final int endIndex) {
                    return false;
                }
            });
            // Re-evaluates the send button after every edit, so typing or clearing text enables or
            // disables it at once.
            editText.addTextChangedListener(new SimpleTextWatcher() {
                @Override
                public void afterTextChanged(Editable editable) {
                    updateSendEnabled();
                }
            });

            // The mention button opens the friend list; the pick comes back as a local broadcast
            // handled by shareReceiver rather than as an activity result.
            atFriendsButton = (ImageButton) findViewById(R.id.tt);
            atFriendsButton.setOnClickListener(atClickListener);
            toolbarPanel = (LinearLayout) findViewById(R.id.ts);
            inputPanel = (LinearLayout) findViewById(R.id.tw);

            // Event setup runs before the editor decision below, which picks the statistics tag
            // from the event title.
            readEventExtras();
            // An imageUri extra opens the image editor with request code 2001 straight away; when
            // the editor does not start, the picture is added unedited.
            if (getIntent().getParcelableExtra("imageUri") != null
                    && getIntent().getParcelableExtra("imageUri") instanceof Uri) {
                final List<Uri> uris = Arrays.asList((Uri) getIntent().getParcelableExtra("imageUri"));
                fromImageEdit = true;
                final boolean launched = ImageEditActivity.start(CreateFeedActivity.this, uris.get(0),
                        2001, false, false);
                if (launched == false) {
                    addPictures(uris);
                } else {
                    if (event != null && !TextUtils.isEmpty(event.getTitle())) {
                        StatsTracker.clickButtonWithArgs("pic_edit", new String[] { "type=event" });
                    } else {
                        StatsTracker.clickButtonWithArgs("pic_edit", new String[] { "type=story" });
                    }
                }
            }

            emotionToggleButton = (ImageButton) findViewById(R.id.f9);
            emotionPanel = (EmotionPanel) findViewById(R.id.m6);
            emotionPanel.setBackgroundResource(R.color.cy);
            emotionPanel.setEmotionPanelEditText(editText);
            // Both panels start hidden so that the keyboard is the first input surface.
            setEmotionVisibility(View.GONE);
            setToolbarVisibility(View.GONE);

            editText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping the text field closes the emotion panel so the keyboard can take its
                    // place.
                    if (view.getId() == editText.getId()) {
                        setEmotionVisibility(View.GONE);
                        setToolbarVisibility(View.GONE);
                    }
                }
            });

            // Toggles between the emotion panel and the keyboard: showing the panel hides the
            // keyboard and jumps to its first page, hiding it brings the keyboard back.
            emotionToggleButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    if (view.getId() == R.id.f9) {
                        if (emotionPanel.getVisibility() == View.VISIBLE) {
                            DisplayUtils.showKeyboard(CreateFeedActivity.this, editText);
                            setEmotionVisibility(View.GONE);
                        } else {
                            setToolbarVisibility(View.GONE);
                            setEmotionVisibility(View.VISIBLE);
                            DisplayUtils.hideKeyboard(CreateFeedActivity.this, editText);
                            emotionPanel.selectPage(0);
                        }
                    }
                }
            });

            // initMusicViews, initPicRow and readIntentVideo find the views that
            // updateVideoVisibility then toggles, and readIntentVideo sets thumbPath before
            // loadThumbnail reads it.
            initMusicViews();
            registerHideLocationListener();
            initPicRow();
            readIntentVideo();
            loadThumbnail();
            handleIncomingIntent();
            // After recreation the pictures come back through onRestoreInstanceState, so the
            // launch extras are read only on first creation.
            if (savedInstanceState == null) {
                loadOpenedUris(getIntent(), null);
            }
            initLocation();
            updateVideoVisibility();
            // Registered last; finish and onDestroy both unregister it.
            registerShareReceiver(this);
        } catch (Throwable t) {
            Logger2.error("CreateFeedActivity", t.getMessage(), t);
        }
    }

    /**
     * Wires the song search button, the play and stop toggle on the cover and the remove link; the
     * search button is hidden below Gingerbread.
     */
    private void initMusicViews() {
        songPanel = findViewById(R.id.t5);
        musicButton = (ImageButton) findViewById(R.id.tv);
        musicButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (event != null && !TextUtils.isEmpty(event.getTitle())) {
                    StatsTracker.clickButtonWithArgs("event_click_music", new String[] { "event_id=" + event.getId() });
                } else {
                    StatsTracker.clickButton("story_click_music");
                }
                // the search signs its calls with the keys that register() keeps (empty before it)
                if (!XiamiPlayManager.getInstance().isRegistered()) {
                    XiamiPlayManager.getInstance().register();
                }
                XiamiAPI.launchXiamiSearchActivity(CreateFeedActivity.this);
            }
        });
        if (!DisplayUtils.isApiLevelAtLeast(Build.VERSION_CODES.GINGERBREAD)) {
            musicButton.setVisibility(View.GONE);
        }
        songCover = (ImageView) findViewById(R.id.tz);
        songPlayButton = (ImageView) findViewById(R.id.u0);
        songPlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops only when the shared manager is playing the song this screen started at
                // playStartTime; otherwise it starts the selected song and records a new start
                // time so later checks can recognise it.
                if (CreateFeedActivity.this.song != null) {
                    XiamiPlayManager manager = XiamiPlayManager.getInstance();
                    long curr = manager.getCurrentSongId();
                    if (manager.isPlaying() && manager.isPlayingSong(curr, playStartTime)) {
                        manager.stop();
                        playStartTime = null;
                    } else {
                        if (!manager.isRegistered()) {
                            manager.register();
                        }

                        // The listener is set before play so the first state change already swaps
                        // the cover icon.
                        manager.setStateListener(stateListener);
                        playStartTime = new Date();
                        manager.play(song.getSongId(), null, null, new Date());
                    }
                }
            }
        });

        songNameText = (TextView) findViewById(R.id.u1);
        artistNameText = (TextView) findViewById(R.id.u2);
        removeSongText = (TextView) findViewById(R.id.u3);
        removeSongText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // clearSong runs while song is still set, because it stops playback only for a
                // non-null song; song and hasSong are cleared afterwards and send is re-evaluated.
                clearSong();
                song = null;
                hasSong = false;
                updateSendEnabled();
            }
        });
    }

    /**
     * Shows the pause icon while the shared player is playing and the play icon otherwise; the
     * reported state value itself is not read.
     */
    XiamiPlayManager.PlayStateCallback stateListener = new XiamiPlayManager.PlayStateCallback() {

        @Override
        public void onStateChanged(int state) {
            if (XiamiPlayManager.getInstance().isPlaying()) {
                songPlayButton.setBackgroundResource(R.drawable.xiami_cover_suspend);
            } else {
                songPlayButton.setBackgroundResource(R.drawable.xiami_cover_play);
            }
        }
    };

    /**
     * A picked song replaces pictures: the row is emptied, rebuilt with fresh add and hint views
     * by initPicRow, disabled, dimmed where alpha is available and hidden, while the song panel
     * shows name, artist and cover.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void showSongSelected() {

        songPanel.setVisibility(View.VISIBLE);
        songPlayButton.setVisibility(View.VISIBLE);
        // initPicRow inflates new add and hint views and adds them, so all children are removed
        // first to avoid a second copy.
        picContainer.removeAllViews();
        initPicRow();
        picContainer.setEnabled(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // View alpha exists from Honeycomb on; older systems skip the dimming and only hide
            // the row.
            picScroll.setAlpha(0.3f);
        }
        picScroll.setVisibility(View.GONE);
        addPicButton.setEnabled(false);

        if (song != null) {
            songNameText.setText(song.getSongName());
            artistNameText.setText(song.getArtistName());
            ImageLoaderManager.getImageLoader().displayImage(song.getMiddleImageUrl(), songCover);
        }

    }

    /**
     * Reverses showSongSelected: the picture row comes back, the song panel slides away and
     * playback started here stops. Send is disabled here, and the remove link calls
     * updateSendEnabled afterwards.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void clearSong() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            picScroll.setAlpha(1.0f);
        }
        setRightEnabled(false);
        hideSongAnimated();
        songNameText.setText("");
        artistNameText.setText("");

        picScroll.setVisibility(View.VISIBLE);
        picContainer.setEnabled(true);
        addPicButton.setEnabled(true);
        XiamiPlayManager manager = XiamiPlayManager.getInstance();
        if (song != null) {
            long tempSongId = manager.getCurrentSongId();
            if (manager.isPlaying() && manager.isPlayingSong(tempSongId, playStartTime)) {
                manager.stop();
                playStartTime = null;
            }
        }
    }

    /**
     * Slides the panel container up by the song panel's height over 390 ms; the views are hidden
     * only in onAnimationEnd, so the panel stays visible while it moves.
     */
    private void hideSongAnimated() {

        View view = findViewById(R.id.t6);
        // Example: a song panel 120 px high moves the container from a y offset of 0 to -120.
        TranslateAnimation animation2 = new TranslateAnimation(0f, 0f, 0f, -songPanel.getHeight());
        animation2.setFillBefore(false);
        animation2.setDuration(390);
        animation2.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Dropping the cover bitmap when the slide ends keeps a removed song's image from
                // showing if the panel opens again.
                songCover.setImageBitmap(null);
                songPlayButton.setVisibility(View.GONE);
                songPanel.setVisibility(View.GONE);
            }
        });
        view.startAnimation(animation2);
    }

    /**
     * Stores the video fields, measures the file, then posts the label text and the ready state to
     * the main handler. Size is shown in whole kilobytes by integer division, e.g. 2,500,000 bytes
     * gives 2441 Kb.
     */
    private void showVideoInfo(final String thumb, final String video, final int duration) {
        videoDuration = duration;
        videoPath = video;
        videoFile = new File(videoPath);
        videoSize = FileUtils.getFileSize(videoFile);
        handler.post(new Runnable() {
            public void run() {
                sizeText.setText("流量:" + videoSize / 1024 + "Kb");
                durationText.setText("时长:" + duration + "秒");
                onVideoReady();
                setRightEnabled(true);
            }
        });
    }

    /**
     * Video and pictures share one slot: with a video the picture row is hidden and the song
     * button disabled, otherwise the reverse.
     */
    private void updateVideoVisibility() {
        if (hasVideo) {
            picScroll.setVisibility(View.GONE);
            videoLayout.setVisibility(View.VISIBLE);
            musicButton.setEnabled(false);
        } else {
            picScroll.setVisibility(View.VISIBLE);
            videoLayout.setVisibility(View.GONE);
            musicButton.setEnabled(true);
        }
    }

    private LinearLayout videoLayout;
    private ImageView videoThumbView;
    private ImageView playButton;
    private TextView sizeText;
    private TextView durationText;
    private boolean hasVideo;
    private String videoPath;
    private String thumbPath;
    private File thumbFile;
    private Bitmap thumbBitmap;
    private int videoDuration;
    private Handler handler;
    private ProgressBar progressBar;
    private File videoFile;
    private long videoSize;

    /**
     * Reads the video extras and finds the video views. A non-empty thumb path on its own marks
     * video mode; path and duration are used as given.
     */
    private void readIntentVideo() {
        final Intent intent = getIntent();
        videoPath = intent.getStringExtra("video");
        thumbPath = intent.getStringExtra("thumb");
        videoDuration = intent.getIntExtra("duration", 0);
        // Both guide flags copy isVideoGuide: the video guide shows at once, the record guide on
        // the next back press in video mode.
        videoGuideShown = intent.getBooleanExtra("isVideoGuide", false);
        recordGuideShown = videoGuideShown;

        videoLayout = (LinearLayout) findViewById(R.id.t9);
        videoThumbView = (ImageView) findViewById(R.id.t_);
        playButton = (ImageView) findViewById(R.id.ta);
        sizeText = (TextView) findViewById(R.id.tc);
        durationText = (TextView) findViewById(R.id.o2);
        progressBar = (ProgressBar) findViewById(R.id.tb);
        if (!TextUtils.isEmpty(thumbPath)) {
            hasVideo = true;
            if (hasVideo) {
                hasVideoFile = true;
                showVideoInfo(thumbPath, videoPath, videoDuration);
                if (videoGuideShown) {
                    showVideoGuide();
                }
            }
            // Resumes the transcode session only when a video is present.
            TranscodeServiceManager.getInstance().resumeSession(this);
            // Opens the player screen with the local file URI under localLink, built from
            // videoFile as set by showVideoInfo.
            playButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    final Intent intent = new Intent(v.getContext(), VideoPlayerActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("localLink", Uri.fromFile(videoFile).toString());
                    v.getContext().startActivity(intent);
                }
            });
        }
    }

    /**
     * Decodes the thumbnail, at most 320 by 320, on the async pool and posts the bitmap and labels
     * to the main thread. A videoSize still at zero shows dashes instead of numbers; any exception
     * is printed and the views stay as they were.
     */
    private void loadThumbnail() {
        if (!TextUtils.isEmpty(thumbPath)) {
            hasVideo = true;
            ThreadPools.getAsyncPool().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        thumbFile = new File(thumbPath);
                        final Uri uri = Uri.fromFile(thumbFile);
                        Bitmap v = BitmapThumbnailer.decodeThumbnail(CreateFeedActivity.this, uri, 320, 320);
                        thumbBitmap = v;
                        handler.post(new Runnable() {
                            public void run() {
                                if (videoSize != 0) {
                                    sizeText.setText("流量:" + videoSize / 1024 + "Kb");
                                    durationText.setText("时长:" + videoDuration + "秒");
                                }else{
                                    sizeText.setText("流量:--");
                                    durationText.setText("时长:--");
                                }
                                videoThumbView.setImageBitmap(thumbBitmap);
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Marks the video as ready to view: hides the spinner, shows the play button and removes the
     * upload percentage text.
     */
    private void onVideoReady() {
        progressBar.setVisibility(View.GONE);
        playButton.setVisibility(View.VISIBLE);
        TranscodeServiceManager.getInstance().setScaleProgress(true);
        setUploadProgress(-1, false);
    }

    /**
     * With startup true the percentage text shows for values of 0 and above and becomes invisible
     * but keeps its space for negatives; with startup false it is removed from layout, as
     * onVideoReady asks with -1 and false.
     */
    protected void setUploadProgress(int val, boolean startup) {
        TextView tvProgress = (TextView) findViewById(R.id.ka);
        if (startup) {
            tvProgress.setText(val + "%");
            if (val >= 0) {
                tvProgress.setVisibility(View.VISIBLE);
            } else {
                tvProgress.setVisibility(View.INVISIBLE);
            }
        } else {
            tvProgress.setVisibility(View.GONE);
        }
    }

    private LinearLayout picContainer;
    private LinearLayout toolbarPanel;
    private LinearLayout inputPanel;

    /**
     * Builds the fixed views of the picture row: the add button, then the empty hint. Picture
     * items are inserted ahead of these trailing views, and the count bar is inflated here but
     * added only once pictures exist.
     */
    private void initPicRow() {
        picContainer = (LinearLayout) findViewById(R.id.t8);
        picScroll = (HorizontalScrollView) findViewById(R.id.t7);
        addPicButton = View.inflate(this, R.layout.ei, null);
        // Hides keyboard and emotion panel before the picture source dialog opens.
        addPicButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DisplayUtils.hideKeyboard(CreateFeedActivity.this, editText);
                setEmotionVisibility(View.GONE);
                showChoiceDialog();
            }
        });
        emptyPicHint = View.inflate(this, R.layout.ej, null);
        picCountBar = View.inflate(this, R.layout.ek, null);
        picCountText = (TextView) picCountBar.findViewById(R.id.tx);
        picContainer.addView(addPicButton);
        picContainer.addView(emptyPicHint);

    }

    /**
     * Sets the default place text and, for event posts only, starts locating when the
     * LOCATION_PREFERENCE user switch reads false and the per-user key reads true. A tap on the
     * place row opens the nearby place picker.
     */
    private void initLocation() {
        locationLayout = (LinearLayout) findViewById(R.id.tp);
        locationText = (TextView) findViewById(R.id.tr);
        locationText.setText(getString(R.string.gl));
        if (fromEvent && !SwitchFactory.getUserDefaultFalse(UserSwitchEnum.LOCATION_PREFERENCE)
                && PreferenceUtils.getInstance().getBoolean(cacheKey, true)) {
            locationText.setText(getString(R.string.oj));
            LocationHelper2.locate(this, new LocationCallback() {

                @Override
                public void onLocated(final String locations, double latitude, double longitude) {
                    // The venue is created on the first fix and reused; coordinates are stored as
                    // strings even when no place name came back, and only a non-empty name updates
                    // the label, on the UI thread.
                    if (venue == null) {
                        venue = new VenueVO();
                    }
                    if (!TextUtils.isEmpty(locations)) {
                        final String text = locations;
                        venue.setName(text);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showLocation(text);
                            }
                        });
                    }
                    venue.setLatitude(Double.toString(latitude));
                    venue.setLongitude(Double.toString(longitude));
                }

                @Override
                public void onError(final String info) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            locationText.setText(info);
                        }
                    });
                }
            });
        }
        locationIcon = (ImageView) findViewById(R.id.tq);
        // Opens the nearby place picker with the current venue, possibly null; the chosen VenueVO
        // returns under request code 10031.
        locationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent("com.selrovel.get.nearby.pois.name");
                intent.putExtra("location", venue);
                startActivityForResult(intent, 10031);
            }
        });
    }

    private void setToolbarVisibility(int visibility) {
    }

    /**
     * Acts only on a real change, so repeated hide calls from taps, flings and sends do not replay
     * the hide animation or reset the icon.
     */
    private void setEmotionVisibility(int visibility) {
        if (visibility == View.VISIBLE) {
            if (emotionPanel.getVisibility() != View.VISIBLE) {
                emotionToggleButton.setImageResource(R.drawable.fg);
                emotionPanel.startShowAnimation();
                emotionPanel.setVisibility(View.VISIBLE);
            }
        } else {
            if (emotionPanel.getVisibility() == View.VISIBLE) {
                emotionToggleButton.setImageResource(R.drawable.fe);
                emotionPanel.startHideAnimation();
                emotionPanel.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Send is enabled when any of text, attached files, a place, a video or a song is present.
     * Text is checked untrimmed here, while sendPost trims it and shows a toast when nothing else
     * qualifies.
     */
    private void updateSendEnabled() {
        if ((editText.getText().toString().equals("") && (imageFiles == null || imageFiles.isEmpty())) && venue == null
                && !hasVideo && !hasSong) {
            setRightEnabled(false);
        } else {
            setRightEnabled(true);
        }
    }

    private static Map<String, String> mentionMap = new HashMap<String, String>();
    private SongInfo song;
    private boolean hasSong;

    /**
     * Title bar send action: records a story statistic when the event has no title, then runs
     * sendPost.
     */
    @Override
    public void onRightMenuClick() {
        super.onRightMenuClick();
        if (event == null || TextUtils.isEmpty(event.getTitle())) {
            StatsTracker.clickButton("story_post_music");
        }
        sendPost();
    }

    /**
     * Reads the event and lottery winner extras and sets up the event header and, when all winner
     * extras are present, the winner panel with avatar slots, hiding the vote bar and retitling
     * the screen.
     */
    private void readEventExtras() {
        Intent intent = getIntent();
        event = (EventVO) intent.getSerializableExtra("event");
        // fromEvent stays false for a missing extra; only an event passed in by a launch helper
        // makes initLocation try automatic locating.
        if (event == null) {
            event = new EventVO();
        } else {
            fromEvent = true;
        }
        eventLayout = (LinearLayout) findViewById(R.id.tm);
        eventTitle = (TextView) findViewById(R.id.to);
        // An event without an id hides both the vote bar and the event header.
        if (event == null || TextUtils.isEmpty(event.getId())) {
            eventBar.setVisibility(View.GONE);
            eventLayout.setVisibility(View.GONE);
            eventTitle.setText(event.getTitle());

        } else {
            eventLayout.setVisibility(View.VISIBLE);
            eventTitle.setText(event.getTitle());
        }

        // Winner count defaults to 0, which skips the whole winner branch.
        winningCount = intent.getIntExtra("winning_count", 0);
        ArrayList<String> winning_avatar = intent.getStringArrayListExtra("winning_avatars");
        if (winningCount > 0 && winning_avatar.size() > 0 && !TextUtils.isEmpty(intent.getStringExtra("postid"))) {
            eventBar.setVisibility(View.GONE);
            contestPostId = intent.getStringExtra("postid");

            // 获取中奖提示的控件
            contestText = (TextView) findViewById(R.id.td);
            // 标题
            if (contestText != null) {
                setTitle(R.string.a9e);
            }
            winnerLayout = (LinearLayout) findViewById(R.id.te);
            // The winner count is formatted into a string resource for the notice above the
            // avatars.
            String winnerCount = getString(R.string.nk, winningCount);
            contestText.setText(winnerCount);
            contestText.setVisibility(View.VISIBLE);
            winnerLayout.setVisibility(View.VISIBLE);

            // 设置头像的大小
            int displayWidth = DisplayUtils.getScreenWidth(this);

            int displaySize;
            // Example: 7 winners with 7 avatars gives 5 slots; 3 winners with 3 avatars gives 3
            // slots.
            if (winningCount > avatarDisplayMax - 1) {
                displaySize = avatarDisplayMax;
            } else {
                displaySize = winning_avatar.size();
            }
            // Splits the screen width among the slots after 5 px gaps: a 1080 px screen with 5
            // slots gives (1080 - 30) / 5 = 210 px, which the cap below then lowers to 40 dp.
            int imageViewWidth = (displayWidth - (displaySize + 1) * 5) / displaySize;
            if (imageViewWidth > dpToPx(avatarSizeDp)) {
                imageViewWidth = dpToPx(avatarSizeDp);
            }
            for (int i = 0; i < displaySize; i++) {
                ImageView imageView = new ImageView(this);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(imageViewWidth, imageViewWidth);
                // Each slot gets a 5 dp margin on all sides, added on top of the computed width.
                layoutParams.setMargins(dpToPx(5), dpToPx(5), dpToPx(5), dpToPx(5));
                imageView.setLayoutParams(layoutParams);
                // Index 4 is reached only when five slots exist, and shows a fixed image in place
                // of a further avatar.
                if (i == 4) {
                    imageView.setImageResource(R.drawable.a6g);
                } else {
                    ImageLoaderManager.getImageLoader().displayImage(winning_avatar.get(i), imageView);
                }
                winnerLayout.addView(imageView, layoutParams);
            }

        }
    }

    private int dpToPx(int dp) {
        return DisplayUtils.dpToPx(this, dp);
    }

    /**
     * Opens the album picker with request code 20, passing the number of pictures already shown;
     * an intent that targets this activity is handed along.
     */
    @Override
    public void openAlbum() {
        Intent filter = new Intent(this, CreateFeedActivity.class);
        AlbumsActivity.startForResult(this, filter, false, picCount, false, 20);
        if (event != null && !TextUtils.isEmpty(event.getTitle())) {
            StatsTracker.clickButtonWithArgs("pic_edit", new String[] { "type=event" });
        } else {
            StatsTracker.clickButtonWithArgs("pic_edit", new String[] { "type=story" });
        }
    }

    /**
     * Replaces the stored intent first so handleIncomingIntent reads the new one, then loads any
     * album selection it carries.
     */
    @Override
    protected void onNewIntent(Intent newIntent) {
        super.onNewIntent(newIntent);
        setIntent(newIntent);
        handleIncomingIntent();
        loadAlbumUris(newIntent);
    }

    /**
     * Several album paths are added at once; a single picture that is not a long image goes to the
     * image editor first, and long images or a failed editor launch are added directly. An empty
     * selection only re-evaluates send; exceptions are swallowed.
     */
    private void loadAlbumUris(Intent newIntent) {
        try {
            List<Uri> uris = new ArrayList<Uri>();
            ArrayList<String> arrayValue = newIntent.getStringArrayListExtra("album_select_picture_urls");
            if (arrayValue != null && arrayValue.size() > 0) {
                for (int i = 0; i < arrayValue.size(); i++) {
                    uris.add(Uri.fromFile(new File(arrayValue.get(i))));
                }
            }

            if (uris.size() > 1) {
                addPictures(uris);
            } else if (uris.size() == 1) {
                if (!ImageUtils.isLongImage(uris.get(0))) {
                    final boolean launched = ImageEditActivity.start(CreateFeedActivity.this, uris.get(0),
                            2001, false, false);
                    if (launched) {
                        if (event != null && !TextUtils.isEmpty(event.getTitle())) {
                            StatsTracker.clickButtonWithArgs("pic_edit", new String[] { "type=event" });
                        } else {
                            StatsTracker.clickButtonWithArgs("pic_edit", new String[] { "type=story" });
                        }
                    } else {
                        addPictures(uris);
                    }
                } else {
                    addPictures(uris);
                }
            } else {
                 updateSendEnabled();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Merges restored paths with the bitmapUrls extra into one batch. With neither, an intent
     * marked fromFilter adds its single filtered file, and send state is re-evaluated.
     */
    private void loadOpenedUris(Intent newIntent, List<String> openedUrls) {
        try {
            List<Uri> uris = new ArrayList<Uri>();
            if (openedUrls != null && openedUrls.size() > 0) {
                for (int i = 0; i < openedUrls.size(); i++) {
                    uris.add(Uri.fromFile(new File(openedUrls.get(i))));
                }
            }

            String[] arrayValue = newIntent.getStringArrayExtra("bitmapUrls");
            if (arrayValue != null && arrayValue.length > 0) {
                for (int i = 0; i < arrayValue.length; i++) {
                    uris.add(Uri.fromFile(new File(arrayValue[i])));
                }
            }
            if(uris != null && uris.size() > 0){
                addPictures(uris);
            }else{
                if (newIntent.getBooleanExtra("fromFilter", false)) {
                    addPicFromResult(newIntent);
                }
                updateSendEnabled();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Handles share intents: images from SEND or SEND_MULTIPLE replace the stored shared URIs and
     * files before being added, and shared text from SEND is appended to the field with the cursor
     * moved to the end.
     */
    private void handleIncomingIntent() {
        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();

        if (type != null && type.startsWith("image/")) {
            List<Uri> imageUris = null;
            if (Intent.ACTION_SEND.equals(action)) {
                // A single shared image is wrapped in a one-element list so both actions go
                // through addPictures.
                Uri imageUri = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
                imageUris = Arrays.asList(imageUri);
            } else if (Intent.ACTION_SEND_MULTIPLE.equals(action)) {
                imageUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            }

            if (imageUris != null) {
                if (this.imageUris != null) {
                    this.imageUris.clear();
                    imageFiles.clear();
                }
                 addPictures(imageUris);
                 updateSendEnabled();
            }
        } else if (type != null && type.startsWith("text/")) {
            if (Intent.ACTION_SEND.equals(action)) {
                // Appends to the existing text rather than replacing it, so text already typed or
                // prefilled stays in front.
                editText.setText(editText.getText() + intent.getExtras().getString(Intent.EXTRA_TEXT));
                editText.setSelection(editText.getText().length());
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Hides the keyboard 80 ms after resume, posted through the main handler.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                DisplayUtils.hideKeyboard(CreateFeedActivity.this, editText);
            }
        }, 80L);
    }

    /**
     * Back steps down in order: close the mention panel; in video mode offer record again, save or
     * quit, showing the record guide first when flagged; with text or pictures ask before
     * discarding; otherwise finish.
     */
    @Override
    public void onBackPressed() {
        if (inputPanel != null && inputPanel.isShown()) {
            hideMentionPanel();
        } else if (hasVideo) {
            if (recordGuideShown) {
                showRecordGuide();
            }
            // A new controller is built on each press, but the dialog keeps the one from its first
            // creation; both point at this activity, and the items shown come from the new one.
            MoreItemController feedCancelControler = new MoreItemController(this);
            if (moreDialog == null) {
                moreDialog = new MoreItemDialog(this, feedCancelControler);
            }
            moreDialog.showItems(feedCancelControler.buildMoreItems());
        } else if (!TextUtils.isEmpty(editText.getText().toString().trim()) || hasContent) {
            confirmDiscard();
        } else {
            finish();
        }
    }

    private void resetTitle() {
        setRightText(getString(R.string.a29));
        setTitle(R.string.cw);
    }

    /**
     * Brings the toolbar back in place of the mention input panel and restores the normal title
     * and send text.
     */
    private void hideMentionPanel() {
        toolbarPanel.setVisibility(View.VISIBLE);
        inputPanel.setVisibility(View.GONE);
        resetTitle();
    }

    /**
     * Stops all voice playback when the screen leaves the foreground.
     */
    @Override
    protected void onPause() {
        super.onPause();
        VoicePlayView.stopAll();
        setToolbarVisibility(View.GONE);
    }

    /**
     * Clears the static mention map, recycles every preview bitmap and stops a song this screen
     * started. Each group has its own catch, so a failure in one does not skip the other.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterShareReceiver();

        try {
            mentionMap.clear();
            if (bitmaps != null) {
                for (Bitmap map : bitmaps) {
                    map.recycle();
                }
            }
            picCountSaved = 0;
        } catch (Throwable t) {
        }

        try {
            XiamiPlayManager manager = XiamiPlayManager.getInstance();
            manager.setStateListener(null);

            if (song != null) {
                long tempSongId = manager.getCurrentSongId();
                if (manager.isPlaying() && manager.isPlayingSong(tempSongId, playStartTime)) {
                    manager.stop();
                    playStartTime = null;
                }
            }
            TranscodeServiceManager.getInstance().setListener(null);
        } catch (Exception e) {
        }
    }

    /**
     * Saves the absolute paths of attached files under SaveTmpForException; bitmaps are not saved
     * and are decoded again on restore.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (imageFiles != null && imageFiles.size() > 0) {
            ArrayList<String> fileTmp = new ArrayList<String>();
            for (int i = 0; i < imageFiles.size(); i++) {
                fileTmp.add(imageFiles.get(i).getAbsolutePath());
            }
            outState.putStringArrayList("SaveTmpForException", fileTmp);
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * Rebuilds pictures from the saved paths through loadOpenedUris with an empty intent, so only
     * the paths count; with no saved paths it just re-evaluates send.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            savedPaths = savedInstanceState.getStringArrayList("SaveTmpForException");
        }
        loadOpenedUris(new Intent(), savedPaths);
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Dispatches on request code. Album (20) and request 1 results go to the image editor unless
     * they are long images; the other branches handle video capture (274), the place picker
     * (10031), the editor (2001), viewer edits (10034) and the song result (1003), then
     * re-evaluate send.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 20 && resultCode == RESULT_OK) {
            Uri uri = intent.getData();
            // Long images skip the editor and are added from their file path as they are.
            if (ImageUtils.isLongImage(uri)) {
                addPicFromFile(uri.getPath(), 0, false);
            } else {
                boolean launched = ImageEditActivity.start(CreateFeedActivity.this, uri, 2001,
                        false, false);
                if (launched) {
                    if (event != null && !TextUtils.isEmpty(event.getTitle())) {
                        StatsTracker.clickButtonWithArgs("pic_edit", new String[] { "type=event" });
                    } else {
                        StatsTracker.clickButtonWithArgs("pic_edit", new String[] { "type=story" });
                    }
                } else {
                    addPictures(Arrays.asList(uri));
                }
            }
        } else if (requestCode == 1 && resultCode == RESULT_OK) {
            // Request 1 reads the inherited photoUri field rather than the result intent, so that
            // field has to hold the target before the request is started.
            if (ImageUtils.isLongImage(photoUri)) {
                addPicFromFile(photoUri.getPath(), 0, false);
            } else {
                boolean launched = ImageEditActivity.start(CreateFeedActivity.this, photoUri,
                        2001, false, false);
                if (launched) {
                    if (event != null && !TextUtils.isEmpty(event.getTitle())) {
                        StatsTracker.clickButtonWithArgs("pic_edit", new String[] { "type=event" });
                    } else {
                        StatsTracker.clickButtonWithArgs("pic_edit", new String[] { "type=story" });
                    }
                } else {
                    addPictures(Arrays.asList(photoUri));
                }
            }
        } else {
            if (requestCode == 10011) {
                if (resultCode == RESULT_OK) {
                    // A successful result of request 10011 marks the screen as having no unsaved
                    // content, so back no longer asks before discarding.
                    hasContent = false;
                }
            } else if (requestCode == 274) {
                // Cancelling the capture releases the transcode service and closes the screen.
                if (resultCode != RESULT_OK) {
                    TranscodeServiceManager.getInstance().releaseService(this);
                    finish();
                    return;
                }
                if (intent != null) {
                    try {
                        Uri videoUri = intent.getData();
                        MediaMetadataRetriever media = new MediaMetadataRetriever();
                        // This local videoPath shadows the field; the field, duration and
                        // videoFile are assigned only after both probes below have run.
                        final String videoPath = FileUtils.getPathFromUri(videoUri, CreateFeedActivity.this);
                        if (TextUtils.isEmpty(videoPath)) {
                            media.release();
                            return;
                        }
                        int videoDuration = 0;
                        final Bitmap bitmap;
                        try {
                            // Any frame is taken for the thumbnail; the retriever is released in
                            // finally whether or not the source could be read.
                            media.setDataSource(videoPath);
                            bitmap = media.getFrameAtTime();
                        } finally {
                            media.release();
                        }
                        // Thumbnail file name is the current time in milliseconds plus .jpg inside
                        // the app thumbnail folder.
                        String filepath = FileUtils.getThumbnailDir(this).getPath() + "/" + System.currentTimeMillis()
                                + ".jpg";
                        if (bitmap != null) {
                            FileUtils.saveBitmap(bitmap, filepath, true);
                        }

                        MediaPlayer mediaPlayer = new MediaPlayer();
                        try {
                            mediaPlayer.setDataSource(this, videoUri);
                            mediaPlayer.prepare();
                            // Duration is milliseconds over 1000 rounded down, e.g. 8,700 ms gives
                            // 8 seconds; if prepare fails it stays 0.
                            videoDuration = mediaPlayer.getDuration() / 1000;
                        } catch (IOException e) {
                            e.printStackTrace();
                        } finally {
                            mediaPlayer.release();
                        }
                        thumbPath = filepath;
                        this.videoDuration = videoDuration;
                        this.videoPath = videoPath;
                        videoFile = new File(this.videoPath);
                    } catch (Exception e) {
                    }
                    // A thumbnail path means the video can be shown, so the thumbnail is loaded;
                    // otherwise the transcode service is released.
                    if (TextUtils.isEmpty(thumbPath)) {
                        TranscodeServiceManager.getInstance().releaseService(this);
                    } else {
                        loadThumbnail();
                    }

                }
            } else if (requestCode == 10031 && resultCode == RESULT_OK) {
                try {
                    venue = (VenueVO) intent.getSerializableExtra("venueVO");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A returned venue shows its name; a missing one restores the empty place look.
                if (venue != null) {
                    showLocation(venue.getName());
                } else {
                    resetLocation();
                }
            } else if (requestCode == 2001 && resultCode == RESULT_OK) {
                // briefly switch this device model to fullscreen
                if ("HTC 802w".equals(android.os.Build.MODEL)) {
                    // The same attributes object gets FULLSCREEN now and has it cleared again 500
                    // ms later through the handler.
                    final Window window = getWindow();
                    final WindowManager.LayoutParams windowAttrs = window.getAttributes();
                    windowAttrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                    window.setAttributes(windowAttrs);
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            windowAttrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
                            window.setAttributes(windowAttrs);
                        }
                    }, 500L);
                }
                // The editor result carries filePath, filterIndex and isPreview, which
                // addPicFromResult reads.
                addPicFromResult(intent);

            } else if (requestCode == 2001 && resultCode == RESULT_CANCELED) {
                // When this screen was opened only to edit a shared image, cancelling the editor
                // leaves nothing to post, so the screen closes.
                if (fromImageEdit) {
                    finish();
                }
            } else if (requestCode == 10034 && resultCode == RESULT_OK) {
                // Results from the picture viewer opened by picClickListener arrive here.
                applyPickedFiles(intent);
            } else if (requestCode == 1003 && resultCode == RESULT_OK) {
                // A previous song still playing from this screen stops before the new one replaces
                // it, and the manager is registered so the cover toggle can play later.
                XiamiPlayManager manager = XiamiPlayManager.getInstance();
                if (song != null && manager.isPlaying() && manager.isPlayingSong(song.getSongId(), playStartTime)) {
                    manager.stop();
                    playStartTime = null;
                }
                song = (SongInfo) (intent.getSerializableExtra("xiami_selected_song"));
                hasSong = true;
                if (!manager.isRegistered()) {
                    manager.register();
                }
                showSongSelected();
            }

            updateSendEnabled();
        }
    }

    /**
     * Switches the place row to its selected look and shows the given name.
     */
    private void showLocation(String locationName) {
        locationIcon.setImageResource(R.drawable.a50);
        locationText.setText(locationName);
        locationText.setTextColor(getResources().getColor(R.color.de));
        locationText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.a53, 0);
        locationLayout.setBackgroundResource(R.drawable.aq);
    }

    /**
     * Applies edits made in the picture viewer. isDuty means the set changed: a uris array lists
     * what to keep, while a missing array drops every picture and resets the row to its empty
     * state.
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    private void applyPickedFiles(Intent intent) {
        boolean isDuty = intent.getBooleanExtra("isDuty", false);
        if (isDuty) {
            String[] return_uris = intent.getStringArrayExtra("uris");
            if (return_uris != null) {

                // Indices are collected from the end backwards, so deleting them in list order
                // removes higher indices first and the lower ones keep their place. Example: files
                // 0 to 3 with 1 and 3 dropped gives [3, 1].
                List<Integer> existFiles = new ArrayList();
                for (int i = imageFiles.size() - 1; i >= 0; i--) {
                    boolean picked = false;
                    for (String value : return_uris) {
                        if (value.indexOf(imageFiles.get(i).getPath()) != -1) {
                            picked = true;
                        }
                    }
                    if (picked == false) {
                        existFiles.add(i);
                    }
                }

                for (int index : existFiles) {
                    deletePic(index);
                }
            } else {
                // Recycles every preview and resets both counters, so the next batch starts again
                // at index 0.
                imageFiles.clear();
                picContainer.removeAllViews();
                for(Bitmap bitmap : bitmaps){
                    bitmap.recycle();
                }
                picCountSaved = 0;
                picCount = 0;
                bitmaps.clear();
                picContainer.addView(addPicButton);
                picContainer.addView(emptyPicHint);
                // Setting imageFiles to null makes updateSendEnabled treat the picture list as
                // empty; addPictures and addPicFromFile create a new list on next use.
                imageFiles = null;
                hasContent = false;
                musicButton.setEnabled(true);
            }
        }
    }

    /**
     * Refuses the editor result once nine files are stored; otherwise adds the single file with
     * the filter index and preview flag from the intent.
     */
    private void addPicFromResult(final Intent intent) {
        if (imageFiles != null && imageFiles.size() >= 9) {
            showMaxPicToast();
        } else {
            addPicFromFile(intent.getStringExtra("filePath"), intent.getIntExtra("filterIndex", 0),
                    intent.getBooleanExtra("isPreview", false));
        }
    }

    /**
     * Creates both lists on first use, then loads the batch asynchronously unless nine files are
     * already stored, in which case a toast reports the limit.
     */
    public void addPictures(final List<Uri> uris) {
        if (imageFiles == null) {
            imageFiles = new ArrayList<File>();
        }
        if (bitmaps == null) {
            bitmaps = new ArrayList<Bitmap>();
        }
        if (imageFiles.size() >= 9) {
            showMaxPicToast();
        } else {
            loadPicturesAsync(uris);
        }
    }

    private void showMaxPicToast() {
        Toast toast = Toast.makeText(this, "添加照片失败！一次最多只能发9张图片", Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.TOP, 0, 0);
        toast.show();
    }

    /**
     * Decodes the whole file on the calling thread and appends file, bitmap and view together; a
     * missing file is only logged and nothing changes.
     */
    public void addPicFromFile(String path, int filterIndex, boolean isPreview) {
        if (imageFiles == null) {
            imageFiles = new ArrayList<File>();
        }
        if (bitmaps == null) {
            bitmaps = new ArrayList<Bitmap>();
        }
        File file = new File(path);
        try {
            FileInputStream stream = new FileInputStream(file);
            Bitmap newBitmap;
            try {
                newBitmap = BitmapFactory.decodeStream(stream);
            } finally {
                try {
                    stream.close();
                } catch (IOException e) {
                }
            }
            imageFiles.add(file);
            bitmaps.add(newBitmap);
            // Advancing picCountSaved here keeps the next async batch from starting on this
            // picture's slot.
            picCountSaved ++;
            addPicView(newBitmap);
        } catch (FileNotFoundException e) {
            Logger2.error("CreateFeedActivity", e.getMessage());
        }
    }

    /**
     * Adds one picture item at index picCount - 1, ahead of the add button and count bar. The
     * first picture swaps the hint for the count bar; the ninth removes the add button.
     */
    private void addPicView(final Bitmap newBitmap) {
        musicButton.setEnabled(false);
        picCount += 1;
        picCountText.setText(picCount + "/9");
        if (picCount == 1) {
            picContainer.removeView(emptyPicHint);
            picContainer.addView(picCountBar);
            hasContent = true;
        }
        if (picCount == 9) {
            picContainer.removeView(addPicButton);
        }
        View picItem = View.inflate(this, R.layout.em, null);
        ImageView pic = (ImageView) picItem.findViewById(R.id.u5);
        // Image and delete button both carry the bitmap as tag, which the click listeners use to
        // find the list index.
        pic.setTag(newBitmap);
        pic.setImageBitmap(newBitmap);
        pic.setOnClickListener(picClickListener);
        ImageView delPicBtn = (ImageView) picItem.findViewById(R.id.u6);
        delPicBtn.setTag(newBitmap);
        delPicBtn.setOnClickListener(picDeleteListener);
        picContainer.addView(picItem, picCount - 1);
        // scroll to last pos
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                picScroll.smoothScrollBy(picContainer.getWidth(), 0);
            }
        }, 30L);
    }

    /**
     * Loads a batch in parallel. Placeholders appear at once; each worker makes a thumbnail file,
     * decodes it and fills its placeholder, and a waiter blocked on the latch then drops failed
     * slots and appends results to imageFiles and bitmaps, in the batch's order, on the main
     * thread.
     */
    private void loadPicturesAsync(final List<Uri> uris) {
        if(uris == null || uris.size() == 0){
            return;
        }
        // Song and send stay disabled while loading; the waiter's updateSendEnabled turns send
        // back on.
        musicButton.setEnabled(false);
        setRightEnabled(false);
        final int size = uris.size();
        // Slots start at picCountSaved; e.g. with 2 pictures and a batch of 3, placeholders go to
        // indices 2, 3 and 4 and the label reads 5/9.
        final int startSize = picCountSaved;
        final int totalSize = picCountSaved + size;
        // Results are written by slot index, so the final lists keep the batch order however the
        // workers finish.
        final File[] fileArray = new File[size];

        final Bitmap[] bmArray = new Bitmap[size];

        final List<Integer> failIndex = new ArrayList<Integer>();

        showPicPlaceholders(startSize,totalSize);

        // One count per URI; each worker counts down in finally, so the waiter is released even
        // when a load fails.
        final CountDownLatch latch = new CountDownLatch(size);

        ThreadPools.getAsyncPool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    latch.await();

                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            if(failIndex != null && failIndex.size() > 0){
                                // Failed slots are removed from the highest index down so earlier
                                // removals do not shift slots still to be removed, e.g. 4 before
                                // 3.
                                Collections.sort(failIndex, Collections.reverseOrder());
                                for(int k : failIndex){
                                    removePicAt(k);
                                    picCountSaved --;
                                }
                            }
                            // Null entries belong to failed slots; skipping them keeps the lists
                            // aligned with the item views that remain.
                            for(File file : fileArray){
                                if(file != null){
                                    imageFiles.add(file);
                                }
                            }

                            for(Bitmap bitmap : bmArray){
                                if(bitmap != null){
                                    bitmaps.add(bitmap);
                                }
                            }

                            updateSendEnabled();
                        }
                    });

                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

        });



        for (int i = 0; i < uris.size(); i++) {
            final int ind = i;
            // Marked before any picture has loaded, so back asks before discarding even while the
            // batch is in flight.
            hasContent = true;
            final Uri uri = uris.get(i);
            ThreadPools.getAsyncPool().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        File file = null;
                        try {
                            // A NullPointerException from thumbnail creation is logged and treated
                            // like any other failure of this slot.
                            file = BitmapThumbnailer.createThumbnailFile(CreateFeedActivity.this, uri);
                        } catch (NullPointerException e) {
                            Logger2.error("LWThumbnaiUtils", "file is null at" + uri.toString(), e);
                        }
                        if (file != null) {
                            final Bitmap bmp = ImageUtils.decodeBitmap(file.getAbsolutePath());
                            if (bmp != null) {
                                // A long image posts its original file while showing the decoded
                                // thumbnail; other images post the thumbnail file.
                                fileArray[ind] = ImageUtils.isLongImage(uri) ? new File(uri.getPath()) : file;


                                bmArray[ind] = bmp;
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {

                                        // This URI's placeholder sits at startSize + ind; its
                                        // first child is the image and the second the delete
                                        // button, hidden until the picture is in.
                                        ViewGroup group = (ViewGroup) picContainer.getChildAt(startSize + ind);
                                        if (group != null) {
                                            ImageView showView = (ImageView) group.getChildAt(0);
                                            if (showView != null) {
                                                showView.setTag(bmp);
                                                showView.setImageBitmap(bmp);
                                            }
                                            View delView = group.getChildAt(1);
                                            if (delView != null) {
                                                delView.setTag(bmp);
                                                delView.setVisibility(View.VISIBLE);
                                            }
                                        }
                                    }
                                });
                            } else {
                                // failIndex is shared by every worker, so each addition is
                                // synchronised.
                                synchronized (failIndex) {
                                    failIndex.add(0,startSize + ind);
                                }
                            }
                        } else {
                            synchronized (failIndex) {
                                failIndex.add(0, startSize + ind);
                            }
                        }
                    } catch (Throwable t) {
                        Logger2.error("LWThumbnaiUtils", "load failed at" + uri.toString(), t);
                        synchronized (failIndex) {
                            failIndex.add(0, startSize + ind);
                        }
                    } finally {
                        latch.countDown();
                    }

                }
            });


        }
        // Slots are reserved on the calling thread before any worker finishes, so a second batch
        // started meanwhile gets its own range; the waiter gives failed slots back.
        picCountSaved  += size;
    }

    /**
     * Removes only a view, for placeholders whose load failed and which have no list entries; the
     * add button and count bar are taken off and re-added so they stay last.
     */
    private void removePicAt(int index) {
        picContainer.removeView(addPicButton);
        picContainer.removeView(picCountBar);
        picCount -= 1;
        picCountText.setText(picCount + "/9");
        if(picContainer.getChildCount() > index){
            picContainer.removeViewAt(index);
        }
        if (picCount < 9) {
            picContainer.addView(addPicButton);
            if (picCount > 0) {
                picContainer.addView(picCountBar);
            }
        }
        if (picCount == 0) {
            picContainer.addView(emptyPicHint);
            hasContent = false;
            musicButton.setEnabled(true);
        }
    }

    /**
     * Inserts empty items from startIndex up to totalSize, then rebuilds the trailing views: add
     * button below nine, then the count bar, or the empty hint when there are none. picCount
     * becomes totalSize.
     */
    private void showPicPlaceholders(int startIndex,int totalSize) {
        picCountText.setText(totalSize + "/9");
        for(int i = startIndex; i < totalSize ;i ++){
            View picItem = View.inflate(this, R.layout.em, null);
            ImageView pic = (ImageView) picItem.findViewById(R.id.u5);
            pic.setOnClickListener(picClickListener);
            ImageView delPicBtn = (ImageView) picItem.findViewById(R.id.u6);
            delPicBtn.setOnClickListener(picDeleteListener);
            delPicBtn.setVisibility(View.GONE);
            picContainer.addView(picItem, i);
        }

        picContainer.removeView(picCountBar);
        picContainer.removeView(emptyPicHint);
        picContainer.removeView(addPicButton);

        if (totalSize < 9) {
            picContainer.addView(addPicButton);
        }

        if (totalSize > 0) {
            picContainer.addView(picCountBar);
            hasContent = true;
        } else {
            picContainer.addView(emptyPicHint);
        }
        picCount = totalSize;
        // scroll to last pos
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                picScroll.smoothScrollBy(picContainer.getWidth(), 0);
            }
        }, 30L);

    }

    /**
     * Removes one index from the view row, the bitmap list and the file list together, which
     * relies on the picture views being the first children in list order. The file is deleted from
     * storage and its bitmap recycled; a negative index, as indexOf gives for an unknown bitmap,
     * does nothing.
     */
    private void deletePic(int index) {
        if (index >= 0) {

            picContainer.removeView(addPicButton);
            picContainer.removeView(picCountBar);
            picCount -= 1;
            picCountText.setText(picCount + "/9");
            Bitmap removedBitmap = bitmaps.get(index);

            // The view is removed after the trailing views come off, so the index refers only to
            // picture items.
            picContainer.removeViewAt(index);
            bitmaps.remove(index);
            picCountSaved --;
            File removedFile = imageFiles.get(index);

            imageFiles.remove(index);
            removedFile.delete();

            removedBitmap.recycle();
            // The add button and count bar return below nine pictures; at zero the hint returns
            // and the song button is enabled again.
            if (picCount < 9) {
                picContainer.addView(addPicButton);
                if (picCount > 0) {
                    picContainer.addView(picCountBar);
                }
            }
            if (picCount == 0) {
                picContainer.addView(emptyPicHint);
                hasContent = false;
                musicButton.setEnabled(true);
            }
        }
    }

    /**
     * Opens the picture viewer at the clicked picture. A BasicPostJob is built only to produce a
     * FeedVO whose attachments become viewer photos; changes made there return under request code
     * 10034.
     */
    private View.OnClickListener picClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (imageFiles != null) {
                Bitmap temp = (Bitmap) v.getTag();
                int ind = bitmaps.indexOf(temp);

                // Files go in list order, so the viewer index found from the bitmap list points at
                // the same picture.
                BasicPostJob job = new BasicPostJob(PostUtils.getUserId(CreateFeedActivity.this), "", "",
                        imageFiles.toArray(new File[0]), null, 0, buildLocation());
                FeedVO feed = job.createFeedVOByJob();
                List<Map<String, Object>> attachments = feed.getAttachments();
                List<PostImageVO> photoAttachments = ThumbnailGridHelper.extractPhotoAttachments(attachments);
                PicViewWithCommentActivity.launch(CreateFeedActivity.this,
                        PhotoMapper.toPhotos(feed, photoAttachments), ind, 10034, true, true);
            }
        }
    };

    private View.OnClickListener atClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AtFriendsListActivity.start(CreateFeedActivity.this);

        }
    };
    private View.OnClickListener musicClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (event == null || TextUtils.isEmpty(event.getTitle())) {
                StatsTracker.clickButton("story_post_music");
            }
            sendPost();
        }
    };
    /**
     * Finds the index from the tagged bitmap and deletes it; any exception is swallowed.
     */
    private View.OnClickListener picDeleteListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            try {
                Bitmap removedBitmap = (Bitmap) v.getTag();
                int index = bitmaps.indexOf(removedBitmap);
                deletePic(index);
            } catch (Exception e) {
            }
        }
    };

    /**
     * Vote checkbox gives 1, a lottery result post 2, otherwise 0; only the three event job
     * classes receive the value.
     */
    private void applyBizType(AbsPostJob job) {
        boolean isVotePost;
        CheckBox chbBox = (CheckBox) findViewById(R.id.tg);
        if (chbBox != null) {
            isVotePost = chbBox.isChecked();
        } else {
            isVotePost = false;
        }

        int bizType = 0;
        if (isVotePost) {
            bizType = 1;
        } else if (contestText != null) {
            // 如果是分享精选
            bizType = 2;
        }

        if (job instanceof EventPostJob) {
            ((EventPostJob) job).setBizType(bizType);
        }
        if (job instanceof EventMusicPostJob) {
            ((EventMusicPostJob) job).setBizType(bizType);
        }
        if (job instanceof EventVideoPostJob) {
            ((EventVideoPostJob) job).setBizType(bizType);
        }
    }

    /**
     * Disables send, then picks the post kind: video (asking first when not on wifi), song, text
     * or pictures, or a toast when there is nothing. The place preference is written in every
     * case.
     */
    private void sendPost() {
        if (event == null || TextUtils.isEmpty(event.getTitle())) {
            StatsTracker.clickButton("story_video_send_click");
        } else {
            StatsTracker.clickButton("event_video_send_click");
        }
        setRightEnabled(false);
        setEmotionVisibility(View.GONE);
        final String showContent = editText.getText().toString().trim();
        // showContent is the trimmed visible text; content is the untrimmed text with mentions
        // replaced by member ids.
        final String content = replaceMentions(editText.getText().toString());
        if (hasVideo) {
            // Off wifi a dialog asks before sending the video; the negative button only closes the
            // dialog, and send stays disabled.
            if (!"wifi".equals(NetworkUtils3.getNetworkTypeName(CreateFeedActivity.this))) {
                new AlertDialog.Builder(this).setTitle(R.string.tl).setMessage(R.string.tk)
                        .setPositiveButton(R.string.hi, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                sendVideoPost(showContent, content);
                            }
                        }).setNegativeButton(R.string.a, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        }).show();

            } else {
                sendVideoPost(showContent, content);
            }
        } else if (hasSong) {
            sendMusicPost(showContent, content, song);
        } else if ((!TextUtils.isEmpty(showContent) && showContent.length() > 0) || hasContent) {
            int mode = modeText;
            // Pictures take precedence over plain text: hasContent selects image mode, which sends
            // text and files together.
            if (hasContent) {
                mode = modeImage;
            }
            sendByMode(mode, showContent, content);
        } else {
            ToastUtils.showToastCentered(this, getString(R.string.yj));
        }

        // Remembers on the async pool whether this post had a place, which initLocation reads the
        // next time.
        ThreadPools.getAsyncPool().execute(new Runnable() {
            @Override
            public void run() {
                if (venue == null) {
                    PreferenceUtils.getInstance().putBoolean2(cacheKey, false);
                } else {
                    PreferenceUtils.getInstance().putBoolean2(cacheKey, true);
                }
            }
        });
    }

    /**
     * Builds an event or plain music job with a fixed title, "song-artist" as description and the
     * song URL from its id; event jobs get the biz type, and the event is cached when it has an
     * id.
     */
    private void sendMusicPost(String showContent, String content, SongInfo info) {
        if (info != null) {
            String title = "我分享一首歌给你，听听呗";
            String des = "";
            des = info.getSongName() + "-" + info.getArtistName();

            AbsPostJob job = null;
            if (event != null && !TextUtils.isEmpty(event.getTitle())) {

                job = new EventMusicPostJob(PostUtils.getUserId(this), content, showContent, buildLocation(),
                        info.getMiddleImageUrl(), info.getMiddleImageUrl(), des, null, URLUtil.song(info.getSongId()),
                        URLUtil.song(info.getSongId()), null, event, title);
                applyBizType(job);
                if (!TextUtils.isEmpty(event.getId())) {
                    cacheEvent(event);
                }
            } else {
                job = new BasicMusicPostJob(PostUtils.getUserId(this), content, showContent, buildLocation(),
                        info.getMiddleImageUrl(), info.getMiddleImageUrl(), des, null, URLUtil.song(info.getSongId()),
                        URLUtil.song(info.getSongId()), null, title);
            }
            // The job is handed to SendJobService and the screen closes straight away without
            // waiting for the upload.
            SendJobService.saveJob(this, job);
            StatsTracker.clickButton("event_post_music_click");
            mentionMap.clear();
            DisplayUtils.hideKeyboard(this, editText);
            finish();
        }
    }

    /**
     * Needs a video from the launch extras and both video and thumbnail files on disk; otherwise a
     * toast explains and the screen stays open for another try.
     */
    private void sendVideoPost(String showContent, String content) {
        if (!hasVideoFile) {
            Toast.makeText(this, getString(R.string.a7d), Toast.LENGTH_LONG).show();
        } else {
            if (videoFile.exists() && thumbFile.exists()) {
                AbsPostJob job = null;
                if (event != null && !TextUtils.isEmpty(event.getTitle())) {
                    job = new EventVideoPostJob(PostUtils.getUserId(this), event, content, showContent, videoFile,
                            thumbFile, videoDuration, false, buildLocation());
                    applyBizType(job);
                    if (!TextUtils.isEmpty(event.getId())) {
                        cacheEvent(event);
                    }
                } else {
                    job = new BasicVideoPostJob(PostUtils.getUserId(this), content, showContent, videoFile, thumbFile,
                            videoDuration, false, buildLocation());
                    StatsTracker.clickButton("story_post_new_success");
                }
                SendJobService.saveJob(this, job);
                mentionMap.clear();
                DisplayUtils.hideKeyboard(this, editText);
                finish();
            } else {
                BabylonToast toast = BabylonToast.makeText(this, getString(R.string.a7c), Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER);
                toast.show(true);
            }
        }
    }

    /**
     * Appends a bracketed lottery result note whose link is built from the event id and
     * contestPostId after the content.
     */
    private String buildContestContent(final String content, final String eventId) {
        return String
                .format("%1$s 【抽奖结果出来了 http://m.app.example/market/lottery/luckyresult.php?eventId=%2$s&postId=%3$s&showtabbar=false&showsharetabbar=false 】", content, eventId,
                        contestPostId);
    }

    /**
     * Builds and sends a text or image job; for a lottery post the content is rewritten first, so
     * both modes carry the result link.
     */
    private void sendByMode(int mode, String showContent, String content) {
        AbsPostJob job = null;

        if (contestText != null) {
            // event.getId() is trimmed before it goes into the link.
            content = buildContestContent(content, event.getId().trim());
        }

        switch (mode) {
        case modeText:
            if (event != null && !TextUtils.isEmpty(event.getTitle())) {
                EventPostJob eventPostJob = new EventPostJob(PostUtils.getUserId(this), event, content, showContent,
                        buildLocation());
                // Only text mode flags the job as a lottery and sets the lottery post id; both
                // modes attach the JSON extra.
                if (contestText != null) {
                    eventPostJob.setLottery(true);
                    eventPostJob.setLotteryPostId(contestPostId);
                    attachLotteryExtra(eventPostJob);
                }
                job = eventPostJob;
                applyBizType(job);
                if (!TextUtils.isEmpty(event.getId())) {
                    cacheEvent(event);
                }
            } else {
                job = new BasicPostJob(PostUtils.getUserId(this), content, showContent, buildLocation());
                StatsTracker.clickButton("story_post_new_success");
            }
            SendJobService.saveJob(this, job);
            mentionMap.clear();
            DisplayUtils.hideKeyboard(this, editText);
            finish();
            break;
        case modeImage:
            // Image mode needs the file list; without it nothing is sent and the screen stays
            // open.
            if (imageFiles != null) {
                if (event != null && !TextUtils.isEmpty(event.getTitle())) {
                    job = new EventPostJob(PostUtils.getUserId(this), event, content, showContent,
                            imageFiles.toArray(new File[0]), null, 0, buildLocation());
                    if (contestText != null) {
                        attachLotteryExtra((EventPostJob) job);
                    }
                    applyBizType(job);
                    if (!TextUtils.isEmpty(event.getId())) {
                        cacheEvent(event);
                    }
                } else {
                    job = new BasicPostJob(PostUtils.getUserId(this), content, showContent,
                            imageFiles.toArray(new File[0]), null, 0, buildLocation());
                    StatsTracker.clickButton("story_post_new_success");
                }
                SendJobService.saveJob(this, job);
                mentionMap.clear();
                DisplayUtils.hideKeyboard(this, editText);
                finish();
            }
            break;
        default:
            break;
        }

    }

    /**
     * Stores an object with result set to the lottery link and count set to winningCount as the
     * job's extra string; a JSON error is printed and the extra stays unset.
     */
    private void attachLotteryExtra(EventPostJob eventPostJob) {
        String lotteryUrl = String.format(
                "http://m.app.example/market/lottery/luckyresult.php?eventId=%s&postId=%s&showtabbar=false&showsharetabbar=false", event.getId().trim(), contestPostId);
        JSONObject eventExtraJson = new JSONObject();
        try {
            eventExtraJson.put("result", lotteryUrl);
            eventExtraJson.put("count", winningCount);
            eventPostJob.setExtra(eventExtraJson.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Never returns null: without a venue an empty LocationVO is sent.
     */
    private LocationVO buildLocation() {
        LocationVO locationVO = new LocationVO();
        if (venue != null) {
            locationVO.setId(venue.getId());
            locationVO.setLatitude(venue.getLatitude());
            locationVO.setLongitude(venue.getLongitude());
            locationVO.setName(venue.getName());
        }
        return locationVO;
    }

    /**
     * On the single-thread pool, puts the event into the EVENT_POST cache list: at the front when
     * no entry has the same id, or as the only entry when nothing is cached, then saves the list.
     */
    private void cacheEvent(final EventVO eventToCache) {
        ThreadPools.getSinglePool().execute(new Runnable() {
            @Override
            public void run() {
                List<EventVO> events = SelrovelCacheHelper.getInstance().getEvents(SelrovelDataType.EVENT_POST);
                if (events == null) {
                    events = new ArrayList<EventVO>(1);
                    events.add(eventToCache);
                } else {
                    int index = ListUtils2.indexOfEventId(events, eventToCache.getId());
                    if (index == -1) {
                        events.add(0, eventToCache);
                    }
                }
                SelrovelCacheHelper.getInstance().saveEvents(SelrovelDataType.EVENT_POST, events);
            }
        });
    }

    private String replaceMentions(String content) {
        String sendContent = content;
        if (!mentionMap.isEmpty()) {
            List<Map.Entry<String, String>> entries = new ArrayList<Map.Entry<String, String>>(mentionMap.entrySet());
            Collections.sort(entries, ReplyMentionHelper.LONGER_NAME_FIRST);
            Iterator<Map.Entry<String, String>> iter = entries.iterator();
            while (iter.hasNext()) {
                Map.Entry<String, String> entry = iter.next();
                String key = entry.getKey();
                String val = entry.getValue();
                if (sendContent.contains(key)) {
                    sendContent = sendContent.replace(key, val);
                }
            }
        }

        return sendContent;
    }

    /**
     * Dialog 1 is the picture source list backed by pickerListener; other ids return null.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
        case 1:
            return new AlertDialog.Builder(this).setTitle(R.string.gm)
                    .setItems(R.array.r, pickerListener).create();
        }
        alertDialog = null;
        return alertDialog;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.eh;
    }

    /**
     * Positive button keeps editing; negative deletes the attached image files from storage and
     * closes. Not cancelable, so one of the two has to be chosen.
     */
    private void confirmDiscard() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.nv));
        builder.setPositiveButton(getString(R.string.a0t), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(getString(R.string.hk), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (imageFiles != null) {
                    for (File temp : imageFiles) {
                        temp.delete();
                    }
                }
                finish();
                dialog.dismiss();
            }
        });

        builder.setCancelable(false);
        builder.create().show();
    }

    /**
     * The category is the class name plus the current time, unique per instance; a hide_location
     * command clears the venue and restores the empty place look.
     */
    private void registerHideLocationListener() {
        String category = this.getClass().getName() + System.currentTimeMillis();
        eventBus = CommandCenter.getInstance();
        eventBus.registerHandler("hide_location", new CommandHandlerBase(category) {
            @Override
            public void execute(Map<String, Object> stringObjectMap, Bundle bundle) {
                venue = null;
                resetLocation();
            }
        });
    }

    /**
     * Restores the empty place look: default icon, default text and colour, no trailing drawable.
     */
    private void resetLocation() {
        locationIcon.setImageResource(R.drawable.a51);
        locationText.setText(getString(R.string.gl));
        locationText.setTextColor(getResources().getColor(R.color.cx));
        locationText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        locationLayout.setBackgroundResource(R.drawable.al);
    }

    @Override
    public void initViews() {
    }

    /**
     * Clears thumbPath, then asks the system camera for a video with request code 274, or shows a
     * toast below Gingerbread. The extras ask for low quality, at most 9 seconds and at most
     * 10,485,760 bytes (1024 * 1024 * 10); if starting it throws, a toast shows and the screen
     * closes.
     */
    private void recordVideo() {
        if (!DisplayUtils.isApiLevelAtLeast(Build.VERSION_CODES.GINGERBREAD)) {
            BabylonToast toast = BabylonToast.makeText(this, "手机系统不支持拍短片，赶紧更新吧", Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER);
            toast.show(true);
        } else {
            thumbPath = null;
            if (event != null && !TextUtils.isEmpty(event.getTitle())) {
                StatsTracker.clickButton("event_video_rec_again");
            } else {
                StatsTracker.clickButton("story_video_rec_again");
            }
            try {
                Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 9);
                intent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, (long) (1024 * 1024 * 10));
                intent.putExtra("android.intent.extra.fullScreen", false);
                startActivityForResult(intent, 274);
            } catch (Exception e) {
                Logger2.error("CreateFeedActivity", e.toString());
                Toast.makeText(this, getResources().getString(R.string.er), Toast.LENGTH_LONG).show();
                finish();
                return;
            }
        }
    }

    /**
     * Feeds every touch to the fling detector before normal dispatch; the detector's result does
     * not stop the event from reaching the views.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        gestureDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Treats a mostly vertical downward fling as dismiss: more than 100 px down with under 50 px
     * sideways drift, e.g. from y 200 to 350 with 20 px drift, hides the emotion panel and
     * keyboard.
     */
    class FlingListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (e2 != null && e1 != null && (e2.getY() - e1.getY()) > 100 && (Math.abs(e2.getX() - e1.getX()) < 50)) {
                setEmotionVisibility(View.GONE);
                DisplayUtils.hideKeyboard(CreateFeedActivity.this, editText);
                return true;
            } else {
                return false;
            }
        }
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Translucent full-window guide built once and reused; any touch dismisses it and clears the
     * flag, and returning false lets the touch go on.
     */
    private void showVideoGuide() {
        if (videoGuideDialog == null) {
            videoGuideDialog = new Dialog(CreateFeedActivity.this, android.R.style.Theme_Translucent_NoTitleBar);
            Window dialogWindow = videoGuideDialog.getWindow();
            View v = View.inflate(CreateFeedActivity.this, R.layout.or, null);
            TextView view = (TextView) v.findViewById(R.id.lq);
            view.setCompoundDrawablesWithIntrinsicBounds(R.drawable.a_m, 0, 0, 0);
            v.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    videoGuideDialog.dismiss();
                    videoGuideDialog = null;
                    videoGuideShown = false;
                    return false;
                }
            });
            videoGuideDialog.setTitle(null);
            videoGuideDialog.setContentView(v);
            videoGuideDialog.setCancelable(true);
        }
        videoGuideDialog.show();
    }

    /**
     * Dismisses the record guide dialog and clears its flag; every menu choice and cancel call it.
     */
    private void dismissVideoGuide() {
        if (recordGuideDialog != null) {
            recordGuideDialog.dismiss();
            recordGuideDialog = null;
            recordGuideShown = false;
        }
    }

    /**
     * Same pattern as showVideoGuide with the record layout; shown from onBackPressed while the
     * flag is set.
     */
    private void showRecordGuide() {
        if (recordGuideDialog == null) {
            recordGuideDialog = new Dialog(CreateFeedActivity.this, android.R.style.Theme_Translucent_NoTitleBar);
            Window dialogWindow = recordGuideDialog.getWindow();
            View v = View.inflate(CreateFeedActivity.this, R.layout.oq, null);
            TextView view = (TextView) v.findViewById(R.id.lq);
            v.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    recordGuideDialog.dismiss();
                    recordGuideDialog = null;
                    recordGuideShown = false;
                    return false;
                }
            });
            recordGuideDialog.setTitle(null);
            recordGuideDialog.setContentView(v);
            recordGuideDialog.setCancelable(true);
        }
        recordGuideDialog.show();
    }

    /**
     * Handles the video menu shown on back: record again, save a copy, or quit.
     */
    class MoreItemController implements MoreItemDialog.ItemClickListener {
        private CreateFeedActivity activity = null;

        MoreItemController(CreateFeedActivity act) {
            this.activity = act;
        }

        public List<MoreItemDialog.MoreItem> buildMoreItems() {
            List<MoreItemDialog.MoreItem> showItemList = new ArrayList<MoreItemDialog.MoreItem>();
            showItemList.add(new MoreItemDialog.MoreItem(R.string.a17));
            showItemList.add(new MoreItemDialog.MoreItem(R.string.a1j));
            showItemList.add(new MoreItemDialog.MoreItem(R.string.a09));
            return showItemList;
        }

        /**
         * Every choice first dismisses the record guide.
         */
        @Override
        public void onItemClick(MoreItemDialog.MoreItem item) {
            dismissVideoGuide();
            switch (item.textResId) {
            case R.string.a17:
                activity.recordVideo();
                break;
            case R.string.a1j:
                if (event == null || TextUtils.isEmpty(event.getTitle())) {
                    StatsTracker.clickButton("story_group_video_rec_save");
                } else {
                    StatsTracker.clickButton("event_video_rec_save");
                }
                // Saving needs the video from the launch extras; otherwise a toast explains.
                if (!hasVideoFile) {
                    Toast toast = Toast.makeText(CreateFeedActivity.this,
                            CreateFeedActivity.this.getResources().getString(R.string.a5x), Toast.LENGTH_LONG);
                    toast.show();
                } else if (FileUtils.isSdcardAvailable()) {
                    // Copies the video under its own name into a folder on external storage,
                    // created if needed, then broadcasts a media scan so the copy shows up for
                    // media apps.
                    final String newFileDir = Environment.getExternalStorageDirectory().toString() + "/selrovel_video/";
                    File dirFile = new File(newFileDir);
                    if (!dirFile.exists()) {
                        dirFile.mkdirs();
                    }

                    final File targetFile = new File(newFileDir + videoFile.getName());
                    FileUtils.copyFile(videoFile, targetFile);
                    CreateFeedActivity.this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
                            .fromFile(targetFile)));
                    Toast toast = Toast.makeText(CreateFeedActivity.this,
                            CreateFeedActivity.this.getResources().getString(R.string.a5u, targetFile.getAbsoluteFile()),
                            Toast.LENGTH_LONG);
                    toast.show();
                } else {
                    // Without external storage a custom layout toast explains and the screen
                    // closes.
                    LayoutInflater inflater = CreateFeedActivity.this.getLayoutInflater();
                    View layout = inflater.inflate(R.layout.m8,
                            (ViewGroup) CreateFeedActivity.this.findViewById(R.id.adr));
                    Toast toast = new Toast(CreateFeedActivity.this.getApplicationContext());
                    toast.setDuration(Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.setView(layout);
                    toast.show();
                    CreateFeedActivity.this.finish();
                }
                break;
            case R.string.a09:
                if (event == null || TextUtils.isEmpty(event.getTitle())) {
                    StatsTracker.clickButton("story_video_quit");
                } else {
                    StatsTracker.clickButton("event_video_quit");
                }
                activity.finish();
                break;
            default:
                break;
            }
        }

        @Override
        public void onCancel2() {
            dismissVideoGuide();
        }
    }

    /**
     * Unregisters the mention receiver as soon as finishing starts.
     */
    @Override
    public void finish() {
        unregisterShareReceiver();
        super.finish();
    }

    private BroadcastReceiver shareReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String memberId = intent.getStringExtra(AtFriendsListActivity.EXTRA_MEMBER_ID);
            final ConnectionVO friend = (ConnectionVO) intent.getSerializableExtra(AtFriendsListActivity.EXTRA_FRIEND);
            editText.requestFocus();
            String aliasName;
            if (!StringUtils.isBlank(friend.getAliasName())) {
                aliasName = friend.getAliasName();
            } else {
                aliasName = friend.getName();
            }
            editText.setText(editText.getText() + "@" + aliasName + " ");
            editText.setText(EmotionParser.applyEmotions(CreateFeedActivity.this, editText.getText()));
            // The map key matches the visible text just appended, so replaceMentions can find it
            // later even after further edits.
            CreateFeedActivity.mentionMap.put("@" + aliasName, "@" + memberId);
            hideMentionPanel();
            editText.setSelection(editText.getText().length());
        }
    };

    /**
     * Uses the application context's local broadcast manager and listens only for the mention pick
     * action.
     */
    private void registerShareReceiver(Context context) {
        localBroadcast = LocalBroadcastManager.getInstance(context.getApplicationContext());

        IntentFilter filter = new IntentFilter();
        filter.addAction(AtFriendsListActivity.ACTION_AT_FRIENDS_FILTER);

        localBroadcast.registerReceiver(shareReceiver, filter);
    }

    public void unregisterShareReceiver() {
        if (localBroadcast != null)
            localBroadcast.unregisterReceiver(shareReceiver);
    }

}
