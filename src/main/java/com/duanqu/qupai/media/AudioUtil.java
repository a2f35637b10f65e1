package com.duanqu.qupai.media;

import android.media.AudioRecord;

/**
 * Opens the microphone for the capture devices.
 */
public class AudioUtil {

    /**
     * An AudioRecord ready to record, or null when the device could not open one with these
     * settings.
     */
    public static AudioRecord getRecorder(int source, int sampleRate, int channelConfig,
                                          int format, int bufferSize) {
        AudioRecord recorder;
        try {
            recorder = new AudioRecord(source, sampleRate, channelConfig, format, bufferSize);
        } catch (IllegalArgumentException e) {
            return null;
        }
        if (recorder.getState() != AudioRecord.STATE_INITIALIZED) {
            recorder.release();
            return null;
        }
        return recorder;
    }
}
