/*
 * Shows one voice message as an icon with a duration label and plays it on click. play() takes a
 * screen wake lock, marks the voice playing and asks a shared FileLoader to fetch the audio; the
 * loader's listener then starts the shared AudioRecorder, or reports the error and stops. Only one
 * voice plays at a time: static fields hold the shared loader, recorder and wake lock, the view
 * last started and a copy of the playing view, and clicking a different voice stops the others
 * first. Playing and downloading flags live in maps keyed by the voice id and are shared with each
 * copy, so a recycled view can restore its state in refreshState. setupVoice sets the id,
 * direction and images that play, the click handler and the state maps rely on.
 */
package com.alibaba.android.babylon.common.audio;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.PowerManager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.common.file.DownloadProtocol;
import com.alibaba.android.babylon.tools.FailReason;
import com.selrovel.protocol.media.MediaIdManager;

import java.io.File;
import java.util.HashMap;

import unnamed.AudioFocusHelper;
import unnamed.AudioRecorder;
import unnamed.DisplayUtils;
import unnamed.EmptyLoadListener;
import unnamed.ErrorKeyBuilder;
import unnamed.FileLoader;
import unnamed.FileLoaderConfig;
import unnamed.FileUtils;
import unnamed.Logger2;
import unnamed.NetworkUtils3;
import unnamed.ResultCallback;
import unnamed.ToastUtils;
import unnamed.UrlFileNamer;
import unnamed.StatsTracker;

/**
 * 用来处理语音播放功能的封装类
 */
public class VoicePlayView extends LinearLayout {
    private static final String logTag = VoicePlayView.class.getSimpleName();

    /**
     * 加载音频文件的方式
     */
    private DownloadProtocol protocol;

    /**
     * 用户 请求 音频播放后, 准备开始播放时触发<br/>
     * data为播放相关的信息
     */
    public abstract static class PlayListener {
        /**
         * @param data object type depends on caller
         */
        public abstract void onPlayStarted(Object data);

        /**
         * @param data object type depends on caller
         */
        public void onPlayRequested(Object data) {}

        /**
         * @param data object type depends on caller
         */
        public void onPlayFinished(Object data) {}

        /**
         * @param data object type depends on caller
         */
        public void onPlayStopped(Object data) {
            // Releases the static wake lock taken in startPlayback; a subclass that overrides this
            // without calling super leaves the release to the paths that call release directly.
            Logger2.debug("lock", "stop");
            if (wakeLock != null) {
                wakeLock.release();
            }
        }
    }

    /**
     * Told when the loader reports a checksum failure, just before the download error toast.
     */
    public static interface ChecksumFailedListener {
        /**
         * 语音文件校验失败
         */
        void onChecksumFailed();
    }

    /**
     * Shared by every view: one recorder plays all voices, created on first use by
     * getVoiceRecorderInstance.
     */
    private static AudioRecorder sharedRecorder;
    /**
     * Holds a copy made by copyOf at each start, not the view itself; the copy shares widgets and
     * state maps with the view that started, and the field is null while nothing plays.
     */
    private static VoicePlayView currentPlayView = null;
    /**
     * The view that last called startPlayback, kept so stopAll can stop it directly; cleared when
     * playback finishes.
     */
    private static VoicePlayView lastStartedView = null;
    /**
     * Created lazily by getLoader and dropped by stopAll after shutdown, so the next getLoader
     * call builds a new one.
     */
    private static FileLoader sharedLoader;
    /**
     * Gets onPlayRequested in play and onPlayStarted once the file is ready. It then gets
     * onPlayFinished on completion or onPlayStopped on stop or error, and both when playing a
     * downloaded file fails.
     */
    private PlayListener playListener;

    /**
     * Passed through rewriteUrl to the loader on play; copyOf copies it with new String, so it
     * must be non-null by the time playback starts.
     */
    private String voiceUrl = null;

    // 语音下载进度
    private ProgressBar downloadProgressBar = null;

    // 用于显示动画的iconVIew
    private ImageView iconView = null;

    // 方向: 1 right, 2 left, 3 center
    private int direction = 1;

    // 语音时长
    private int duration = -1;

    /**
     * Taken from the icon's or the view's background in showPlayingState and stopped in
     * showStoppedState.
     */
    private AnimationDrawable animationDrawable = null;
    /**
     * Points at the shared recorder once startPlayback runs and stays null before the first play.
     */
    private AudioRecorder recordPlayer;

    // 语音下载
    private FileLoader loader;

    /**
     * Created in initLoaderAndHandler on the thread that builds the view; the download listener
     * posts its success work here.
     */
    private Handler handler;

    /**
     * 左右方向的时长显示框
     */
    private TextView leftTextView;
    private TextView rightTextView;

    /**
     * Static, so a single wake lock exists across all views; each startPlayback replaces it with a
     * new lock, and the stop paths release whichever is current.
     */
    private static PowerManager.WakeLock wakeLock;
    private PowerManager powerManager;

