/*
 * Wraps the platform MediaPlayer behind the VideoPlayer interface. The constructor forwards
 * MediaPlayer's prepared, error and completion callbacks to the listeners held by BaseVideoPlayer,
 * and passes this wrapper rather than the MediaPlayer. Setting a data source starts asynchronous
 * preparation, so start should follow the prepared callback. The other methods delegate to the
 * MediaPlayer after a null check.
 */
package unnamed;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.FileInputStream;
import java.io.IOException;

public class AndroidVideoPlayer extends BaseVideoPlayer {
    private MediaPlayer mediaPlayer;

    public AndroidVideoPlayer() {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (preparedListener != null) {
                    preparedListener.onPrepared(AndroidVideoPlayer.this);
                }
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // With no listener set, the error is reported as unhandled, and MediaPlayer then
                // goes on to call the completion listener.
                return errorListener != null && errorListener.onError(AndroidVideoPlayer.this, what, extra);
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (completionListener != null) {
                    completionListener.onCompletion(AndroidVideoPlayer.this);
                }
            }
        });
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
    }

    @Override
    public int getVideoWidth() {
        // Returns 0 when there is no MediaPlayer. MediaPlayer also reports 0 until the video size
        // is known.
        return mediaPlayer != null ? mediaPlayer.getVideoWidth() : 0;
    }

    @Override
    public int getVideoHeight() {
        return mediaPlayer != null ? mediaPlayer.getVideoHeight() : 0;
    }

    public void setDataSource(String url) throws IOException {
        if (mediaPlayer != null) {
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepareAsync();
        }
    }

    @Override
    public void setDataSource(String url, long offset) throws IOException {
        // An offset of zero or less takes the plain URL path. A positive offset opens the path as
        // a local file and starts reading at that byte offset.
        if (offset <= 0) {
            setDataSource(url);
        } else if (mediaPlayer != null) {
            FileInputStream inputStream = new FileInputStream(url);
            mediaPlayer.setDataSource(inputStream.getFD(), offset, 576460752303423487L);
            mediaPlayer.prepareAsync();
        }
    }

    @Override
    public void setDisplay(SurfaceHolder holder) {
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(holder);
        }
    }

    @Override
    public void setSurface(Surface surface) {
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(surface);
        }
    }

    @Override
    public void start() {
        if (mediaPlayer != null) {
            mediaPlayer.start();
        }
    }

    @Override
    public void pause() {
        if (mediaPlayer != null) {
            mediaPlayer.pause();
        }
    }

    @Override
    public void stop() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
        }
    }

    @Override
    public void release() {
        if (mediaPlayer != null) {
            // Reset and then release frees the native player, but the field is not cleared, so
            // this instance must not be used after release().
            mediaPlayer.reset();
            mediaPlayer.release();
        }
    }

    @Override
    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }
}
