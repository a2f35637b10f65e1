/*
 * Plays one PlaySource at a time through a MediaPlayer subclass that records its source and
 * preparation state. play stores the source, and playCurrent builds a new player when the source
 * object has changed. It then either starts the player or, while it is still preparing, marks a
 * pending start. buildPlayer sets the data source, installs the listeners and calls prepareAsync,
 * and onPrepared calls playCurrent again to do the actual start. Completion, fatal errors and
 * release each tear the player down, abandon audio focus and notify the PlayerListener.
 */
package unnamed;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;

import java.io.FileInputStream;
import java.io.IOException;

public class PlayerEngine {
    private TrackedMediaPlayer player;

    private PlaySource currentSource;

    private PlayerListener listener;

    private OnCompletionListener completionListener;

    private OnPreparedListener preparedListener;

    private Context context;

    private long lastFailTime = 0L;

    private long failCount = 0L;

    public PlayerEngine(Context context) {
        this.context = context;

    }


    public void play(PlaySource entry) {
        this.currentSource = entry;
        playCurrent();
    }

    public void playCurrent() {
        if (null == currentSource) {
            stopPlayer();
            return;
        }

        // Sources are compared by reference, so a new PlaySource with the same Uri still replaces
        // the player.
        if (player != null && player.source != currentSource) {
            stopPlayer();
            player = buildPlayer(currentSource);
        } else if (player == null) {
            player = buildPlayer(currentSource);
        }
        // buildPlayer returns null for a missing or bad source, and then nothing starts. Trace of
        // a first play: the new player has preparing true, so pendingStart is set. onPrepared then
        // clears both flags and calls back here, where the player is neither preparing nor
        // playing, so focus is requested and start runs.
        if (player != null) {
            if (player.preparing) {
                // started from onPrepared once preparation finishes
                player.pendingStart = true;
            } else if (!player.isPlaying()) {
                // Audio focus is requested only right before an actual start and is abandoned in
                // release.
                AudioFocusHelper.requestAudioFocus(context);
                player.start();
            }
        }
    }

    public void release() {

        stopPlayer();


        AudioFocusHelper.abandonAudioFocus(context);



        if (listener != null) {
            listener.onStop();
        }
    }


    public void setOnCompletionListener(OnCompletionListener completionListener) {
        this.completionListener = completionListener;
    }

    public void setOnPreparedListener(OnPreparedListener preparedListener) {
        this.preparedListener = preparedListener;
    }

    /**
     * stop can throw IllegalStateException on a player that was never prepared. The finally block
     * still releases it and clears the field, so a later playCurrent builds a fresh one.
     */
    private void stopPlayer() {
        if (player != null) {
            try {
                player.stop();
            } catch (IllegalStateException e) {

            } finally {
                player.release();
                player = null;
            }
        }
    }