    /**
     * 播放/暂停时背景图
     */
    private int defaultSrc = R.drawable.ul;
    private int pressedSrc = R.anim.bi;

    /**
     * 记录所有播放中的语音状态，根据语音id区分. 重新加载语音条后，用于恢复播放状态.
     * true - 播放中; false - 已停止
     */
    private HashMap<String, Boolean> playingStates = new HashMap<String, Boolean>();

    /**
     * 记录语音文件的下载状态，根据语音id区分<br/>
     * true - 下载中; false - 已结束
     */
    private HashMap<String, Boolean> downloadingStates = new HashMap<String, Boolean>();

    /**
     * 唯一标识，用于标识本条语音
     */
    private String voicePlayId;

    /**
     * 根据语音时长, 自动改变长度
     */
    private boolean autoExpand = false;

    /**
     * 是否显示左右语音时长
     */
    private boolean showDurationText = false;

    /**
     * 自动伸展模式的最大时长<br />
     * 超过此时长的长类不再拉伸
     */
    private int maxAutoExpandDuration = 55;

    /**
     * When false, playback without a seek bar keeps the icon visible instead of showing the
     * download spinner.
     */
    private boolean showDownloadProgress = true;

    /**
     * 播放语音
     */
    private View.OnClickListener playClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // A click on the voice already playing stops it. A click on any other voice stops
            // every voice through stopAll, forces isPlayingTemp to false and then plays this one.
            boolean isPlayingTemp = isPlaying();
            // 播放状态以messageId区分
            if (currentPlayView != null) {
                String currentPlayMessageId = currentPlayView.voicePlayId;
                if (!currentPlayMessageId.equals(VoicePlayView.this.voicePlayId)) {
                    isPlayingTemp = false;
                    // 停止其它语音
                    VoicePlayView.stopAll();
                }
            }

