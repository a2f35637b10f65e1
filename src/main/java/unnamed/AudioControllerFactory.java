package unnamed;

import com.alibaba.android.babylon.BBLApplication;
import com.alibaba.android.babylon.common.media.VoiceModeManager;

/**
 * Hands out the audio controls: the shared AudioRouter (speaker, earpiece, audio mode) and the
 * voice playback hooks that voice views call around playing a voice message.
 */
public class AudioControllerFactory {

    private static final VoicePlayback voicePlayback = new VoicePlayback();

    public static AudioRouter getAudioController() {
        return AudioRouter.getInstance();
    }

    public static AudioRouter create() {
        return AudioRouter.getInstance();
    }

    public static VoicePlayback getInstance() {
        return voicePlayback;
    }

    /**
     * Before a voice message plays, the current audio mode is kept and the route the user chose
     * (speaker or earpiece) is applied; after it ends, the kept mode comes back.
     */
    public static class VoicePlayback {

        public void onVoiceStart() {
            AudioRouter router = AudioRouter.getInstance();
            router.saveAudioMode();
            VoiceModeManager.applyVoiceMode(VoiceModeManager.getVoiceMode(BBLApplication.getInstance()));
        }

        public void onVoiceEnd() {
            AudioRouter.getInstance().restoreAudioMode();
        }

        public void onVoicePlayStart() {
            onVoiceStart();
        }

        public void onVoicePlayEnd() {
            onVoiceEnd();
        }

        public void beforePlay() {
            onVoiceStart();
        }

        public void afterPlay() {
            onVoiceEnd();
        }

        /**
         * Back to the normal mode with the speaker off (a call ended).
         */
        public void resetAudioMode() {
            AudioRouter.getInstance().resetAudioMode();
        }
    }
}
