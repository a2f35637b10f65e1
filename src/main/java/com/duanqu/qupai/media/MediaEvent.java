/*
 * Integer codes carried by onMessage and session events, in three groups: element events, session
 * events from 65536 (2^16) and JNI events from 131072 (2^17).
 */
package com.duanqu.qupai.media;

public abstract class MediaEvent {

    public static final int
            REQUEST_FRAME       = 16,
            DATA_AVAILABLE      = 17,
            END_OF_STREAM       = 18;


    public static final int

            SESSION_EVENT_FIRST = 65536,
            SESSION_START       = 65537,
            SESSION_STOP        = 65538,
            SESSION_RELEASE     = 65539,
            SESSION_START_PAUSED= 65540;



    /**
     * VIDEO_RENDER_END and CODEC_TICK are declared in this group but have small values that lie
     * outside the 131072 range.
     */
    public static final int

            JNI_EVENT_FIRST     = 131072,
            JNI_VIDEO_DATA      = 131073,
            JNI_AUDIO_DATA      = 131074,
            JNI_END_OF_STREAM      = 131075,
            JNI_PROGRESS           = 131076,
            VIDEO_RENDER_END    = 5,
            CODEC_TICK          = 6;
}