            if (isPlayingTemp) {
                stop();
            } else {
                play();
            }
        }
    };

    private AudioFocusHelper.FocusChangeListener audioFocusListener = new AudioFocusHelper.FocusChangeListener() {
        @Override
        public void onFocusChange(int focusChange) {
            // Only a permanent loss of audio focus stops playback; every other focus change falls
            // into default and is ignored.
            switch (focusChange) {
            case AudioManager.AUDIOFOCUS_LOSS: {
                stop();
            }
                break;
            default:
                break;
            }
        }
    };

    private EmptyLoadListener downloadListener = new EmptyLoadListener() {

        @Override
        public void onLoadStart() {
            super.onLoadStart();
        }

        @Override
        public void onLoadSuccess(final File file) {
            // The work is posted to the handler, so it runs on the thread that built the view,
            // since it changes widgets and starts the player.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The download is over whether or not a file arrived, so the downloading flag
                    // is cleared first.
                    setDownloadingFile(false);

                    if (file != null) {
                        try {
                            // Without a seek bar the playing animation starts here. With one,
                            // startPlayback already showed the playing state, so only the progress
                            // callback is bound.
                            if (seekBar == null) {
                                showPlayingState();
                            } else {
                                bindProgressCallback();
                            }

                            if (playListener != null) {
                                // 回调成功,代表准备好可以播放语音了.
                                playListener.onPlayStarted(getData());
                            }

                            // Focus is requested just before playing and given back on completion
                            // or in stopWithError; a later loss stops playback through
                            // audioFocusListener.
                            AudioFocusHelper.requestAudioFocus(getContext(), audioFocusListener);

                            recordPlayer.play(Uri.fromFile(file), new MediaPlayer.OnPreparedListener() {

                                @Override
                                public void onPrepared(MediaPlayer mp) {}
                            }, new MediaPlayer.OnCompletionListener() {

                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    onPlayFinished();

                                    AudioFocusHelper.abandonAudioFocus(getContext(), audioFocusListener);
                                }
                            });
                        } catch (Exception exp) {
                            // Stops through stopWithError and deletes the file that could not be
                            // played. It then clears the seek bar and ends with a toast and
                            // onPlayFinished, so listeners get both onPlayStopped and
                            // onPlayFinished.
                            handleDownloadError(exp);
                            file.delete();
                            resetProgress();
                            showErrorAndFinish("语音加载出错!");

                            Logger2.error(logTag, "PlayVoiceError", exp);
                            Logger2.errorOrFile(ErrorKeyBuilder.buildKey("COMMON", "L_UI-002"),
                                "voice onLoadingComplete", exp, true);
                        }
                    } else {
                        // A null file counts as a download error: the player is stopped and the
                        // finished callback still fires.
                        handleDownloadError((Throwable) null);
                        showErrorAndFinish("语音文件不存在!");
                        Logger2.errorOrFile(ErrorKeyBuilder.buildKey("COMMON", "L_UI-002"),
                            "voice file not found", true);
                    }
                }
            });
        }

        @Override
        public void onLoadFailed(FailReason failReason) {
            super.onLoadFailed(failReason);

            // Unlike onLoadSuccess this is not posted to the handler, so the stop and UI reset run
            // on whatever thread the loader calls back on.
            handleDownloadError(failReason.getCause());

            try {
                // A checksum failure also notifies checksumFailedListener; errors thrown by that
                // listener or by the toast are swallowed.
                if (failReason != null && failReason.getType() != null && failReason.getType() == FailReason.FailType.CHECKSUM_FAIL
                        && checksumFailedListener != null) {
                    checksumFailedListener.onChecksumFailed();
                }

                ToastUtils.showToastCentered(getContext(), "语音下载出错，请重新点击播放");
            } catch (Throwable ignored) {}

        }
    };

    /**
     * 隐藏时长文本
     */
    private boolean hideDuration;

    /**
     * When true, updateProgressVisibility never shows the download spinner, whatever
     * showDownloadProgress says.
     */
    private boolean hideProgressBar;

    /**
     * Passed to every PlayListener callback; stopWithError fills it with the stop error only when
     * nothing was set.
     */
    private Object data;

    private ChecksumFailedListener checksumFailedListener;
    /**
     * Optional. When set, startPlayback shows the playing state at once, and onLoadSuccess feeds
     * player progress into it instead of starting the animation there.
     */
    private SeekBar seekBar;

    public VoicePlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // startPlayback needs the power manager to create the wake lock.
        powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        initView();
    }

    public VoicePlayView(Context context) {
        super(context);
        powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        initView();
    }

    /**
     * 用于复制对象, isInit 为 false 时只初始化加载器和Handler
     */
    private VoicePlayView(Context context, boolean isInit) {
        // Used only by copyOf: with isInit false no layout is inflated, because the copy borrows
        // the widgets of its source.
        super(context);
        powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (isInit) {
            initView();
        } else {
            initLoaderAndHandler();
        }
    }

    /**
     * 生成一个当前对象的副本
     *
     * @param src 原类型Object，不能为null
     * @return 新的Object
     */
    private static VoicePlayView copyOf(VoicePlayView src) {
        // The copy shares the source's widgets, recorder, loader and both state maps, so state
        // written through either object is seen by the other; only the id and URL strings are new.
        // It gets its own handler, and fields such as hideProgressBar, showDownloadProgress and
        // checksumFailedListener keep their defaults.
        VoicePlayView dest = new VoicePlayView(src.getContext(), false);

        dest.voiceUrl = new String(src.voiceUrl);
        dest.protocol = src.protocol;
        dest.leftTextView = src.leftTextView;
        dest.rightTextView = src.rightTextView;
        dest.iconView = src.iconView;
        dest.direction = src.direction;
        dest.duration = src.duration;
        dest.recordPlayer = src.recordPlayer;
        dest.animationDrawable = src.animationDrawable;

        dest.loader = src.loader;

        dest.defaultSrc = src.defaultSrc;
        dest.pressedSrc = src.pressedSrc;
        // 全局播放状态
        dest.playingStates = src.playingStates;
        // 全局下载状态
        dest.downloadingStates = src.downloadingStates;
        dest.downloadProgressBar = src.downloadProgressBar;
        dest.voicePlayId = new String(src.voicePlayId);

        dest.autoExpand = src.autoExpand;

        dest.playListener = src.playListener;
        dest.seekBar = src.seekBar;
        dest.data = src.data;
        return dest;
    }

    /**
     * 关闭所有正在播放的语音及其关联的音效和监听等
     */
    public static void stopAll() {
        // 释放加载器,等于关闭所有语音,降低资源.
        if (sharedLoader != null) {
            // Shutting the loader down aborts any download in flight; the field is cleared so the
            // next getLoader call builds a fresh loader.
            sharedLoader.shutdown();
            sharedLoader = null;
        }

        // The started view and the current copy are separate objects, so both are stopped; for one
        // that is not playing, stop() only releases the wake lock.
        if (lastStartedView != null) {
            lastStartedView.stop();
        }

        if (currentPlayView != null) {
            currentPlayView.stop();
        }
    }

    public static VoicePlayView getCurrentVoicePlayView() {
        return currentPlayView;
    }

    public String getVoicePlayId() {
        return voicePlayId;
    }

    /**
     * Lazily creates the single recorder that all views share.
     */
    private AudioRecorder getVoiceRecorderInstance() {
        if (sharedRecorder == null) {
            sharedRecorder = new AudioRecorder();
        }
        return sharedRecorder;
    }

    /**
     * init Android Layout
     */
    private void initView() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        setHorizontalGravity(Gravity.CENTER);

        // Inflates the layout into this view, then finds the two labels, the icon and the spinner
        // by id.
        LayoutInflater.from(getContext()).inflate(R.layout.os, this);

        // 定位各个组件
        leftTextView = (TextView) findViewById(R.id.ajq);
        rightTextView = (TextView) findViewById(R.id.ajt);
        iconView = (ImageView) findViewById(R.id.ajr);
        downloadProgressBar = (ProgressBar) findViewById(R.id.ajs);
        // 设置为默认状态
        updateProgressVisibility(false);

        // The view itself takes the clicks that toggle playback; setVoicePlayerOnClickListener can
        // route another view's clicks here too.
        setVoicePlayerOnClickListener(this);

        initLoaderAndHandler();
    }

    public ProgressBar getDownloadProgressBar() {
        return downloadProgressBar;
    }

    /**
     * xml中第一个TextView(方向一致时可能没有显示)
     */
    public TextView getLeftTextView() {
        return leftTextView;
    }

    public TextView getRightTextView() {
        return rightTextView;
    }

    public void setRightText(String text) {
        rightTextView.setText(text);
    }

    public void setLeftText(String text) {
        leftTextView.setText(text);
    }

    private void initLoaderAndHandler() {
        loader = getLoader(getContext());
        handler = new Handler();
    }

    /**
     * 更新进度条的显示
     *
     * @param isShowProgess 是否显示进度条,显示时消息图标隐藏
     */
    private void updateProgressVisibility(boolean isShowProgess) {
        // The spinner shows only when asked for and not disabled by hideProgressBar; otherwise the
        // icon takes its place. For centre direction the icon stays hidden, because the background
        // carries the image there.
        if (hideProgressBar || isShowProgess == false) {
            downloadProgressBar.setVisibility(View.GONE);
            if (isDirectionCenter()) { // 中间的语音图标
                iconView.setVisibility(View.GONE);
            } else {
                iconView.setVisibility(View.VISIBLE);
            }
        } else {
            downloadProgressBar.setVisibility(View.VISIBLE);
            iconView.setVisibility(View.GONE);
        }
    }

    /**
     * 是否显示下载语音时的进度条视图
     */
    public void setShowDownloadProgress(boolean isShow) {
        showDownloadProgress = isShow;
    }

    @Override
    public void setOnCreateContextMenuListener(OnCreateContextMenuListener l) {
        super.setOnCreateContextMenuListener(l);
    }

    @Override
    public void setOnLongClickListener(OnLongClickListener l) {
        super.setOnLongClickListener(l);
    }

    /**
     * 设置声音点击的监听器
     *
     * @param view 点击的View
     */
    public void setVoicePlayerOnClickListener(View view) {
        view.setOnClickListener(playClickListener);
    }

    public void setVoicePlayViewListener(PlayListener listener) {
        this.playListener = listener;
    }

    public void togglePlay() {
        // Unlike a click, this does not stop other voices first.
        if (isPlaying()) {
            stop();
        } else {
            play();
        }
    }

    /**
     * 按设置显示下载进度条
     */
    private void refreshProgressVisibility() {
        updateProgressVisibility(showDownloadProgress);
    }

    private boolean isDirectionCenter() {
        return direction == 3;
    }

    /**
     * 语音播放时的UI
     */
    private void showPlayingState() {
        // 重置状态
        updateProgressVisibility(false);

        // Centre direction animates the view's own background. The other directions clear the icon
        // image and animate the icon's background, and a resource that is not an AnimationDrawable
        // is shown without animating.
        if (isDirectionCenter()) {
            iconView.setVisibility(View.GONE);
            setBackgroundResource(pressedSrc);
            if (getBackground() instanceof AnimationDrawable) {
                animationDrawable = (AnimationDrawable) getBackground();
                animationDrawable.start();
            }
        } else {
            iconView.setImageDrawable(null);
            iconView.setBackgroundResource(pressedSrc);
            if (iconView.getBackground() instanceof AnimationDrawable) {
                animationDrawable = (AnimationDrawable) iconView.getBackground();
                animationDrawable.start();
            }
        }

        // Copies the running animation and images into the current copy, so setCurrentVoicePlayer
        // or stopAll can later stop the animation on the right widgets even after this view is
        // recycled.
        if (currentPlayView != null) {
            // 保存播放语音的动画和图标引用
            currentPlayView.animationDrawable = animationDrawable;
            currentPlayView.iconView = iconView;
            currentPlayView.pressedSrc = pressedSrc;
            currentPlayView.defaultSrc = defaultSrc;
        }
    }

    /**
     * 停止语音播放时的UI
     */
    private void showStoppedState() {
        // 重置状态
        updateProgressVisibility(false);

        // Stops the animation, then restores the idle image: the background for centre direction,
        // or the icon image with its animated background removed.
        if (animationDrawable != null) {
            animationDrawable.stop();
        }

        if (isDirectionCenter()) {
            setBackgroundResource(defaultSrc);
        } else {
            iconView.setImageResource(defaultSrc);
            iconView.setBackgroundDrawable(null);
        }
    }

    /**
     * 设置消息id
     *
     * @param voicePlayId 消息id，应该唯一，这里可以用作播放状态的区分
     */
    public void setMessageId(String voicePlayId) {
        this.voicePlayId = voicePlayId;
    }

    /**
     * 语音源所在方向决定UI的排布及样式<br/>
     * 所以我们需要在设置语音时指定方向.<br/>
     *
     * @param voicePlayId
     * @param defaultSrc 非播放时的默认样式
     * @param pressedSrc 播放时的样式，一般为动画帧
     * @param direction 语音播放的方向，负责TextView文本现实及替代手动设置边距的操作.
     */
    public void setupVoice(String voicePlayId, int defaultSrc, final int pressedSrc, final int direction) {
        setupVoice(voicePlayId, defaultSrc, pressedSrc, direction, false);
    }

    /**
     * 语音源所在方向决定UI的排布及样式<br/>
     * 所以我们需要在设置语音时指定方向.<br/>
     *
     * @param voicePlayId
     * @param defaultSrc 非播放时的默认样式
     * @param pressedSrc 播放时的样式，一般为动画帧
     * @param direction 语音播放的方向，负责TextView文本现实及替代手动设置边距的操作.
     * @param stayBackgournd keep old backgournd
     */
    public void setupVoice(String voicePlayId, int defaultSrc, final int pressedSrc, final int direction,
            final boolean stayBackgournd) {
        // The id must be set before refreshState runs, because refreshState compares it with the
        // playing copy's id.
        this.direction = direction;
        this.voicePlayId = voicePlayId;
        this.defaultSrc = defaultSrc;
        this.pressedSrc = pressedSrc;
        if (isDirectionCenter()) {
            iconView.setVisibility(View.GONE);
            setBackgroundResource(this.defaultSrc);
        } else {
            iconView.setVisibility(View.VISIBLE);
            // Unless told to keep it, the view's own background is cleared, so only the icon shows
            // the voice state.
            if (!stayBackgournd) {
                setBackgroundDrawable(null);
            }
            iconView.setImageResource(this.defaultSrc);
            iconView.setBackgroundDrawable(null);
        }

        // Uses the stored duration, so if setVoice ran first, the label and width already reflect
        // the new voice.
        layoutDuration(this.direction, duration);
        refreshState(voicePlayId);
    }

    private void layoutDuration(final int direction, int duration) {
        // Width follows this.duration capped at maxAutoExpandDuration, at 5 dp per second plus 4.
        // A 10 second voice gives 54 dp; a 70 second voice is capped at 55 and gives 279 dp.
        int maxWidthDuration = this.duration;
        if (this.duration > maxAutoExpandDuration) {
            maxWidthDuration = maxAutoExpandDuration;
        }
        int marginLength = DisplayUtils.dipToPx(getContext(), maxWidthDuration * 5 + 4);

        TextView textview = rightTextView;

        // Directions other than 1, 2 and 3 fall through with both labels visible, and the right
        // label receives the text.
        leftTextView.setVisibility(View.VISIBLE);
        switch (direction) {
        // Direction 1 keeps only the right label and, with autoExpand, pushes it away from the
        // icon by the computed left margin.
        case 1: {
            textview = rightTextView;
            leftTextView.setText("");
            leftTextView.setVisibility(View.GONE);
            rightTextView.setVisibility(View.VISIBLE);
            if (autoExpand) {
                LayoutParams params = (LayoutParams) rightTextView.getLayoutParams();
                params.leftMargin = marginLength;
            }
        }
            break;
        // Direction 2 mirrors this with the left label and a right margin.
        case 2: {
            textview = leftTextView;
            rightTextView.setText("");
            leftTextView.setVisibility(View.VISIBLE);
            rightTextView.setVisibility(View.GONE);

            if (autoExpand) {
                LayoutParams params = (LayoutParams) leftTextView.getLayoutParams();
                params.rightMargin = marginLength;
            }
        }
            break;
        // Direction 3 centres the right label with no margins; setNoneDirectionDurationTextMargin
        // may change its right margin later.
        case 3: {
            textview = rightTextView;
            leftTextView.setText("");
            leftTextView.setVisibility(View.GONE);

            // 方向一致时的效果
            LayoutParams params = (LayoutParams) rightTextView.getLayoutParams();
            if (params != null) {
                params.leftMargin = 0;
                params.rightMargin = 0;
                params.gravity = Gravity.CENTER;
            }
        }
            break;
        }

        // The text uses the duration argument and reads, for example, 10'' followed by two spaces;
        // when the text is off, a single space is set instead.
        if (showDurationText) {
            textview.setText(duration + "''" + "  ");
        } else {
            textview.setText(" ");
        }

        // hideDuration overrides everything above and hides both labels.
        if (hideDuration) {
            rightTextView.setVisibility(View.GONE);
            leftTextView.setVisibility(View.GONE);
        }
    }

    public void setHideDuration(boolean hideDuration) {
        this.hideDuration = hideDuration;
    }

    public void setHideProgressBar(boolean hideProgressBar) {
        this.hideProgressBar = hideProgressBar;
    }

    public void setNoneDirectionDurationTextMargin(int marginRight) {
        // Applies only to direction 3 and writes straight into the right label's existing layout
        // params.
        if (direction == 3) {
            // 方向一致时的效果
            LayoutParams params = (LayoutParams) rightTextView.getLayoutParams();
            params.rightMargin = marginRight;
        }
    }

    /**
     * 当此VoicePlayView被复用时，需要表明它现在代表的语音播放ID
     *
     * @param voicePlayId
     */
    public void refreshState(String voicePlayId) {

        // Only a view showing the playing copy's id is updated: it shows the spinner while the
        // file still downloads and the animation afterwards, then takes over the flags. Views with
        // other ids keep the idle image that setupVoice set.
        if (currentPlayView != null && currentPlayView.isPlaying()) {
            if (voicePlayId.equals(currentPlayView.voicePlayId)) {
                // 只更新‘正在播放语音’的状态
                if (currentPlayView.isDownloading()) {
                    refreshProgressVisibility();
                } else {
                    showPlayingState();
                }
                this.voicePlayId = currentPlayView.voicePlayId;
                setDownloadingFile(currentPlayView.isDownloading());
                setPlaying(currentPlayView.isPlaying());
            }
        }

        // The seek bar is visible only while this id is marked playing.
        if (this.seekBar != null) {
            if (isPlaying()) {
                this.seekBar.setVisibility(View.VISIBLE);
            } else {
                this.seekBar.setVisibility(View.GONE);
            }
        }
    }

    public boolean isPlaying() {
        // An id absent from the map reads as not playing; setPlaying stores only true values, so
        // any entry present is true.
        if (playingStates.size() == 0 || playingStates.get(voicePlayId) == null) {
            return false;
        } else {
            return playingStates.get(voicePlayId);
        }
    }

    public void setPlaying(boolean isPlaying) {
        // Keyed by voicePlayId, so the id must be set first; false removes the entry instead of
        // storing it.
        playingStates.remove(voicePlayId);
        if (isPlaying) {
            playingStates.put(voicePlayId, isPlaying);
        }
    }

    private void setDownloadingFile(boolean isDownloading) {
        // Same pattern as setPlaying: only true entries are kept.
        downloadingStates.remove(voicePlayId);
        if (isDownloading) {
            downloadingStates.put(voicePlayId, isDownloading);
        }
    }

    private boolean isDownloading() {
        if (downloadingStates.size() == 0 || downloadingStates.get(voicePlayId) == null) {
            return false;
        } else {
            return downloadingStates.get(voicePlayId);
        }
    }

    private void handleDownloadError(Throwable error) {
        // 通知界面
        stopWithError(error);
        Logger2.debug(logTag, "handleVoiceFileDownloadError ---------->>>" + error);
    }

    /**
     * 设置语音(音频文件)的网络路径,使用http方式加载<br/>
     *
     * @param voiceUrl 语音的网络路径
     * @param duration 语音的时长
     * @param autoExpand force expand length by max duration
     * @param showDurationText show drution text
     */
    public void setVoice(String voiceUrl, int duration, boolean autoExpand, boolean showDurationText) {
        // Defaults to loading over HTTP.
        setVoice(voiceUrl, duration, autoExpand, showDurationText, DownloadProtocol.HTTP);
    }

    /**
     * 设置语音(音频文件)的网络路径,不显示时长文本<br/>
     *
     * @param voiceUrl 语音的网络路径
     * @param duration 语音的时长
     * @param autoExpand force expand length by max duration
     */
    public void setVoice(String voiceUrl, int duration, boolean autoExpand) {
        setVoice(voiceUrl, duration, autoExpand, false);
    }

    /**
     * 设置语音及其加载方式<br/>
     *
     * @param voiceUrl 语音的路径
     * @param duration 语音的时长
     * @param autoExpand force expand length by max duration
     * @param showDurationText show drution text
     * @param protocol 加载语音的方式,{@link DownloadProtocol}
     */
    public void setVoice(String voiceUrl, int duration, boolean autoExpand, boolean showDurationText,
            DownloadProtocol protocol) {
        this.voiceUrl = voiceUrl;
        this.protocol = protocol;
        this.duration = duration;
        this.autoExpand = autoExpand;
        this.showDurationText = showDurationText;

        // Lays the label out again with the stored direction, so setupVoice and setVoice can run
        // in either order and the last call applies both.
        layoutDuration(direction, this.duration);
    }

    public void setMaxAutoExpandDuration(int maxex) {
        // Takes effect at the next layoutDuration run, from setupVoice or setVoice.
        this.maxAutoExpandDuration = maxex;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public Object getData() {
        return data;
    }

    public void play() {
        // Errors thrown by onPlayRequested are swallowed so they cannot block playback.
        StatsTracker.clickButton("profile_voice_click");
        if (playListener != null) {
            try {
                playListener.onPlayRequested(getData());
            } catch (Throwable ignored) {}
        }
        // 如果可能,尝试打断第三方播放器
        stopMusicPlayer(getContext().getApplicationContext());

        // direction starts at 1 and only setupVoice changes it, so this throws only when -1 was
        // passed there.
        if (this.direction == -1) {
            throw new IllegalStateException("VoicePlayView should invoke setDirection before doPlay");
        }

        // A context that implements ResultCallback is told the voice id before loading starts.
        if (getContext() instanceof ResultCallback) {
            ((ResultCallback) getContext()).onPathReady(voicePlayId);
        }

        startPlayback();
    }

    /**
     * 开始播放语音
     */
    private void startPlayback() {
        // 使屏幕一直亮着
        wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE,
            logTag);
        // Acquires are not counted, so a single release drops the lock, and each stop path can
        // call release on its own.
        wakeLock.setReferenceCounted(false);
        wakeLock.acquire();

        recordPlayer = getVoiceRecorderInstance();
        // Marked playing before the download starts, so isPlaying is already true while
        // downloading and a second click stops the download.
        setPlaying(true);

        try {
            // Without a seek bar the spinner shows during the download; with one, the playing
            // state shows at once and the downloading flag stays off.
            if (seekBar == null) {
                // 下载中的样式
                setDownloadingFile(true);
                refreshProgressVisibility();
            } else {
                setDownloadingFile(false);
                showPlayingState();
            }

            // The rewritten address is stored back. MediaIdManager turns it into an HTTP URL
            // before it goes to the loader with the network type name.
            voiceUrl = rewriteUrl(voiceUrl);
            loader.load(MediaIdManager.transferToHttpUrl(voiceUrl), NetworkUtils3.getNetworkTypeName(getContext()), protocol, downloadListener);
            // The current copy is set only after load returns, so an exception from load leaves
            // the previous one in place; setCurrentVoicePlayer first resets the old copy's UI.
            setCurrentVoicePlayer(copyOf(this));
            lastStartedView = this;
        } catch (Throwable tr) {
            // On failure the lock is released and the view stopped; stopWithError also clears the
            // current copy, and errors from the toast are ignored.
            if (wakeLock != null) {
                Logger2.debug("lock", "stop in exception");
                wakeLock.release();
            }
            // 语音下载或播放时出错
            stopWithError(tr);
            try {
                ToastUtils.showToastCentered(getContext(), "语音播放出错~");
            } catch (Throwable ignored) {}
            Logger2.debug(logTag, "doPlay Error: ---------->>>" + tr);
        }
    }

    private String rewriteUrl(String voiceUrl) {
        String voiceUrl_ = voiceUrl;
        // Replaces one fixed host prefix with another; any other address passes through unchanged.
        if (voiceUrl_.startsWith("http://voice-origin.example/")) {
            voiceUrl_ = voiceUrl_.replaceFirst("http://voice-origin.example/", "http://voice-mirror.example/");
        }

        return voiceUrl_;
    }

    /**
     * Needs a non-null seek bar; both callers check for one first.
     */
    private void updateProgress(int duration, int currentPosition) {
        seekBar.setVisibility(View.VISIBLE);
        seekBar.setMax(duration);
        seekBar.setProgress(currentPosition);
    }

    /**
     * 播放结束
     */
    private void onPlayFinished() {
        // Called on normal completion and after errors during playback. Unlike stopWithError it
        // neither shuts the loader down nor stops the player, and it reports onPlayFinished rather
        // than onPlayStopped.
        if (wakeLock != null) {
            Logger2.debug("lock", "stop in finished");
            wakeLock.release();
        }
        resetProgress();
        setPlaying(false);
        showStoppedState();

        // Clearing the current copy also resets its UI through setCurrentVoicePlayer.
        setCurrentVoicePlayer(null);

        if (playListener != null) {
            playListener.onPlayFinished(getData());
        }

        lastStartedView = null;
    }

    /**
     * 显示UI,同时停止页面播放状态并回调对应事件
     *
     * @param error 错误提示
     */
    private void showErrorAndFinish(String error) {
        Toast.makeText(getContext(), error, Toast.LENGTH_SHORT).show();
        onPlayFinished();
    }

    private void bindProgressCallback() {
        if (seekBar != null) {
            recordPlayer.setProgressListener(new AudioRecorder.ProgressListener() {
                @Override
                public void onProgress(int duration, int currentPosition) {
                    // Compares this view's id with the current copy's, so when this view no longer
                    // shows the playing voice, its bar is zeroed instead.
                    if (voicePlayId.equals(currentPlayView.voicePlayId)) {
                        // Once the remaining time is no larger than the player's completionThreshold,
                        // the bar is forced full at 100/100, because the final tick may never
                        // arrive before completion.
                        if (duration - currentPosition > recordPlayer.completionThreshold) {
                            // For example, duration 5000 and position 4000 set the bar to 4000 of
                            // 5000 whenever the 1000 left exceeds the threshold.
                            updateProgress(duration, currentPosition);
                        } else {
                            updateProgress(100, 100);
                        }
                    } else {
                        updateProgress(0, 0);
                    }
                }
            });
        }
    }

    private void resetProgress() {
        if (seekBar != null) {
            // The recorder stays null until some play has started, so progress updates are stopped
            // only when it exists.
            if (recordPlayer != null) {
                recordPlayer.stopProgressUpdates();
            }
            updateProgress(0, 0);
        }
    }

    public void stop() {
        // The lock is released even when nothing plays; the rest runs only for a playing id, so on
        // an idle view stop has no further effect.
        if (wakeLock != null) {
            Logger2.debug("lock", "stop in doStop");
            wakeLock.release();
        }

        if (isPlaying()) {
            resetProgress();
            stopWithError(null);
        }
    }

    /**
     * 停止语音 <br/>
     * 出错时若尚未设置数据, 则把错误作为数据交给回调
     *
     * @param errorToStop 出现的错误,为空情况有正常停止和网络错误(如下载语音出错)
     */
    private void stopWithError(Throwable errorToStop) {
        // Shuts this view's loader down, stops the shared recorder and gives back audio focus. It
        // then clears both flags and the animation, tells the listener, and finally clears the
        // current copy, so the UI is reset before onPlayStopped fires.
        if (loader != null) {
            loader.shutdown();
        }

        if (recordPlayer != null) {
            try {
                recordPlayer.stop();
            } catch (Throwable t) {
                Logger2.warn(logTag, "mRecordPlayer stop play error--->>>", t);
            }
        }

        AudioFocusHelper.abandonAudioFocus(getContext(), audioFocusListener);

        setDownloadingFile(false);
        setPlaying(false);
        showStoppedState();

        // An error becomes the callback data only when the caller set none.
        if (errorToStop != null && data == null) {
            setData(errorToStop);
        }
        if (playListener != null) {
            playListener.onPlayStopped(getData());
        }

        setCurrentVoicePlayer(null);
    }

    /**
     * 管理静态的当前声音对象, 并把之前的对象恢复为停止状态的UI
     *
     * @param currentVoicePlayer 当前要设置的playView
     */
    private static void setCurrentVoicePlayer(VoicePlayView currentVoicePlayer) {
        // The old copy's UI is reset before the copy is replaced, which is how starting another
        // voice stops the previous one's animation.
        if (VoicePlayView.currentPlayView != null) {
            VoicePlayView.currentPlayView.showStoppedState();
        }
        VoicePlayView.currentPlayView = currentVoicePlayer;
    }

    private static synchronized FileLoader getLoader(Context context) {
        // Synchronized so concurrent callers share one loader; the loader is built from the
        // application context when there is one, falling back to the given context.
        if (sharedLoader == null && context != null) {
            Context appContext = context.getApplicationContext();
            if (appContext == null)
                appContext = context;

            // Configures up to 6 download threads at priority 3, a cache limit of 5,000,000, 10 *
            // 1000 read and connect timeouts, and file names from UrlFileNamer.
            FileLoaderConfig config = new FileLoaderConfig.LoaderConfigBuilder(appContext).threadPoolSize(6)
                .threadPriority(3)
                .maxCacheSize(5 * 1000 * 1000)
                .readTimeout(10 * 1000)
                .connectTimeout(10 * 1000)
                .cacheDir(FileUtils.getCacheDir(context))
                .fileNameGenerator(new UrlFileNamer())
                .build();
            sharedLoader = new FileLoader(config);
        }
        return sharedLoader;
    }

    /**
     * 预加载语音
     */
    public static void preloadVoice(Context context, String voiceUrl) {
        // Only removes the loader's cached file for the URL; a null context or a null or empty URL
        // does nothing.
        if (context != null && voiceUrl != null && voiceUrl.length() > 0) {
            FileLoader loader = getLoader(context);
            if (loader != null) {
                loader.deleteCachedFile(voiceUrl);
            }
        }
    }

    public void setVoiceChecksumFailedListener(ChecksumFailedListener voiceChecksumFailedListener) {
        this.checksumFailedListener = voiceChecksumFailedListener;
    }

    public void setSeekBar(SeekBar seekBar) {
        this.seekBar = seekBar;
    }

    public SeekBar getSeekBar() {
        return seekBar;
    }

    public static void stopMusicPlayer(Context context) {
        // Broadcasts the music service command action with the stop command; any failure to send
        // is ignored.
        try {
            Intent i = new Intent();
            i.setAction("com.android.music.musicservicecommand");
            i.putExtra("command", "stop");
            context.sendBroadcast(i);
        } catch (Throwable ignored) {}
    }
}
