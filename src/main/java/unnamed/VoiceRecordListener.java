package unnamed;

import java.io.File;

/**
 * Told by a voice recording dialog when a recording starts and finishes, and whether the
 * recorded file is to be sent or was discarded. Durations are in seconds.
 */
public interface VoiceRecordListener {
    void onRecordStart();

    void onRecordFinish();

    /**
     * The recording was cancelled or unusable; the file may already be gone.
     */
    void onRecordDiscard(int duration, File recordFile);

    /**
     * The recording is to be sent. uploaded is true when the file went up while it was recorded,
     * and uploadUrl then names where, if known.
     */
    void onRecordSend(int duration, File recordFile, boolean uploaded, String uploadUrl);
}
