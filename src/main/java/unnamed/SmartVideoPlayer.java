/*
 * Provides a VideoPlayer front end that builds the real engine on demand and switches from
 * AndroidVideoPlayer to SurfaceVideoPlayer when the platform player reports error code 1. It keeps
 * the surface or holder, the source path and the offset so the engine can be rebuilt; each setter
 * stores its value and then tries to open. currentState tracks the engine and targetState tracks
 * what the caller asked for, so a start before preparation is remembered and applied in the
 * prepared callback. Internal listeners update state before forwarding events to the caller's
 * listeners.
 */
package unnamed;

import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.IOException;

public class SmartVideoPlayer implements VideoPlayer {
    private VideoPlayer currentPlayer;
    private String dataSource;
    private Surface surface;
    private SurfaceHolder surfaceHolder;
    private PreparedListener preparedListener;
    private ErrorListener errorListener;
    private CompletionListener completionListener;
    /**
     * Once switched to 1, playerType is never reset, so later sources also use SurfaceVideoPlayer.
     */
    private int playerType = 0;
    private int currentState = STATE_IDLE;
    private int targetState = STATE_IDLE;
    private long dataOffset = 0;
    //状态
    private static final int STATE_ERROR = -1;
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_PLAYING = 3;
    private static final int STATE_PAUSED = 4;
    private static final int STATE_PLAYBACK_COMPLETED = 5;
    //播放器 0 android 1 自己的player

    private PreparedListener internalPreparedListener = new PreparedListener() {
        @Override
        public void onPrepared(VideoPlayer player) {
            Log.d("SmartPlayer", "video prepared :" + (player instanceof SurfaceVideoPlayer));
            currentState = STATE_PREPARED;
            if (preparedListener != null) {
                preparedListener.onPrepared(player);
            }
            // Starts the engine directly and leaves currentState at PREPARED. isInPlaybackState
            // accepts PREPARED, so later pause calls still reach the engine.
            if (targetState == STATE_PLAYING) {
                player.start();
            }
        }
    };

    private ErrorListener internalErrorListener = new ErrorListener() {
        @Override
        public boolean onError(VideoPlayer player, int what, int extra) {
            Log.d("SmartPlayer", "video error :" + (player instanceof SurfaceVideoPlayer));
            // Only the platform player with what == 1 triggers the switch. The error is consumed,
            // the engine is rebuilt from the stored source, offset and output, and the caller's
            // error listener is not told.
            if (player instanceof AndroidVideoPlayer && what == 1) {
                Log.w("SmartPlayer", "switch ffmpeg player");
                playerType = 1;
                openCurrentSource();
                return true;
            } else {
                currentState = STATE_ERROR;
                targetState = STATE_ERROR;
                boolean handle = false;
                if (errorListener != null) {
                    handle = errorListener.onError(player, what, extra);
                }
                // If the caller's listener doesn't handle the error, the engine is stopped. For
                // AndroidVideoPlayer, returning false makes MediaPlayer call the completion
                // listener next, which replaces ERROR with PLAYBACK_COMPLETED.
                if (!handle) {
                    stop();
                }
                return handle;
            }
        }
    };

    private CompletionListener internalCompletionListener = new CompletionListener() {
        @Override
        public void onCompletion(VideoPlayer player) {
            Log.d("SmartPlayer", "video completion :" + (player instanceof SurfaceVideoPlayer));
            currentState = STATE_PLAYBACK_COMPLETED;
            targetState = STATE_PLAYBACK_COMPLETED;
            if (completionListener != null) {
                completionListener.onCompletion(player);
            }
        }
    };

    public SmartVideoPlayer() {
        currentState = STATE_IDLE;
        targetState = STATE_IDLE;
    }

