/*
 * Defines the playback operations and three callback interfaces shared by the players, so
 * SmartVideoPlayer can swap engines behind this one type.
 */
package unnamed;

import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.IOException;

public interface VideoPlayer {
    int getVideoWidth();

    int getVideoHeight();

    void setDataSource(String url, long offset) throws IOException;

    void setDisplay(SurfaceHolder holder);

    void setSurface(Surface surface);

    void start();

    void pause();

    void stop();

    void release();

    boolean isPlaying();

    void setPreparedListener(PreparedListener preparedListener);

    void setErrorListener(ErrorListener errorListener);

    void setCompletionListener(CompletionListener completionListener);

    public interface PreparedListener {
        void onPrepared(VideoPlayer player);
    }

    public interface ErrorListener {
        /**
         * Return true when the error is handled; SmartVideoPlayer stops the engine when its
         * caller's listener returns false.
         */
        boolean onError(VideoPlayer player, int what, int extra);
    }

    public interface CompletionListener {
        void onCompletion(VideoPlayer player);
    }
}
