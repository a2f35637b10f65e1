package unnamed;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;

/**
 * Records voice messages to a file and plays voice files back. While recording, the input level
 * (0 to 6) goes to the level listener every {@link #LEVEL_INTERVAL} ms; while playing, the
 * position goes to the progress listener every {@link #completionThreshold} ms.
 */
public class AudioRecorder {

    public static final int STATE_IDLE = 0;
    public static final int STATE_RECORDING = 1;
    public static final int STATE_PLAYING = 2;

    /**
     * Set from the server switch: true records with the recorder's default rates instead of the
     * voice-tuned ones.
     */
    public static boolean voiceRecordNotTuning = false;

    private static final String TAG = "AudioRecorder";
    private static final int LEVEL_INTERVAL = 100;
    private static final int LEVEL_COUNT = 7;

    /**
     * Interval of the progress ticks, in ms. The last tick before the end can be up to this far
     * from the duration, so players draw the bar full once this close to the end.
     */
    public int completionThreshold = 200;

    public interface LevelListener {
        void onLevelChanged(int level);
    }

    public interface ProgressListener {
        void onProgress(int duration, int currentPosition);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaRecorder mediaRecorder;
    private MediaPlayer mediaPlayer;
    private LevelListener levelListener;
    private ProgressListener progressListener;
    private int state = STATE_IDLE;

    private final Runnable levelTask = new Runnable() {
        @Override
        public void run() {
            if (state != STATE_RECORDING || mediaRecorder == null) {
                return;
            }
            int amplitude = 0;
            try {
                amplitude = mediaRecorder.getMaxAmplitude();
            } catch (RuntimeException e) {
                Logger2.warn(TAG, "amplitude", e);
            }
            int level = Math.min(LEVEL_COUNT - 1, amplitude * LEVEL_COUNT / 32768);
            if (levelListener != null) {
                levelListener.onLevelChanged(level);
            }
            handler.postDelayed(this, LEVEL_INTERVAL);
        }
    };

    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (state != STATE_PLAYING || mediaPlayer == null) {
                return;
            }
            if (progressListener != null) {
                progressListener.onProgress(mediaPlayer.getDuration(), mediaPlayer.getCurrentPosition());
            }
            handler.postDelayed(this, completionThreshold);
        }
    };

    public void setLevelListener(LevelListener listener) {
        this.levelListener = listener;
    }

    public void setProgressListener(ProgressListener listener) {
        this.progressListener = listener;
    }

    public int getState() {
        return state;
    }

    /**
     * Starts recording into the file.
     *
     * @param outputFormat a MediaRecorder.OutputFormat value: AAC_ADTS (6) is encoded as AAC,
     *                     AMR_NB (3) as AMR narrow band
     * @throws IOException when the recorder cannot be prepared (no microphone, file not writable)
     */
    public void start(int outputFormat, File file, Context context) throws IOException {
        stop();
        releaseRecorder();
        MediaRecorder recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(outputFormat);
        if (outputFormat == MediaRecorder.OutputFormat.AAC_ADTS) {
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            if (!voiceRecordNotTuning) {
                recorder.setAudioSamplingRate(16000);
                recorder.setAudioEncodingBitRate(32000);
                recorder.setAudioChannels(1);
            }
        } else {
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        }
        recorder.setOutputFile(file.getAbsolutePath());
        try {
            recorder.prepare();
            recorder.start();
        } catch (IOException | RuntimeException e) {
            recorder.release();
            throw e instanceof IOException ? (IOException) e : new IOException(e);
        }
        mediaRecorder = recorder;
        state = STATE_RECORDING;
        handler.post(levelTask);
    }

    /**
     * Stops a recording started into the file; the file then holds the finished recording.
     */
    public void stop(File file) {
        handler.removeCallbacks(levelTask);
        if (mediaRecorder != null) {
            try {
                mediaRecorder.stop();
            } catch (RuntimeException e) {
                // Stopping right after start leaves no valid data in the file.
                Logger2.warn(TAG, "stop recording " + (file == null ? "" : file.getName()), e);
            }
            releaseRecorder();
        }
        if (state == STATE_RECORDING) {
            state = STATE_IDLE;
        }
    }

    private void releaseRecorder() {
        if (mediaRecorder != null) {
            mediaRecorder.release();
            mediaRecorder = null;
        }
    }

    /**
     * Plays a voice file; an earlier playback is stopped first. Progress ticks start when the
     * player is prepared.
     */
    public void play(Uri uri, final MediaPlayer.OnPreparedListener preparedListener,
                     final MediaPlayer.OnCompletionListener completionListener) throws IOException {
        stop();
        final MediaPlayer player = new MediaPlayer();
        if ("file".equals(uri.getScheme())) {
            player.setDataSource(uri.getPath());
        } else {
            player.setDataSource(uri.toString());
        }
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (mediaPlayer != mp) {
                    return;
                }
                mp.start();
                state = STATE_PLAYING;
                handler.post(progressTask);
                if (preparedListener != null) {
                    preparedListener.onPrepared(mp);
                }
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (mediaPlayer == mp) {
                    stop();
                }
                if (completionListener != null) {
                    completionListener.onCompletion(mp);
                }
            }
        });
        mediaPlayer = player;
        player.prepareAsync();
    }

    public void stopProgressUpdates() {
        handler.removeCallbacks(progressTask);
    }

    /**
     * Stops playback and releases the player.
     */
    public void stop() {
        stopProgressUpdates();
        if (mediaPlayer != null) {
            MediaPlayer player = mediaPlayer;
            mediaPlayer = null;
            try {
                if (player.isPlaying()) {
                    player.stop();
                }
            } catch (IllegalStateException e) {
                Logger2.warn(TAG, "stop playback", e);
            }
            player.release();
        }
        if (state == STATE_PLAYING) {
            state = STATE_IDLE;
        }
    }
}