    private void openCurrentSource() {
        // Opening waits until there is an output (surface or holder) and a non-empty source.
        // setDisplay and setDataSource can therefore come in either order, and the second call
        // triggers the open.
        if ((surface == null && surfaceHolder == null) || TextUtils.isEmpty(dataSource)) {
            return;
        }

        // Releases any previous engine without resetting currentState, which is set to PREPARING
        // just below.
        releasePlayer(false);

        currentPlayer = createPlayer();
        try {
            currentState = STATE_PREPARING;
            // The setters clear the other output field, so only one of surface and surfaceHolder
            // is non-null here.
            if (surface != null) {
                currentPlayer.setSurface(surface);
            } else {
                currentPlayer.setDisplay(surfaceHolder);
            }
            currentPlayer.setDataSource(dataSource, dataOffset);
        } catch (Exception ex) {
            ex.printStackTrace();
            // Keeps the failed engine in a local so the error listener still receives it after the
            // field is cleared; what and extra are both 0 for an open failure.
            VideoPlayer player = currentPlayer;
            releasePlayer(false);
            currentState = STATE_ERROR;
            targetState = STATE_ERROR;
            if (errorListener != null) {
                errorListener.onError(player, 0, 0);
            }
        }
    }

    private VideoPlayer createPlayer() {
        VideoPlayer player;
        if (playerType == 1) {
            player = new SurfaceVideoPlayer();
        } else {
            player = new AndroidVideoPlayer();
        }
        // Each engine reports to the internal listeners, never directly to the caller's, so the
        // state fields stay in step with the engine.
        player.setPreparedListener(internalPreparedListener);
        player.setErrorListener(internalErrorListener);
        player.setCompletionListener(internalCompletionListener);
        return player;
    }

    @Override
    public int getVideoWidth() {
        return currentPlayer != null ? currentPlayer.getVideoWidth() : 0;
    }

    @Override
    public int getVideoHeight() {
        return currentPlayer != null ? currentPlayer.getVideoHeight() : 0;
    }

    public void setDataSource(String url) throws IOException {
        dataSource = url;
        dataOffset = 0;
        openCurrentSource();
    }

    @Override
    public void setDataSource(String url, long offset) throws IOException {
        dataSource = url;
        dataOffset = offset;
        openCurrentSource();
    }

    @Override
    public void setDisplay(SurfaceHolder holder) {
        surface = null;
        surfaceHolder = holder;
        openCurrentSource();
    }

    @Override
    public void setSurface(Surface surface) {
        surfaceHolder = null;
        this.surface = surface;
        openCurrentSource();
    }

    @Override
    public void start() {
        // Before preparation, only targetState is recorded, and the prepared callback starts the
        // engine later.
        if (isInPlaybackState()) {
            currentPlayer.start();
            currentState = STATE_PLAYING;
        }
        targetState = STATE_PLAYING;
    }

    @Override
    public void pause() {
        if (isInPlaybackState()) {
            currentPlayer.pause();
            currentState = STATE_PAUSED;
        }
        targetState = STATE_PAUSED;
    }

    @Override
    public void stop() {
        // Leaves both currentState and targetState unchanged.
        if (currentPlayer != null) {
            currentPlayer.stop();
        }
    }

    private void releasePlayer(boolean clearTargetStatus) {
        if (currentPlayer != null) {
            currentPlayer.release();
        }
        currentPlayer = null;
        if (clearTargetStatus) {
            // Only currentState is reset; targetState keeps its last value.
            currentState = STATE_IDLE;
        }
    }

    @Override
    public void release() {
        releasePlayer(true);
    }

    @Override
    public boolean isPlaying() {
        return isInPlaybackState() && currentPlayer != null && currentPlayer.isPlaying();
    }

    /**
     * Commands reach the engine only after it has finished preparing: PREPARED, PLAYING, PAUSED
     * and PLAYBACK_COMPLETED all qualify.
     */
    private boolean isInPlaybackState() {
        return (currentPlayer != null &&
                currentState != STATE_ERROR &&
                currentState != STATE_IDLE &&
                currentState != STATE_PREPARING);
    }

    @Override
    public void setPreparedListener(PreparedListener preparedListener) {
        this.preparedListener = preparedListener;
    }

    @Override
    public void setErrorListener(ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    @Override
    public void setCompletionListener(CompletionListener completionListener) {
        this.completionListener = completionListener;
    }
}
