/*
 * Wraps a single shared music SDK instance: it remembers the song being played (its id, picture
 * URL, description and creation date) and forwards player state changes to one registered callback
 * as integer codes. init must run first because it stores the application context that register,
 * destroy2 and the bind methods use. register binds the SDK only on Android 2.2 (FROYO) or later,
 * and destroy2 tears it down only after a successful register. play records the song and starts it
 * with playerListener. That listener drops callbacks for other songs or for repeated codes and
 * routes the rest to the handle methods, which clear or keep the song fields.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.widget.TextView;

import com.alibaba.android.babylon.common.xiami.PostMusicArea;
import com.selvanix.xiamisdk.IPlayeStateListener;
import com.selvanix.xiamisdk.XiamiAPI;

import java.util.Date;

public class XiamiPlayManager {
    private final static String TAG = XiamiPlayManager.class.getSimpleName();
    private static XiamiPlayManager instance;
    /**
     * Application context saved by init; every SDK call that takes a context reads it, so calling
     * register before init fails with a NullPointerException.
     */
    private Context context;
    private boolean playing;
    public long currentSongId = -1;
    public String picUrl;
    public String desc;
    private Date createdAt;
    /**
     * Last state code accepted by onState, used to drop repeats. It is -1 at start and after
     * destroy2, and play does not reset it, so a new song's first code is compared with the
     * previous song's last one.
     */
    private int lastState = -1;

    private PlayStateCallback stateListener;
    /**
     * When true, a -1 state for the current song replays the song instead of clearing it;
     * handleRestart sets it back to false.
     */
    private boolean restartPending;
    private boolean registered;

    private XiamiPlayManager() {}

    public static XiamiPlayManager getInstance() {
        if (instance == null) {
            instance = new XiamiPlayManager();
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * If registerApi or bindPlayer throws, registered stays false, so destroy2 skips the SDK
     * teardown.
     */
    public void register() {
        if (isSdkSupported()) {
            XiamiAPI api = apiProvider.get();
            api.registerApi(context.getApplicationContext(),
                            "YOUR_XIAMI_APP_KEY",
                            "YOUR_XIAMI_APP_SECRET");
            bindPlayer();
            registered = true;
            Logger2.info(TAG, "************registerApi*************");
        }
    }

    /**
     * Resets playing and lastState on every call, but unbinds and destroys only once: registered
     * is false after the first teardown.
     */
    public void destroy2() {
        playing = false;
        lastState = -1;
        if (registered) {
            unbindPlayer();
            if (apiProvider != null) {
                apiProvider.get().destroy(context.getApplicationContext());
            }
            registered = false;
            Logger2.info(TAG, "***********destroyXiami**************");
        }
    }

    public void bindPlayer() {
        if (apiProvider.get() != null) {
            apiProvider.get().bindXiami(context.getApplicationContext());
        }
    }

    public void unbindPlayer() {
        if (apiProvider.get() != null) {
            apiProvider.get().unBindXiami(context.getApplicationContext());
        }
    }

    public long decodeUrl2(String url) {
        return apiProvider.get().decodeUrl(url);
    }

    /**
     * The picture, description and creation date are stored before the call, so they stay set even
     * when playSong throws.
     */
    public void play(long mSongId, String songPicUrl, String songDesc, Date createdAt) {
        playing = true;
        picUrl = songPicUrl;
        desc = songDesc;
        this.createdAt = createdAt;
        // The song id is set before playSong, so that the song's own callbacks pass the filter in
        // onState. If playSong throws, playing and the song id are reset and no state is sent.
        currentSongId = mSongId;
        try {
            apiProvider.get().playSong(mSongId, playerListener);
        } catch (Exception e) {
            Logger2.error(TAG, "mXiamiAPI.playSong error" + e);
            playing = false;
            currentSongId = -1;
            return;
        }
        // State 2 reaches the callback as soon as playSong returns, without waiting for the SDK;
        // lastState is not updated here.
        notifyState(2);
    }

    private void notifyState(int state) {
        if (stateListener != null) {
            stateListener.onStateChanged(state);
        }
    }

    public void stop() {
        if (playing) {
            apiProvider.get().stopSong();
        }
    }

    public void openPlayer(Activity context) {
        apiProvider.get().openPlayerActivity(context);
    }

    /**
     * Returns an empty string when not playing and skips the SDK call.
     */
    public String getTotalTime() {
        String time = "";
        if (playing) {
            time = apiProvider.get().getSongTotalTime();
        }
        Logger2.info(TAG, "SongTotalTime=" + time);
        return time;
    }

    public void handleStop() {
        playing = false;
        currentSongId = -1;
        picUrl = "";
        desc = "";
        notifyState(-1);
        Logger2.info(TAG, "#######onStop######");
    }

    /**
     * Differs from handleStop only in the code sent (5 instead of -1). handlePause keeps the song
     * fields, so a paused song still matches isPlayingSong.
     */
    public void handleComplete() {
        playing = false;
        currentSongId = -1;
        picUrl = "";
        desc = "";
        notifyState(5);
        Logger2.info(TAG, "#######onComplete######");
    }

    public void handlePause() {
        playing = false;
        notifyState(4);
        Logger2.info(TAG, "########onPause#####");
    }

    public void handlePlay() {
        playing = true;
        notifyState(2);
        Logger2.info(TAG, "#######onPlay#######");
    }

    public void handleRestart() {
        playing = true;
        restartPending = false;
        notifyState(2);
        Logger2.info(TAG, "#######onRestart######");
    }

    /**
     * Shows the total time only for the current item while playing; a paused current item and
     * every other item get an empty label.
     */
    public void updateTimeView(TextView timeView, PostMusicArea item) {
        if (isPlayingItem(item)) {
            if (playing) {
                timeView.setText(getTotalTime());
            } else {
                timeView.setText("");
            }
        } else {
            timeView.setText("");
        }
    }

    public void updateTimeView(TextView timeView, long songId, Date createdAt) {
        if (isPlayingSong(songId, createdAt)) {
            if (playing) {
                timeView.setText(getTotalTime());
            } else {
                timeView.setText("");
            }
        } else {
            timeView.setText("");
        }
    }

    public boolean isPlayingItem(PostMusicArea item) {
        return item != null ? item.isSameSong(currentSongId, createdAt) : false;
    }

    /**
     * Both dates must be non-null and equal. Example: after play(42, ..., d), isPlayingSong(42, d)
     * is true; after handleStop sets currentSongId to -1 it is false.
     */
    public boolean isPlayingSong(long songId, Date createdAt) {
        return currentSongId == songId && this.createdAt != null && createdAt != null && this.createdAt.equals(createdAt);
    }

    IPlayeStateListener playerListener = new IPlayeStateListener() {

        @Override
        public void onState(int state, long songId) {
            Logger2.info(TAG, "palyer state:" + state + " songId:" + songId + "  currentSongId:" + currentSongId);
            // Only react to state changes of the current song
            if (currentSongId != songId || lastState == state) {
                return;
            }
            lastState = state;
            // Code 3 is passed to the callback without changing playing or the song fields.
            if (3 == state) {
                notifyState(state);
            } else if (2 == state) {
                handlePlay();
            } else if (4 == state) {
                handlePause();
            } else if (5 == state) {
                handleComplete();
            } else if (-1 == state) {
                if (restartPending) {
                    // Replays the same id with the same listener. lastState is now -1, so the
                    // replayed song's next codes pass the filter.
                    apiProvider.get().playSong(currentSongId, playerListener);
                    handleRestart();
                } else {
                    handleStop();
                }
            }

        }
    };

    public void clearCache2(Context context) {
        if (apiProvider != null) {
            apiProvider.get().clearCache(context);
        }
    }

    /**
     * A stored 4 or 5 overrides playing. Example: pause a song, then call play for another before
     * any callback arrives: lastState is still 4, so this returns false.
     */
    public boolean isPlaying() {
        if (4 == lastState ||
            5 == lastState) {
            playing = false;
        }
        return playing;
    }

    public boolean isStateActive() {
        return 2 == lastState ||
               3 == lastState;
    }

    public boolean isSdkSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
    }

    /**
     * With forceStop false, a playing session is left alone; with true, playing is cleared at
     * once, so destroy2 always runs.
     */
    public void stopOrDestroy(boolean forceStop) {
        if (forceStop) {
            stop();
            playing = false;
        }
        if (!playing) {
            destroy2();
        }
    }

    /**
     * Fetches the SDK singleton on every get call instead of holding a reference.
     */
    private Provider<XiamiAPI> apiProvider = new Provider<XiamiAPI>() {
        @Override
        public XiamiAPI get() {
            return getXiamiApi();
        }

        public XiamiAPI getXiamiApi() {
            return XiamiAPI.getInstatce();
        }
    };

    public boolean isRegistered() {
        return registered;
    }

    public long getCurrentSongId() {
        return currentSongId;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public String getDesc() {
        return desc;
    }

    public void setStateListener(PlayStateCallback listener){
        this.stateListener = listener;
    }

    /**
     * Receives the codes -1, 2, 3, 4 and 5, from play and from the listener's routing.
     */
    public interface PlayStateCallback {
        public void onStateChanged(int state);
    }
}