    private TrackedMediaPlayer buildPlayer(PlaySource playEntry) {
        TrackedMediaPlayer player = new TrackedMediaPlayer();
        // With neither a Uri nor a descriptor, listeners get onError and then onPrepare. release
        // stops the engine's current player and abandons focus, and the new unused player is
        // released before null is returned.
        if (!playEntry.hasSource()) {
            if (listener != null) {
                listener.onError();
                listener.onPrepare(currentSource);
            }
            release();
            player.release();
            player = null;
            return player;
        }
        try {

            Uri uri = playEntry.getUri();
            AssetFileDescriptor afd = playEntry.getFileDescriptor();
            if (uri == null && afd == null) {
                return null;
            }
            if (afd == null) {
                FileInputStream fis = null;
                try {
                    // Opens the Uri path itself and hands MediaPlayer the file descriptor; the
                    // stream may be closed once setDataSource returns. If opening or setting
                    // fails, the catch falls back to letting MediaPlayer open the path, and an
                    // IOException from that reaches the outer catch.
                    fis = new FileInputStream(uri.getPath());
                    if (fis != null && fis.getFD() != null) {
                        player.setDataSource(fis.getFD());
                    } else {
                        player.setDataSource(uri.getPath());
                    }
                    fis.close();
                } catch (Throwable t) {
                    StreamUtils.closeQuietly(fis);
                    player.setDataSource(uri.getPath());
                }
            } else {
                player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                // The asset descriptor is closed right after its offset and length have been
                // handed to the player.
                afd.close();
            }


            if (playEntry.isLooping()) {
                player.setLooping(true);
            } else {
                player.setLooping(false);
            }

            // Recorded so playCurrent and onPrepared can tell whether this player still belongs to
            // currentSource.
            player.source = playEntry;
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);



            // The engine is released first, and the completion listener is then called with the
            // finished player.
            player.setOnCompletionListener(new OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    release();
                    if (completionListener != null) {
                        completionListener.onCompletion(mp);
                    }
                }
            });
            // A final copy is needed because the local player is reassigned in the catch blocks
            // below and so cannot be captured directly.
            final TrackedMediaPlayer trackedPlayer = player;
            player.setOnPreparedListener(new OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    trackedPlayer.preparing = false;
                    // If play switched to another source during preparation, or no start was
                    // requested, the prepared player is left idle.
                    if (currentSource == trackedPlayer.source) {
                        if (trackedPlayer.pendingStart) {
                            trackedPlayer.pendingStart = false;
                            if (preparedListener != null) {
                                preparedListener.onPrepared(mp);
                            }
                            playCurrent();
                        }
                    }
                }
            });
            player.setOnBufferingUpdateListener(new OnBufferingUpdateListener() {
                @Override
                public void onBufferingUpdate(MediaPlayer mp, int percent) {
                    if (listener != null) {
                        listener.onBufferingUpdate(percent);
                    }

                }
            });
            player.setOnErrorListener(new OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    Logger2.warn("PlayerEngine", "PlayerEngineImpl fail, what (" + what + ") extra (" + extra + ")");
                    // MEDIA_ERROR_UNKNOWN is fatal here: report, release, and return true so that
                    // MediaPlayer does not also call the completion listener.
                    if (what == MediaPlayer.MEDIA_ERROR_UNKNOWN) {
                        if (listener != null) {
                            listener.onError();
                        }
                        release();


                        return true;
                    } else if (what == -1) {
                        // The window runs from the first failure and does not slide. Failures at
                        // 0, 300 and 600 ms give counts 1, 2 and 3 and abort on the third, while a
                        // failure at 1200 ms resets the count to 1. lastFailTime starts at 0, so
                        // the very first failure always opens a window.
                        long now = System.currentTimeMillis();
                        // more than two failures within one second abort playback
                        if ((now - lastFailTime) > 1000) {
                            failCount = 1;
                            lastFailTime = now;
                            Logger2.warn("PlayerEngine", "PlayerEngineImpl " + failCount + " fail within FAIL_TIME_FRAME");
                        } else {
                            failCount = failCount + 1;
                            if (failCount > 2) {
                                Logger2.warn("PlayerEngine", "PlayerEngineImpl too many fails, aborting playback");
                                if (listener != null) {
                                    listener.onError();
                                }
                                release();
                                return true;
                            }
                        }
                    }
                    // Returning false leaves the error unhandled, and MediaPlayer then calls the
                    // completion listener, so the engine is still released.
                    return false;
                }
            });
            // Set before prepareAsync so that the playCurrent step following the build defers the
            // start to onPrepared.
            player.preparing = true;
            player.prepareAsync();
            if (listener != null) {
                listener.onPrepare(currentSource);
            }
        } catch (IllegalArgumentException e) {
            // Each failure releases the half-built player and returns null, so playCurrent starts
            // nothing.
            Logger2.debug("PlayerEngine","build--",e);
            player.release();
            player = null;
        } catch (IllegalStateException e) {
            Logger2.debug("PlayerEngine","build--",e);
            player.release();
            player = null;
        } catch (IOException e) {
            Logger2.debug("PlayerEngine","build--",e);
            player.release();
            player = null;
        }
        return player;
    }

    /**
     * Tags a MediaPlayer with the PlaySource it plays, plus flags shared by playCurrent and
     * onPrepared. preparing is true from prepareAsync until onPrepared, and pendingStart asks
     * onPrepared to start playback.
     */
    static class TrackedMediaPlayer extends MediaPlayer {
        public PlaySource source = null;

        public boolean preparing = false;

        public boolean pendingStart = false;

        private TrackedMediaPlayer() {
        }
    }
}
