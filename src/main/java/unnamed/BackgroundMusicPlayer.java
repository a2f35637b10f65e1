/*
 * Plays one background track at a time through a single MediaPlayer, keyed by its path. A call to
 * play does one of three things: an empty path stops everything, the current path keeps playing,
 * and a new path releases the old player and prepares a fresh one asynchronously. The prepared and
 * completion callbacks read the shared player, path and looping fields, so they act only while
 * their own path is still the current one.
 */
package unnamed;

import android.media.MediaPlayer;
import android.text.TextUtils;

import java.io.IOException;

public class BackgroundMusicPlayer {

    private MediaPlayer player;
    private String path;
    private boolean looping;

    // 播放新的背景音乐，如果是同一个则不变；路径为空时停止播放
    public void play(boolean loop, final String path) {
        if (TextUtils.isEmpty(path)) {
            if (player != null) {
                player.stop();
                player.release();
            }
            player = null;
            this.path = null;
            return;
        }

        // If the path is unchanged, the loop flag passed in is ignored and the track already
        // playing keeps its old setting.
        if (this.path != null && this.path.equals(path)) {
            // do nothing, let the playing music continue to play
            return;
        }

        // The old player is released before the new one is built, so at most one player holds
        // audio resources at a time.
        if (this.player != null) {
            this.player.release();
            this.player = null;
            this.path = null;
        }

        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(path);
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    // Suppose play was called with a different path before preparation finished.
                    // Then this player is stale: it was already released by that later call, and
                    // it must not start.
                    if (BackgroundMusicPlayer.this.path != null
                            && BackgroundMusicPlayer.this.path.equals(path)) {
                        // still use the current music
                        mediaPlayer.start();
                    }
                }
            });
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (BackgroundMusicPlayer.this.path != null
                            && BackgroundMusicPlayer.this.path.equals(path)
                            && !looping) {
                        // 播放完成且非循环播放时，停止播放
                        BackgroundMusicPlayer.this.player.stop();
                        BackgroundMusicPlayer.this.player.release();
                        BackgroundMusicPlayer.this.player = null;
                    }
                }
            });
            player.setLooping(loop);
            player.prepareAsync();
            // The fields are set only after prepareAsync returns. On IOException they stay null
            // from the release above, so a retry with the same path is not skipped as already
            // playing.
            this.player = player;
            this.path = path;
            this.looping = loop;
        } catch (IOException e) {
            player.release();
            e.printStackTrace();
        }
    }

}
