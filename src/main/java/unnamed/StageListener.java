package unnamed;

/**
 * Told the stages of a speech recognition: recording started, stopped (the speech is being
 * recognized), finished or cancelled, and the input volume while recording.
 */
public interface StageListener {
    void onStart(SpeechRecognizer recognizer);

    void onFinish(SpeechRecognizer recognizer);

    void onStop(SpeechRecognizer recognizer);

    void onCancel(SpeechRecognizer recognizer);

    void onAudioData(short[] data, int length);

    /**
     * Volume from 0 to 100.
     */
    void onVolume(int volume);
}
