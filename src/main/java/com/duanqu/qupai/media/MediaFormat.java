/*
 * Mutable record of audio and video stream properties. MediaDecoder sets the video size on it and
 * passes it to native prepare.
 */
package com.duanqu.qupai.media;

public class MediaFormat {

    public int audioChannels;
    public int audioSampleRate;
    public int audioDepth;
    public long duration;
    public int videoWidth;
    public int videoHeight;


}
