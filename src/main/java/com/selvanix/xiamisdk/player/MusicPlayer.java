/*
 * Drives an FFMediaPlayer through songs supplied by an AudioSource. loadCurrent resolves the
 * source's path on a worker thread and posts setDataSourceAsync and start back to mHandler. The
 * same handler also runs the volume fades, the delayed skips and pauses, and the play-count timer.
 * The player's listeners mark it initialized on prepare, start it when isPlay is set, retry a
 * failed path before skipping, and report elapsed seconds to the source. release must come last:
 * it sets isFinished, after which playNext, playPrevious and the public load calls do nothing.
 */
package com.selvanix.xiamisdk.player;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;

import com.selvanix.xiamisdk.data.Song;
import com.selvanix.xiamisdk.exception.InitPlayerThreadException;
import com.selvanix.xiamisdk.source.AbstractListSource;
import com.selvanix.xiamisdk.source.AudioSource;
import com.selvanix.xiamisdk.source.BasicMediaSource;
import com.selvanix.xiamisdk.util.Log;
import com.selvanix.xiamisdk.util.MathUtil;
import com.selvanix.xiamisdk.util.UIUtil;

import java.io.IOException;
import java.util.concurrent.ExecutorService;

public class MusicPlayer extends ContextWrapper{

    /**
     * 1000 * 60 * 2 = 120000 ms: a song counts as played after two minutes of playback, or earlier
     * if it completes before then.
     */
    public static final int PLAY_COUNT_DELAY_MILL = 1000 * 60 * 2;

    /**
     * Broadcast actions sent with mBroadcastPermission as the player's state changes.
     * NO_ENABLE_PLAY_SONGS goes out once every song in a list source has returned PATH_PLAY_NEXT.
     */
    public static final String META_CHANGED = "com.selvanix.meta_changed_lw";

    public static final String NEW_SESSION = "fm.xiami.bc.new_session_lw";

    public static final String PLAYER_PREPARED = "fm.xiami.bc.player_prepared_lw";

    public static final String PLAYER_COMPLETE = "fm.xiami.bc.player_complete_lw";

    public static final String PLAY_STATE_CHANGED = "fm.xiami.bc.play_state_changed_lw";

    public static final String NO_ENABLE_PLAY_SONGS = "m.xiami.bc.no_enable_play_songs";

    /**
     * Sentinel values the source may return from getAudioPath instead of a real path. loadCurrent
     * skips, pauses, shows a toast, or does nothing for each of them in turn.
     */
    public static final String PATH_PLAY_NEXT = "PATH_PLAY_NEXT";
    public static final String PATH_PAUSE = "PATH_PAUSE";
    public static final String NO_SONG = "no_song";
    public static final String NO_COPYRIGHT = "no_copyright";

    public final String mBroadcastPermission = "com.selvanix.xiamisdk.permission.broadcast";


    /**
     * True once countPlay has run for the current song. loadCurrent and stop clear it, so each
     * loaded song is counted at most once.
     */
    private boolean flagCountSent=false;
    /**
     * Whether playback is wanted. onPrepared starts the player only while this is set, so a load
     * made after pause just prepares the song.
     */
    private boolean isPlay=false;

    /**
     * Partial wake lock, acquired in the constructor and held until release.
     */
    private PowerManager.WakeLock mWakeLock;


    /**
     * The running load worker, or null. It is read and replaced only under this object's lock.
     */
    Thread mLoadThread;
    /**
     * A load asked for while mLoadThread still runs: null for none, else whether it starts
     * playback. The running load starts it as it ends.
     */
    private Boolean mLoadAgain = null;


    /**
     * Fade-in steps run every 3000 / 20 = 150 ms and fade-out steps every 800 / 10 = 80 ms. The
     * delayed skip or pause after a fade-out waits the full 800 ms.
     */
    private static final int FADE_IN_DUARTION = 3000;
    private static final int FADE_OUT_DUARTION = 800;
    private static final int FADE_OUT_STEPS = 10;
    private static final int FADE_IN_STEPS = 20;
    private static final int MSG_SEND_CHECK = 0;
    private static final int MSG_PLAY_NEXT = 2;
    private static final int MSG_PLAY_PREVIOUS = 5;
    private static final int MSG_PAUSE = 4;
    private static final int MSG_VOLUME_CROSS_FADE_IN = 1;
    private static final int MSG_VOLUME_CROSS_FADE_OUT = 3;


