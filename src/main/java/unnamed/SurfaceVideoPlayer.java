/*
 * Adapts a VPlayerController to BaseVideoPlayer, re-raising its prepared, completion and error
 * events through the base class listeners and keeping its own playing flag. When
 * VPlayerController.loadLibrary returns false no player is created, and each method then does
 * nothing or returns 0 or false. A start offset is handled by copying the source file from that
 * byte onward into a scratch file and playing the copy.
 */
package unnamed;

import android.content.Context;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.alibaba.android.babylon.BBLApplication;
import com.alibaba.vplayer.VPlayerController;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class SurfaceVideoPlayer extends BaseVideoPlayer {

    private VPlayerController player;
    private SurfaceHolder surfaceHolder;
    /**
     * Set by start and cleared by stop and release; isPlaying reads this flag instead of asking
     * the player.
     */
    private boolean playing = false;

    public SurfaceVideoPlayer() {
        if (VPlayerController.loadLibrary()) {
            player = new VPlayerController();
            // Forwards the player's prepared event to preparedListener.
            player.setOnPreparedListener(new OnPlayerReleasedListener() {
                @Override
                public void onReleased(VPlayerController vPlayerController) {
                    if (preparedListener != null) {
                        preparedListener.onPrepared(SurfaceVideoPlayer.this);
                    }
                }
            });
            // Forwards the player's completion event to completionListener.
            player.setOnCompletionListener(new OnPlayerPreparedListener() {
                @Override
                public void onPrepared(VPlayerController vPlayerController) {
                    if (completionListener != null) {
                        completionListener.onCompletion(SurfaceVideoPlayer.this);
                    }
                }
            });
            // Forwards the player's error event and its two codes to errorListener.
            player.setOnErrorListener(new OnPlayerSizeChangedListener() {
                @Override
                public void onSizeChanged(VPlayerController vPlayerController, int err, int code) {
                    if (errorListener != null) {
                        errorListener.onError(SurfaceVideoPlayer.this, err, code);
                    }
                }
            });
        }
    }

    @Override
    public int getVideoWidth() {
        return player != null ? player.getVideoWidth() : 0;
    }

    @Override
    public int getVideoHeight() {
        return player != null ? player.getVideoHeight() : 0;

    }

    public void setDataSource(String path) throws IOException {
        if (player != null) {
            player.setDataSource(path);
        }
    }

    @Override
    public void setDataSource(String path, long start) throws IOException {
        // A start of 0 or less plays the file as given; a positive start drops that many leading
        // bytes, so with start 20 a StoryVideoController cache entry would yield only its video
        // bytes.
        if (start <= 0) {
            setDataSource(path);
            return;
        }
        if (player != null) {
            Context context = BBLApplication.getInstance();
            File tmpFile = new File(context.getCacheDir(), "stmp");
            if (!tmpFile.exists()) {
                tmpFile.mkdirs();
            }
            // The copy always uses one fixed name under cacheDir/stmp, so each call replaces the
            // previous copy; StoryVideoController.clearExpiredCache deletes that folder.
            String fileName = String.valueOf("playvideobyffmpeg".hashCode());
            final File cacheFile = new File(tmpFile, fileName);
            if (cacheFile.exists()) {
                cacheFile.delete();
            }
            //跳过start之前的字节，复制到临时文件后播放
            FileInputStream fis = new FileInputStream(path);
            FileOutputStream fos = new FileOutputStream(cacheFile);
            fis.skip(start);
            StreamUtils.copy(fis, fos);
            StreamUtils.closeQuietly(fis);
            StreamUtils.closeQuietly(fos);
            // Plays the copy through the one-argument overload, which hands the path to the
            // player.
            setDataSource(cacheFile.getAbsolutePath());
        }
    }

    @Override
    public void setDisplay(SurfaceHolder surfaceHolder) {
        if (player != null) {
            this.surfaceHolder = surfaceHolder;
            // Keeps the holder and renders to its surface; a null holder renders to a null
            // surface.
            Surface surface = surfaceHolder != null ? surfaceHolder.getSurface() : null;
            player.render(surface);
        }
    }

    @Override
    public void setSurface(Surface surface) {
        if (player != null) {
            // A bare surface has no holder, so any stored holder is cleared.
            this.surfaceHolder = null;
            player.render(surface);
        }
    }

    @Override
    public void start() {
        if (player != null) {
            player.resume();
            playing = true;
        }
    }

    @Override
    public void pause() {
        if (player != null) {
            player.pause();
        }
    }

    @Override
    public void stop() {
        if (player != null) {
            player.stop();
            playing = false;
        }
    }

    @Override
    public void release() {
        if (player != null) {
            // Stops before releasing, then drops the player so later calls become no-ops and
            // isPlaying returns false.
            player.stop();
            player.release();
            playing = false;
        }
        player = null;
        surfaceHolder = null;
    }

    @Override
    public boolean isPlaying() {
        return player != null && playing;
    }
}
