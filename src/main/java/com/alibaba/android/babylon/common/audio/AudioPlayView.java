/*
 * Shows a tappable voice message that downloads its audio through a shared file loader and plays
 * it with a shared recorder, switching between a spinner, a static icon and an animation as it
 * goes. A tap calls play or stop; play broadcasts a music-stop command, takes a wake lock and
 * starts the download, and the download listener starts playback on the view's handler. Playing
 * and downloading flags are kept per message id in maps, and static fields track the view
 * currently playing, so starting one message resets the previous one's icon and stopAll halts
 * everything.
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
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.common.file.DownloadProtocol;
import com.alibaba.android.babylon.tools.FailReason;

import java.io.File;
import java.util.HashMap;

import unnamed.AudioFocusHelper;
import unnamed.AudioRecorder;
import unnamed.EmptyLoadListener;
import unnamed.FileLoader;
import unnamed.FileLoaderConfig;
import unnamed.Logger2;
import unnamed.NetworkUtils3;
import unnamed.ResultCallback;
import unnamed.FileUtils;
import unnamed.ToastUtils;
import unnamed.UrlFileNamer;

/**
 * 展示语音信息的View
 *
 */
public class AudioPlayView extends RelativeLayout {

    private static final String TAG = AudioPlayView.class.getSimpleName();

    /**
     * Created lazily by getVoiceRecorderInstance and shared by every view of this class.
     */
    private static AudioRecorder sRecorder;

    private static FileLoader sProxy;

    /**
     * A detached copy made by copyOf at each playback start and cleared by
     * setCurrentVoicePlayer(null) on stop or finish; the click listener, syncWithMessage and
     * progress updates compare message ids against it.
     */
    private static AudioPlayView sCurrentPlayer = null;
    /**
     * The live view whose playback started last, kept next to the copy so stopAll can stop both;
     * cleared when playback finishes.
     */
    private static AudioPlayView sPlayingView = null;
    /**
     * Static, so one lock is shared across views: each playback start replaces it with a new
     * non-reference-counted lock, and stop, finish and PlaybackListener.onPlayStopped all release
     * whatever lock is held.
     */
    private static PowerManager.WakeLock wakeLock = null;

    private ProgressBar progressBar = null;
    private ImageView   icon        = null;
    private TextView    durationText;
    private SeekBar     seekBar     = null;
    private boolean     showSeekBar = true;

    private AnimationDrawable animation = null;
    private FileLoader          proxy;
    private int                 playBgRes;
    private int                 animRes;

    private Handler handler;
    private AudioRecorder recorder;
    private String voiceUrl = null;
    private int    duration = -1;

    /**
     * Keyed by message id with only true values stored, since setPlaying removes the key for
     * false; copyOf hands the same map objects to the copy, so the copy and the original read the
     * same state.
     */
    private HashMap<String, Boolean> playingState     = new HashMap<>();
    private HashMap<String, Boolean> downloadingState = new HashMap<>();

    private String messageId; // 作为语音的唯一标识

    private boolean autoExpand        = false;
    private boolean showDurationText  = false;
    private int     maxAutoExpandDuration = 55;

    private PowerManager powerManager = null;

