package unnamed;

import android.content.Context;
import android.media.AudioManager;

/**
 * Whether the app is recording voice: while it is, the app holds the audio focus so music and
 * voice playback pause.
 */
public class RecordingStateManager {

    private static boolean recording;

    public static synchronized void start(Context context) {
        if (recording) {
            return;
        }
        recording = true;
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        }
    }

    public static synchronized void stop(Context context) {
        if (!recording) {
            return;
        }
        recording = false;
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            audioManager.abandonAudioFocus(null);
        }
    }

    public static synchronized boolean isRecording() {
        return recording;
    }
}