    /**
     * All timed work goes through this handler, so resetVolumeMessage can cancel pending fade
     * steps, skips and pauses in one place.
     */
    Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what){
            case MSG_VOLUME_CROSS_FADE_IN:
                    // Fade-in raises the scale from a floor of 0.1, by 1.2 per step: 0.12, 0.144,
                    // and so on. The 13th step, 1800 ms after the first, reaches about 1.07, which
                    // getScaledVolume clips to 1.
                    if (mVolumeScale < 0.1f) {
                        mVolumeScale = 0.1f;
                    }
                    mVolumeScale = mVolumeScale* 1.2f;
                    final float scaledVolume2 = getScaledVolume();
                    if (mIsInitialized)
                        setVolume(scaledVolume2);
                    // Uses the same 0.95 threshold as needFadeIn, so a finished fade is not
                    // started again.
                    if (mVolumeScale < 0.95f) {
                        sendEmptyMessageDelayed(MSG_VOLUME_CROSS_FADE_IN, FADE_IN_DUARTION / FADE_IN_STEPS);
                    }
                    break;
            case MSG_PLAY_NEXT:
                    Log.d("fade next in");
                    playNext(true);
                    break;
            case MSG_PLAY_PREVIOUS:
                    playPrevious(true);
                    break;
            case MSG_VOLUME_CROSS_FADE_OUT:

                    // Fade-out multiplies the scale by 0.7 per step. From 1.0, 0.7^8 ≈ 0.058 keeps
                    // going and 0.7^9 ≈ 0.040 stops, so nine steps finish by 640 ms, before the
                    // 800 ms skip or pause.
                    mVolumeScale = (float) (mVolumeScale * 0.7);
                    final float scaledVolume = getScaledVolume();
                    if (mIsInitialized)
                        setVolume(scaledVolume);
                    if (mVolumeScale >= 0.05f) {
                        sendEmptyMessageDelayed(MSG_VOLUME_CROSS_FADE_OUT, FADE_OUT_DUARTION / FADE_OUT_STEPS);
                    }
                    break;
                case MSG_SEND_CHECK:
                    removeMessages(MSG_SEND_CHECK);
                    // Counts the play once, whether it fires after the two-minute delay or is
                    // forced early by onCompletion.
                    if(mSource != null && !flagCountSent){
                        flagCountSent=true;
                        mSource.countPlay();
                    }
                    break;
                case MSG_PAUSE:
                    pause();
                    break;
            default:
            }

            super.handleMessage(msg);
        }
    };


    private FFMediaPlayer mMediaPlayer;
    /**
     * True only between onPrepared and the next reset, error, stop or release. The getters return
     * 0 while it is false.
     */
    private boolean mIsInitialized = false;
    /**
     * Fade multiplier, combined with mOverrideVolume in getScaledVolume. The start value of 0.01
     * makes the first start fade in.
     */
    float mVolumeScale = 0.01f;
    private float mOverrideVolume = 1.0f;
    private AudioSource mSource;
    private boolean isFinished = false;
    /**
     * Last path taken from the source. The error listener reuses it for retries.
     */
    private static String path;
    /**
     * Error retries of the current path. start and a null path reset it.
     */
    private int retryCount = 0;
    /**
     * Consecutive PATH_PLAY_NEXT results. Skipping stops once it reaches the list source's song
     * count.
     */
    private int mOffLineRetryCount=0;
    
    /**
     * Last buffering percent from the player.
     */
    private int loadedProgress;

    /**
     * Acquires the wake lock, then builds the player and wires its listeners. Any later call
     * relies on these listeners to move mIsInitialized and to start playback.
     */
    public MusicPlayer(Context mContext, AudioSource source,ExecutorService executor) {
        super(mContext);
        mSource = source;
        PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
        mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "XiaMiMusicPlayerWakeLock");
        mWakeLock.acquire();
        mMediaPlayer = new FFMediaPlayer(executor);
        mMediaPlayer.setAutoDownload(true);
        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mMediaPlayer.setOnPreparedListener(new FFMediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(FFMediaPlayer mp) {

                mIsInitialized = true;//准备就绪
                // A prepare with no start wanted only broadcasts PLAYER_PREPARED. Otherwise it
                // arms the count timer unless this song is already counted, starts the player and
                // fades in.
                if (isPlay) {
                    if (!flagCountSent){
                        mHandler.removeMessages(MSG_SEND_CHECK);
                        mHandler.sendEmptyMessageDelayed(MSG_SEND_CHECK,PLAY_COUNT_DELAY_MILL);
                    }
                    try {
                        mp.start();
                    } catch (InitPlayerThreadException e) {
                        e.printStackTrace();
                    }
                    if (needFadeIn()) {
                        // Clears any stale fade-out or delayed skip before the fade-in begins.
                        resetVolumeMessage();
                        mHandler.sendEmptyMessage(MSG_VOLUME_CROSS_FADE_IN);
                    }
                }
                sendBroadcast(new Intent(PLAYER_PREPARED), mBroadcastPermission);
            }

        });
        mMediaPlayer.setOnCompletionListener(new FFMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(FFMediaPlayer mp) {
                // Reports the full duration in seconds to the source. If the two-minute timer is
                // still pending, it fires now, so a song shorter than two minutes that plays to
                // the end still counts.
                Log.d("mediaPlayer onCompletion, add play time:"+mp.getDuration()/1000);
                mSource.clockTick(mp.getDuration() / 1000);
                if (mHandler.hasMessages(MusicPlayer.MSG_SEND_CHECK)) {  //计时未结束
                    mHandler.removeMessages(MSG_SEND_CHECK);
                    mHandler.sendEmptyMessage(MSG_SEND_CHECK);
                }
                sendBroadcast(new Intent(PLAYER_COMPLETE), mBroadcastPermission);
            }
        });
        mMediaPlayer.setOnErrorListener(new FFMediaPlayer.OnErrorListener() {

            @Override
            public boolean onError(FFMediaPlayer mp, int what, int extra) {
                // Resets the player and retries the same path while retryCount is 0 to 4, five
                // retries in all. The next error reports to the source, clears the count and skips
                // to the next song.
                Log.d("mediaplayer on error:"+what+" extra:"+extra);
                mMediaPlayer.reset();
                mIsInitialized = false;
                sendBroadcast(new Intent(NEW_SESSION), mBroadcastPermission);
                if (retryCount < 5) {
                    try {
                        Log.d("mediaPlayer try once again...." + retryCount + "..");
                        setDataSourceAsync(path);
                        retryCount++;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    retryCount = 0;
                    mSource.onError(what,extra);
                    playNext(true);
                }
                return true;
            }
        });

        mMediaPlayer.setOnBufferingUpdateListener(new FFMediaPlayer.OnBufferingUpdateListener() {

            @Override
            public void onBufferingUpdate(FFMediaPlayer mp, int percent) {
                loadedProgress=percent;

            }
        });
        
        mMediaPlayer.setOnAutoDownloadCompleteListener(new FFMediaPlayer.OnAutoDownloadCompleteListener() {

			@Override
			public void onAutoDownloadComplete(String savePath) {
				// Hands the file path of a finished automatic download to the source.
				mSource.autoSaveSong(savePath);
				
			}
			
		});
        	
       
    }


    /**
     * When nothing is playing, it skips at once and sets the scale to 0.1 so the next song's
     * fade-in starts from the floor. Otherwise it fades out and skips after 800 ms via
     * playNext(true).
     */
    public void crossFadePlayNext() {
        Log.d("cross fade next");
        resetVolumeMessage();
        if (!isPlaying()) {
            mVolumeScale = 0.1f;
            mHandler.sendEmptyMessage(MSG_PLAY_NEXT);
        } else {
            mHandler.sendEmptyMessage(MSG_VOLUME_CROSS_FADE_OUT);
            mHandler.sendEmptyMessageDelayed(MSG_PLAY_NEXT, FADE_OUT_DUARTION);

        }
    }
    /**
     * Mirrors crossFadePlayNext, moving to the previous song instead.
     */
    public void crossFadePlayPrevious() {
        Log.d("cross fade next");
        resetVolumeMessage();
        if (!isPlaying()) {
            mVolumeScale = 0.1f;
            mHandler.sendEmptyMessage(MSG_PLAY_PREVIOUS);
        } else {
            mHandler.sendEmptyMessage(MSG_VOLUME_CROSS_FADE_OUT);
            mHandler.sendEmptyMessageDelayed(MSG_PLAY_PREVIOUS, FADE_OUT_DUARTION);

        }
    }

    /**
     * Cancels pending fades and delayed skips or pauses, so a new command replaces rather than
     * stacks on earlier ones.
     */
    private void resetVolumeMessage() {
        // MSG_SEND_CHECK is not removed here.
        mHandler.removeMessages(MSG_VOLUME_CROSS_FADE_OUT);
        mHandler.removeMessages(MSG_PLAY_PREVIOUS);
        mHandler.removeMessages(MSG_VOLUME_CROSS_FADE_IN);
        mHandler.removeMessages(MSG_PAUSE);
        mHandler.removeMessages(MSG_PLAY_NEXT);

    }

    public long duration() {
        return mIsInitialized ? mMediaPlayer.getDuration() : 0L;
    }

    /**
     * Announces the stop at once, then fades out and pauses after 800 ms. pause itself resets the
     * scale and broadcasts again.
     */
    public void fadeoutPause() {
        resetVolumeMessage();
        Intent intent = new Intent();
        intent.putExtra("state", "stop");
        intent.putExtra("id",getSongId());
        intent.setAction(PLAY_STATE_CHANGED);
        sendBroadcast(intent);
        sendBroadcast(intent,mBroadcastPermission);
        mHandler.sendEmptyMessage(MSG_VOLUME_CROSS_FADE_OUT);
        mHandler.sendEmptyMessageDelayed(MSG_PAUSE, FADE_OUT_DUARTION);
    }


    public FFMediaPlayer getMediaPlayer() {

        return mMediaPlayer;
    }

    public float getOverrideVolume() {
        return mOverrideVolume;
    }

    public boolean isInitialized() {
        return mIsInitialized;
    }

    public boolean isPlaying() {
        return mIsInitialized && mMediaPlayer.isPlaying();
    }
    public int isDownloadOver(){
        // Returns 0 once release has set the player to null.
        return mMediaPlayer!=null?mMediaPlayer.isDownloadOver() : 0;
    }
    public int loadProgress(){
        return mIsInitialized ? loadedProgress : 0;
    }

    /**
     * Returns -1 unless the source is a BasicMediaSource whose current song has an id. It locks on
     * mSource while reading it.
     */
    public long getSongId() {
        long songId = -1;
        if (mSource != null) {
            synchronized (mSource) {

                if (mSource instanceof BasicMediaSource) {
                    BasicMediaSource basicSource = (BasicMediaSource) mSource;
                    if (basicSource != null) {
                        Song s = basicSource.getCurrentSong();
                        if (s != null && s.getSongId() != null) {
                            songId = s.getSongId();
                        }
                    }
                }
            }
        }
        return songId;
    }

    public void pause() {
        resetVolumeMessage();
        // The count timer is cancelled too, so the next start re-arms the full two minutes.
        mHandler.removeMessages(MSG_SEND_CHECK);
        // A low scale makes the next start fade in.
        mVolumeScale = 0.01f;
        Log.d("mediaplayer pause");
        if (mIsInitialized)
            mMediaPlayer.pause();
        isPlay=false;

        Intent intent = new Intent();
        intent.putExtra("state", "stop");
        intent.putExtra("id",getSongId());
        intent.setAction(PLAY_STATE_CHANGED);
        sendBroadcast(intent,mBroadcastPermission);

        Intent intent1 = new Intent();
        intent1.setAction("xiami.selrovel.audiofocus.notify");
        intent1.putExtra("state","stop");
        sendBroadcast(intent1);

    }

    /**
     * Time for the outgoing song is reported first, on a fresh thread. The source move and the
     * load are then posted to mHandler, so they run on the handler's thread. The synchronized
     * modifier only covers launching that thread.
     */
    public synchronized void playNext(final boolean startPlay) {
        if (!isFinished) {
            final Runnable runNext = new Runnable() {
                @Override
                public void run() {
                    mSource.moveToNext();
                    loadCurrent(startPlay);
                }
            };
            new Thread(new Runnable() {

                @Override
                public void run() {
                    updatePlayTime();
                    mHandler.post(runNext);
                }
            }).start();

        }
    }
    public synchronized void playPrevious(final boolean startPlay) {
        if (!isFinished) {
            final Runnable runNext = new Runnable() {
                @Override
                public void run() {
                    mSource.moveToPrevious();
                    loadCurrent(startPlay);
                }
            };
            new Thread(new Runnable() {

                @Override
                public void run() {
                    updatePlayTime();
                    mHandler.post(runNext);
                }
            }).start();

        }
    }

    /**
     * Both position getters return 0 until the player is prepared.
     */
    public long position() {
        return mIsInitialized ? mMediaPlayer.getCurrentPosition() : 0;

    }

    public int cachePosition() {
        return mIsInitialized ? mMediaPlayer.getCachePercent() : 0;

    }

    /**
     * Runs once. It stops playback, frees the wake lock and the player, and sets isFinished. The
     * final broadcast still reads the song id from the source, which stays set.
     */
    public void release() {
        if (!isFinished) {
            stop();
            mIsInitialized = false;
            if (mWakeLock != null)
                mWakeLock.release();
            if (mMediaPlayer != null) {
                mMediaPlayer.release();
                mMediaPlayer = null;
            }
            isFinished = true;
            Intent intent = new Intent();
            intent.putExtra("state", "release");
            intent.putExtra("id",getSongId());
            intent.setAction(PLAY_STATE_CHANGED);
            sendBroadcast(intent,mBroadcastPermission);
        }
    }

    public void reset() {
        if (mMediaPlayer != null)
            mMediaPlayer.reset();
    }

    /**
     * Returns the requested position, or 0 when the player thread could not be initialized. With
     * no player it returns the input unchanged.
     */
    synchronized public long seek(long whereto) {
        try {
            if(mMediaPlayer!=null)
                mMediaPlayer.seekTo(whereto);
        } catch (InitPlayerThreadException e) {
            Log.w("seekTo catch InitPlayerThreadException");
            whereto=0;
        }
        return whereto;
    }

    /**
     * Hands the path to the player. mIsInitialized stays false until onPrepared fires, so a start
     * before then only records isPlay.
     */
    public void setDataSourceAsync(final String p) {
        try {
            try {
                if (mMediaPlayer != null) {
                    mMediaPlayer.setDataSource(p);
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
                // A player in the wrong state or an I/O failure skips to the next song. Bad input
                // only marks the player as not initialized.
                playNext(true);
            }
        } catch (IOException e) {
            e.printStackTrace();
            mIsInitialized = false;
            playNext(true);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            mIsInitialized = false;
        }

    }

    /**
     * Clamps to [0, 1], so 1.5 becomes 1. The new value is applied at the next fade step, not
     * here.
     */
    public void setOverrideVolume(final float v) {
        final float newVolume = MathUtil.clip(v, 0, 1);
        Log.d("player volume set to " + newVolume);
        mOverrideVolume = newVolume;
    }

    /**
     * Applies one level to both channels and ignores a player in the wrong state.
     */
    public void setVolume(float vol) {
        try {
            if (mMediaPlayer != null) {
                mMediaPlayer.setVolume(vol, vol);
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

    }

    public void start() {
        Log.e(" MusicPlayer start");
        isPlay = true;
        retryCount = 0;
        resetVolumeMessage();
        // Not yet prepared: it only arms the count timer and leaves the actual start to
        // onPrepared. Already prepared but paused: it starts now and fades in. Already playing: it
        // only restarts a fade-in that resetVolumeMessage has just cancelled.
        if (!mIsInitialized || !isPlaying()) {
            if (!flagCountSent){
                mHandler.removeMessages(MSG_SEND_CHECK);
                mHandler.sendEmptyMessageDelayed(MSG_SEND_CHECK,PLAY_COUNT_DELAY_MILL);
            }
            if (mIsInitialized) {
                try {
                    if (mMediaPlayer != null)
                        mMediaPlayer.start();
                } catch (InitPlayerThreadException e) {
                    e.printStackTrace();
                }
                if (needFadeIn()) {
                    mHandler.sendEmptyMessage(MSG_VOLUME_CROSS_FADE_IN);
                }
            }
        } else {
            if (needFadeIn()) {
                mHandler.sendEmptyMessage(MSG_VOLUME_CROSS_FADE_IN);
            }

        }
        Intent intent = new Intent();
        intent.putExtra("state", "playing");
        intent.putExtra("id",getSongId());
        intent.setAction(PLAY_STATE_CHANGED);
        Intent intent1 = new Intent();
        intent1.setAction("xiami.selrovel.audiofocus.notify");
        intent1.putExtra("state","playing");
        // The audiofocus notice goes out without the permission, and the state broadcast goes out
        // with it.
        sendBroadcast(intent1);
        sendBroadcast(intent,mBroadcastPermission);
    }


    public void startPlayCurrent() {
        Log.e("MusicPlayer startPlayCurrent");
        // Sets isPlay even after release, though no load happens then.
        isPlay = true;
        if (!isFinished) {
            loadCurrent(true);
        }

    }

    /**
     * Skips the explicit start, but onPrepared still starts the player if isPlay is already true
     * from an earlier start.
     */
    public void loadCurrent() {
        if (!isFinished) {
            loadCurrent(false);
        }

    }

    private synchronized void loadCurrent(final boolean startPlay) {


        // Cleared so the song about to load can be counted again.
        flagCountSent=false;
        // Only one load runs at a time. A request made while the previous load thread is still
        // alive is kept, and that thread runs it as it ends, for the song the source is on then.
        if (mLoadThread != null) {
            if (!mLoadThread.getState().equals(Thread.State.TERMINATED)) {
                Log.d("old load thread still there, load again when it ends");
                // Merges waiting requests so that any one asking to start wins: false then true
                // gives true, and true then false stays true.
                mLoadAgain = startPlay || Boolean.TRUE.equals(mLoadAgain);
                return;
            } else {
                mLoadThread = null;
            }
        }
        mLoadThread = new Thread(new Runnable() {
            @Override
            public void run() {
                Log.d("load thread running");
                // Resets the player and reads the path from the source on this worker thread.
                // Every outcome is posted back to mHandler.
                if (mMediaPlayer != null) {
                    mMediaPlayer.reset();
                    mIsInitialized = false;
                    sendBroadcast(new Intent(NEW_SESSION), mBroadcastPermission);
                    if (mSource != null) {
                        path = mSource.getAudioPath();
                    }
                    if(path!=null){
                        Log.e("path"+path);
                    }

                    if (path == null) {
                        Log.e("path is  null");
                        // No path: nothing is loaded, but META_CHANGED is still posted below.
                        retryCount=0;
                    } else {
                        if (path.equals(PATH_PLAY_NEXT)) {  //无效播放，有效歌曲全部遍历一次则不再播放
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // With a five-song list source, the first four consecutive
                                    // results skip again and the fifth resets the count and
                                    // broadcasts NO_ENABLE_PLAY_SONGS. Other sources do nothing
                                    // here.
                                    mOffLineRetryCount++;
                                    if(mSource instanceof AbstractListSource){
                                        AbstractListSource listSource=(AbstractListSource)mSource;
                                        if(mOffLineRetryCount< listSource.getMSongs().size()){
                                            playNext(startPlay);
                                        }else{
                                            mOffLineRetryCount=0;
                                            sendBroadcast(new Intent(NO_ENABLE_PLAY_SONGS),mBroadcastPermission);
                                        }
                                    }
                                }
                            });
                        } else if (path.equals(PATH_PAUSE)) {
                            mHandler.post(new Runnable() {

                                @Override
                                public void run() {
                                    pause();

                                }
                            });

                        }else if (path.equals(NO_SONG)) {   //没找到歌曲
                            mHandler.post(new Runnable() {

                                @Override
                                public void run() {
                                	// Looks the string up by name in the host app's resources at
                                	// run time.
                                	int id = getResources().getIdentifier("xiami_can_not_get_song", "string", getPackageName());
                                	UIUtil.toast(MusicPlayer.this,getString(id));
                                }
                            });

                        }else if(path.equals(NO_COPYRIGHT)){  // nothing to play
                        	
                        }else {
                            mHandler.post(new Runnable() {

                                @Override
                                public void run() {
                                    // A real path ends the run of skips. Spaces are encoded before
                                    // loading, so "a b.mp3" becomes "a%20b.mp3".
                                    mOffLineRetryCount=0;
                                    String newpath = path.replace(" ", "%20");
                                    setDataSourceAsync(newpath);
                                    if (startPlay)
                                        start();
                                }
                            });
                        }

                    }
                    // Posted for every outcome, including a null path, so listeners refresh the
                    // song info.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            sendBroadcast(new Intent(META_CHANGED),mBroadcastPermission);
                        }
                    });

                }
                // Under the lock, clears the thread field and runs any request that waited.
                // Because the field is already null, the nested call starts a fresh worker. The
                // lock is reentrant, so this does not deadlock.
                synchronized (MusicPlayer.this) {
                    Boolean again = mLoadAgain;
                    mLoadAgain = null;
                    mLoadThread = null;
                    if (again != null && !isFinished) {
                        loadCurrent(again);
                    }
                }
            }
        });
        mLoadThread.setName("Load Current");
        // Runs the worker at maximum priority.
        mLoadThread.setPriority(Thread.MAX_PRIORITY);
        mLoadThread.start();
    }


    public void stop() {
        mHandler.removeMessages(MSG_SEND_CHECK);
        flagCountSent=false;
        // Pauses without resetting the player, but marks it uninitialized, so the getters return 0
        // until the next prepare.
        if (mIsInitialized && mMediaPlayer.isPlaying())
            mMediaPlayer.pause();
        mIsInitialized = false;
        Intent intent = new Intent();
        intent.putExtra("state", "stop");
        intent.putExtra("id",getSongId());
        intent.setAction(PLAY_STATE_CHANGED);
        sendBroadcast(intent,mBroadcastPermission);
        sendBroadcast(new Intent(META_CHANGED),mBroadcastPermission);
    }


    /**
     * Reports whole seconds played only past one second of position: 95400 ms adds 95. position()
     * is 0 when the player is not prepared, so nothing is added then.
     */
    public void updatePlayTime() {
        if (position()>1000) {
            Log.d("play time add:"+position()/1000);
            mSource.clockTick(position() / 1000);
        }

    }

    /**
     * Final level is the fade scale times the override, clipped to [0, 1]. For example, 0.5 × 0.8
     * = 0.4.
     */
    private float getScaledVolume() {
        final float scaledVolume = mVolumeScale * mOverrideVolume;
        return MathUtil.clip(scaledVolume, 0, 1);
    }

    /**
     * True until the fade scale reaches 0.95, the same point where the fade-in stops.
     */
    private boolean needFadeIn() {
        if (mVolumeScale < 0.95f) {
            return true;
        } else {
            return false;
        }
    }


}