    /**
     * 点击监听器
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // When a different message is playing, it is stopped first and this tap always starts
            // playback; only a tap on the message already playing toggles it off.
            boolean isPlayingTemp = isPlaying();
            if (sCurrentPlayer != null) {
                String currentPlayMessageId = sCurrentPlayer.messageId;
                if (!currentPlayMessageId.equals(messageId)) {
                    isPlayingTemp = false;
                    AudioPlayView.stopAll();
                }
            }

            if (isPlayingTemp) {
                stop();
            } else {
                play();
            }
        }
    };

    private PlaybackListener           listener           = null; // 监听器
    /**
     * Only a permanent loss of audio focus stops playback; every other focus change is ignored.
     */
    private AudioFocusHelper.FocusChangeListener audioFocusListener = new AudioFocusHelper.FocusChangeListener() {
        @Override
        public void onFocusChange(int focusChange) {
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_LOSS:
                    stop();
                    break;
                default:
                    break;
            }
        }
    };
    private EmptyLoadListener downloadListener     = new EmptyLoadListener() {
        @Override
        public void onLoadSuccess(final File file) {
            // Posted to the view's handler so view updates and recorder calls run on the thread
            // that built the view.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    setDownloadingFile(false);
                    if (file != null) {
                        try {
                            if (wakeLock == null) {
                                showAnimation();
                            } else {
                                startSeekUpdates();
                            }
                            if (listener != null) {
                                listener.onPlayStart(getData());
                            }

                            AudioFocusHelper.requestAudioFocus(getContext(), audioFocusListener);
                            // Focus is given up again on completion; stop and error paths give it
                            // up inside stopPlayback.
                            recorder.play(Uri.fromFile(file), new MediaPlayer.OnPreparedListener() {
                                @Override
                                public void onPrepared(MediaPlayer mp) {

                                }
                            }, new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    onPlaybackFinished();
                                    AudioFocusHelper.abandonAudioFocus(getContext(), audioFocusListener);
                                }
                            });
                        } catch (Exception exp) {
                            // A failed start stops playback, deletes the downloaded file and zeros
                            // the seek bar; showError then toasts and runs onPlaybackFinished as
                            // well.
                            handleError(exp);
                            file.delete();
                            resetSeekBar();
                            showError("语音播放出错!");
                            Logger2.error(TAG, "PlayVoiceError", exp);
                        }
                    } else {

                        handleError(null);
                        showError("语音文件不存在!");
                    }
                }
            });
        }

        @Override
        public void onLoadStart() {
            super.onLoadStart();
        }

        @Override
        public void onLoadFailed(FailReason failReason) {
            super.onLoadFailed(failReason);
            // handleError ignores its argument and simply stops playback, so the cause is used
            // only for the error path's side effects.
            handleError(failReason.getCause());
            try {
                ToastUtils.showToastCentered(getContext(), "语音加载出错了");
                Logger2.error(TAG, "语音加载出错了, FailReason Type:" + failReason.getType());
            } catch (Throwable ignored) {
            }
        }
    };

    public AudioPlayView(Context context) {
        super(context);
        powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        initView();
    }

    public AudioPlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        initView();
    }

    /**
     * Called only by copyOf with isInit false, which skips inflating a layout and just sets up the
     * loader and handler; the copy borrows the original's widgets instead.
     */
    private AudioPlayView(Context context, boolean isInit) {
        super(context);
        powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (isInit) {
            initView();
        } else {
            initPlayer();
        }
    }

    /**
     * Snapshots a view for sCurrentPlayer. voiceUrl and messageId must be non-null, since new
     * String rejects null. Strings are copied, but widgets, the recorder and the state maps are
     * shared references, so an icon reset made through the copy changes the original's on-screen
     * icon.
     */
    private static AudioPlayView copyOf(final AudioPlayView view) {
        AudioPlayView copy = new AudioPlayView(view.getContext(), false);
        copy.voiceUrl = new String(view.voiceUrl);
        copy.durationText = view.durationText;
        copy.icon = view.icon;
        copy.duration = view.duration;
        copy.recorder = view.recorder;
        copy.animation = view.animation;
        copy.proxy = view.proxy;
        copy.playBgRes = view.playBgRes;
        copy.animRes = view.animRes;
        copy.playingState = view.playingState;
        copy.downloadingState = view.downloadingState;
        copy.progressBar = view.progressBar;
        copy.messageId = new String(view.messageId);
        copy.autoExpand = view.autoExpand;
        copy.listener = view.listener;
        copy.seekBar = view.seekBar;
        copy.userData = view.userData;
        return copy;
    }

    /**
     * Shuts down and drops the shared loader, so the next getProxy call builds a fresh one, then
     * stops the live view and the current copy.
     */
    public static void stopAll() {
        if (sProxy != null) {
            sProxy.shutdown();
            sProxy = null;
        }
        if (sPlayingView != null) {
            sPlayingView.stop();
        }

        if (sCurrentPlayer != null) {
            sCurrentPlayer.stop();
        }
    }

    public static AudioPlayView getCurrentVoicePlayView() {
        return sCurrentPlayer;
    }

    public String getVoicePlayId() {
        return messageId;
    }

    private AudioRecorder getVoiceRecorderInstance() {
        if (sRecorder == null) {
            sRecorder = new AudioRecorder();
        }

        return sRecorder;
    }

    /**
     * Inflates the layout, applies the default icon and backgrounds, makes the whole view the tap
     * target, then prepares the loader and handler; the icon and progress bar must exist before
     * any play call.
     */
    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.fj, this);
        durationText = (TextView) findViewById(R.id.wu);
        icon = (ImageView) findViewById(R.id.ws);
        progressBar = (ProgressBar) findViewById(R.id.wt);
        playBgRes = R.drawable.a2r; // 默认的背景
        animRes = R.anim.w; // 默认的动画
        icon.setBackgroundResource(playBgRes);
        setBackgroundResource(R.drawable.b7); // 默认的背景

        // 点击监听器
        setVoicePlayerOnClickListener(this);

        // 初始化播放器
        initPlayer();
    }

    private void initPlayer() {
        proxy = getProxy(getContext());
        handler = new Handler();
    }

    @Override
    public void setOnCreateContextMenuListener(View.OnCreateContextMenuListener l) {
        super.setOnCreateContextMenuListener(l);
    }

    @Override
    public void setOnLongClickListener(View.OnLongClickListener l) {
        super.setOnLongClickListener(l);
    }

    /**
     * 设置文本样式.
     */
    public void setTextStyle(int textColor, float textSize) {
        durationText.setTextSize(textSize);
        durationText.setTextColor(textColor);
    }

    /**
     * Switches to the second icon and animation set; showAnimation and resetIcon read these
     * fields, so set it before playback.
     */
    public void setAlternateStyle() {
        playBgRes = R.drawable.a75;
        animRes = R.anim.ae;
        icon.setBackgroundResource(playBgRes);
        setBackgroundResource(R.drawable.bn);
    }

    /**
     * 设置定制的监听器
     *
     * @param view 视图
     */
    public void setVoicePlayerOnClickListener(View view) {
        view.setOnClickListener(clickListener);
    }

    /**
     * 设置回调监听器.
     *
     * @param listener 回调监听器.
     */
    public void setVoicePlayViewListener(PlaybackListener listener) {
        this.listener = listener;
    }

    /**
     * Starts the animation only when the resource yields an AnimationDrawable, then pushes the
     * same drawable and resources onto the current copy so a later reset through the copy stops
     * this animation.
     */
    private void showAnimation() {
        icon.setImageDrawable(null);
        icon.setBackgroundResource(animRes);
        if (icon.getBackground() instanceof AnimationDrawable) {
            animation = (AnimationDrawable) icon.getBackground();
            animation.start();
        }

        if (sCurrentPlayer != null) {
            sCurrentPlayer.animation = animation;
            sCurrentPlayer.icon = icon;
            sCurrentPlayer.animRes = animRes;
            sCurrentPlayer.playBgRes = playBgRes;
        }
    }

    /**
     * Stops any running animation and puts back the static play image, clearing the background
     * that showAnimation set.
     */
    private void resetIcon() {
        if (animation != null) {
            animation.stop();
        }

        icon.setImageResource(playBgRes);
        icon.setBackgroundDrawable(null);

        if (seekBar != null) {
            seekBar.setVisibility(GONE);
        }
    }

    /**
     * 设置消息id
     *
     * @param messageId 消息id
     */
    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    /**
     * Appends two apostrophes and two spaces, so a duration of 12 shows as 12''  followed by the
     * spaces; nothing changes when showDurationText is false.
     */
    private void updateDurationText(int duration) {
        if (showDurationText) {
            durationText.setText(duration + "''  ");
        }
    }

    private void showProgress() {
        setProgressVisible(true);
    }

    private void setProgressVisible(boolean isProgressVisible) {
        if (isProgressVisible) {
            progressBar.setVisibility(View.VISIBLE);
            icon.setVisibility(View.GONE);
        } else {
            progressBar.setVisibility(View.GONE);
            icon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 同步状态
     *
     * @param otherMessageId 消息id
     */
    public void syncWithMessage(String otherMessageId) {
        if (sCurrentPlayer != null) {
            if (sCurrentPlayer.isPlaying() && otherMessageId.equals(sCurrentPlayer.messageId)) {
                if (sCurrentPlayer.isDownloading()) {
                    showProgress();
                } else {
                    showAnimation();
                }
                messageId = sCurrentPlayer.messageId;
                setDownloadingFile(sCurrentPlayer.isDownloading());
                setPlaying(sCurrentPlayer.isPlaying());
            } else {
                resetIcon();
            }
        }

        if (seekBar != null) {
            if (isPlaying()) {
                seekBar.setVisibility(VISIBLE);
                startSeekUpdates();
            } else {
                seekBar.setVisibility(GONE);
            }
        }
    }

    /**
     * True only when the map holds true for this view's message id; an empty map or missing key
     * reads as not playing. After setPlaying(true) with id m1, both this view and its copy report
     * playing for m1.
     */
    public boolean isPlaying() {
        return playingState.size() == 0 || playingState.get(messageId) == null
                ? false : playingState.get(messageId).booleanValue();
    }

    public void setPlaying(boolean isPlaying) {
        // Removing first and adding only for true keeps false entries out of the map.
        playingState.remove(messageId);
        if (isPlaying) {
            playingState.put(messageId, isPlaying);
        }
    }

    private void setDownloadingFile(boolean isDownloading) {
        downloadingState.remove(messageId);
        if (isDownloading) {
            downloadingState.put(messageId, isDownloading);
        }
    }

    private boolean isDownloading() {
        return downloadingState.size() == 0 || downloadingState.get(messageId) == null
                ? false : downloadingState.get(messageId).booleanValue();
    }

    private void handleError(Throwable th) {
        stopPlayback();
    }

    /**
     * 设置语音资源.
     *
     * @param voiceUrl       语音
     * @param duration       时长
     * @param autoExpand     自动展开
     * @param showDura       显示时长
     */
    public void setVoiceSource(String voiceUrl, int duration, boolean autoExpand, boolean showDura) {
        this.voiceUrl = voiceUrl;
        this.duration = duration;
        this.autoExpand = autoExpand;
        this.showDurationText = showDura;

        updateDurationText(this.duration);
    }

    public void setMaxAutoExpandDuration(int maxex) {
        this.maxAutoExpandDuration = maxex;
    }

    private Object userData;

    public void setData(Object data) {
        userData = data;
    }

    public Object getData() {
        return userData;
    }

    /**
     * 播放.
     */
    public void play() {
        // A throwing onBeforePlay is printed and playback still goes ahead.
        if (listener != null) {
            try {
                listener.onBeforePlay(getData());
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }

        // Asks a music player to stop through a broadcast before this audio starts.
        stopMusicService(getContext().getApplicationContext());

        //开始播放之前把当前	MessageId传过去
        if (getContext() instanceof ResultCallback) {
            ((ResultCallback) getContext()).onPathReady(messageId);
        }

        startPlayback();
    }

    private void startPlayback() {
        // A new screen-bright lock replaces the static one on every start; being
        // non-reference-counted, one release undoes it regardless of how many acquires came
        // before.
        wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, TAG);
        wakeLock.setReferenceCounted(false);
        wakeLock.acquire();

        recorder = getVoiceRecorderInstance();
        setPlaying(true);
        try {
            // With a seek bar the download is not flagged and the animation starts at once;
            // without one the spinner covers the download.
            if (seekBar == null) {
                setDownloadingFile(true);
                showProgress();
            } else {
                setDownloadingFile(false);
                showAnimation();
            }

            proxy.load(voiceUrl,
                    NetworkUtils3.getNetworkTypeName(getContext()),
                    DownloadProtocol.HTTP,
                    downloadListener);

            // The copy is taken after the flags are set so it carries this message id;
            // sPlayingView keeps the live view for stopAll.
            setCurrentVoicePlayer(copyOf(this));
            sPlayingView = this;
        } catch (Throwable tr) {
            if (wakeLock != null) {
                Logger2.debug("lock", "stop in exception");
                wakeLock.release();
            }

            stopPlayback();
            try {
                ToastUtils.showToastCentered(getContext(), "语音播放出错~");
            } catch (Throwable ignored) {
            }
            Logger2.debug(TAG, "doPlay Error: ---------->>>" + tr);
        }
    }

    /**
     * Posted to the handler because progress reports come from the recorder's listener; when
     * showSeekBar is false it only hides the bar.
     */
    private void updateSeekBar(final int duration, final int currentPosition) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (showSeekBar) {
                    seekBar.setVisibility(View.VISIBLE);
                    seekBar.setMax(duration);
                    seekBar.setProgress(currentPosition);
                } else {
                    seekBar.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Normal-end cleanup: releases the lock, zeros the bar, clears the playing flag, icon and
     * current copy, then notifies the listener with onPlayFinished rather than onPlayStopped.
     */
    private void onPlaybackFinished() {

        if (wakeLock != null) {
            Logger2.debug("lock", "stop in finished");
            wakeLock.release();
        }
        resetSeekBar();
        setPlaying(false);
        resetIcon();
        setCurrentVoicePlayer(null);
        if (listener != null) {
            listener.onPlayFinished(getData());
        }
        sPlayingView = null;
    }

    private void showError(String error) {
        Toast.makeText(getContext(), error, Toast.LENGTH_SHORT).show();
        onPlaybackFinished();
    }

    /**
     * Registers a progress listener only while a wake lock exists. Progress shows only on the view
     * whose message id matches the current copy; others get 0 of 0. Once remaining time is within
     * the recorder's completionThreshold the bar is forced to 100 of 100: with duration 10000,
     * position 9990 and a threshold of 50, the bar shows full.
     */
    private void startSeekUpdates() {
        if (wakeLock != null) {
            recorder = getVoiceRecorderInstance();
            recorder.setProgressListener(new AudioRecorder.ProgressListener() {
                @Override
                public void onProgress(int duration, int currentPosition) {

                    if (AudioPlayView.this.messageId.equals(sCurrentPlayer.messageId)) {
                        if ((duration - currentPosition) > recorder.completionThreshold) {
                            updateSeekBar(duration, currentPosition);
                        } else {
                            updateSeekBar(100, 100);
                        }
                    } else {
                        updateSeekBar(0, 0);
                    }
                }
            });

        }
    }

    /**
     * Stops the recorder's progress callbacks and posts a 0 of 0 update; does nothing when no seek
     * bar is attached.
     */
    private void resetSeekBar() {
        if (seekBar != null) {
            if (recorder != null) {
                recorder.stopProgressUpdates();
            }
            updateSeekBar(0, 0);
        }
    }

    /**
     * 停止.
     */
    public void stop() {
        if (wakeLock != null) {
            Logger2.debug("lock", "stop in doStop");
            wakeLock.release();
        }

        if (isPlaying()) {
            resetSeekBar();
            stopPlayback();
        }
    }

    /**
     * Shuts down the loader, stops the recorder, gives up focus, clears both flags and the icon,
     * tells the listener and clears the current copy. A recorder failure is logged so the rest of
     * the cleanup still runs.
     */
    private void stopPlayback() {

        if (proxy != null) {
            proxy.shutdown();
        }

        if (recorder != null) {
            try {
                recorder.stop();
            } catch (Throwable tr1) {
                Logger2.debug(TAG, "mRecordPlayer stop play error--->>>", tr1);
            }
        }

        AudioFocusHelper.abandonAudioFocus(getContext(), audioFocusListener);
        setDownloadingFile(false);
        setPlaying(false);
        resetIcon();
        if (listener != null) {
            listener.onPlayStopped(getData());
        }
        setCurrentVoicePlayer(null);
    }

    /**
     * Resets the previous copy's icon before replacing it, which also resets the original view's
     * icon because the two share it.
     */
    private static void setCurrentVoicePlayer(AudioPlayView view) {
        if (sCurrentPlayer != null) {
            sCurrentPlayer.resetIcon();
        }

        sCurrentPlayer = view;
    }

    /**
     * 回复播放的监听器.
     */
    public static abstract class PlaybackListener {
        public abstract void onPlayStart(Object viewData);

        public void onBeforePlay(Object viewData) {

        }
        public void onPlayFinished(Object viewData) {

        }
        public void onPlayStopped(Object viewData) {
            Logger2.debug("lock", "stop");
            if (wakeLock != null) {
                wakeLock.release();
            }
        }
    }

    /**
     * Synchronized so concurrent first calls build one loader. Uses the application context when
     * there is one, six threads, a cache limit of 5*1000*1000 and 10000 for read and connect
     * timeouts; with a null context and no loader yet it returns null.
     */
    private static synchronized FileLoader getProxy(Context context) {
        if (sProxy == null && context != null) {
            Context appContext = context.getApplicationContext();
            if (appContext == null) {
                appContext = context;
            }

            FileLoaderConfig config = new FileLoaderConfig.LoaderConfigBuilder(appContext)
                    .threadPoolSize(6).threadPriority(3).maxCacheSize(5 * 1000 * 1000).readTimeout(10000).connectTimeout(10000)
                    .cacheDir(FileUtils.getCacheDir(context))
                    .fileNameGenerator(new UrlFileNamer()).build();
            sProxy = new FileLoader(config);
        }

        return sProxy;
    }

    public void setSeekBar(SeekBar seekBar) {
        this.seekBar = seekBar;
    }

    public SeekBar getSeekBar() {
        return seekBar;
    }

    /**
     * Broadcast asking a music service to stop; any failure is printed and ignored.
     */
    public static void stopMusicService(Context context) {
        try {
            Intent freshIntent = new Intent();
            freshIntent.setAction("com.android.music.musicservicecommand");
            freshIntent.putExtra("command", "stop");
            context.sendBroadcast(freshIntent);
        } catch (Throwable tr) {
            tr.printStackTrace();
        }
    }

    /**
     * Read by each posted seek-bar update, so a change during playback shows on the next update.
     */
    public void setShowSeekBar(boolean showSeekBar) {
        this.showSeekBar = showSeekBar;
    }

}
