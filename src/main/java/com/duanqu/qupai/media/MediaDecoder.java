/*
 * Java front for a native decoder that reads a list of tracks and writes audio and video into link
 * objects. Callers configure the video size, the track list, the filter and the output links, then
 * call prepare, which passes the session, this format object and the ID to native code. start,
 * flush, stop and release each forward to their native counterpart.
 */
package com.duanqu.qupai.media;

import com.duanqu.jni.ANativeObject;
import com.duanqu.qupai.bean.VideoBean;
import com.duanqu.qupai.bean.VideoFilterType;

import java.io.IOException;

public class MediaDecoder extends ANativeObject
        implements MediaElement {

    private static final String TAG = "MediaDecoder";

    /**
     * Stays -1 until setID assigns the ID used by native prepare.
     */
    private int _ID = -1;
    private final MediaFormat _Format = new MediaFormat();

    private MediaSession _Session;


    public MediaDecoder() {
        _initialize();
    }


    @Override
    public void setID(int value) {
        _ID = value;
    }

    @Override
    public int getID() {
        return _ID;
    }

    public MediaFormat getFormat() {
        return _Format;
    }

    /**
     * Size the video is decoded to; native prepare reads it from the format.
     */
    public void configureVideo(int width, int height) {
        _Format.videoWidth = width;
        _Format.videoHeight = height;
    }

    @Override
    public int prepare(MediaSession session) {
        _Session = session;
        return _prepare(session, _Format, _ID);
    }

    @Override
    public boolean start(MediaSession session, boolean no_frame) {
        // Start counts as a success when the native result is non-negative.
        return _start() >= 0;
    }

    @Override
    public void flush(MediaSession session) {
        _flush();
    }

    @Override
    public void stop(MediaSession session) {
        _stop();
        // Stopping also removes this element's pending events from the session.
        session.removeEvent(this);

        _Session = null;
    }

    @Override
    public void release() {
        _release();
    }


    public void setPrimaryTrackMute(boolean mute){
        _setPrimaryTrackMute(mute);
    }

    /**
     * VideoBean[] 传入视频列表
     * @param primary_list 主项视频列表
     */
    public void setTrackList(VideoBean[] primary_list , String secondary) {
        // Only the primary list is checked; secondary goes to native code unchecked.
        if (primary_list == null) throw new NullPointerException();
        _setTrackList(primary_list , secondary);
    }

    public void setVideoFilter(VideoFilterType value) {
        // Both null and Artwork clear the filter by passing null. Any other value is passed by its
        // toString name.
        _setVideoFilter(value == null || value == VideoFilterType.Artwork ? null : value.toString());
    }

    public void setAudioOutLink(NativeAudioLink link) {
        _setAudioOutLink(link);
    }

    /**
     * Both overloads reach the same native setter, which accepts any ANativeObject link.
     */
    public void setAudioOutLink(FrameToByteBufferPortLink link) {
        _setAudioOutLink(link);
    }


    public void setVideoOutLink(FrameToBitmapPortLink link) {
        _setVideoOutLink(link);
    }

    public void setVideoOutLink(FrameToByteBufferPortLink link) {
        _setVideoOutLink(link);
    }

/*
MessagePort
*/


    @Override
    public void onMessage(int what, int id) {
        // The decoder accepts no messages, so every code throws.
        throw new UnsupportedOperationException();
    }

/*
JNI Port
*/


    private native void _initialize();

    private native int _prepare(MediaSession session, MediaFormat format, int id);
    private native void _flush();

    private native int _start();
    private native void _stop();

    private native void _release();

    private native int _requestAudioFrame();
    private native int _readAudioOutputArray(byte []dst, ByteBufferSample sample) throws IOException;
    private native int _readAudioOutputBuffer(ByteBufferSample sample) throws IOException;

    private native void _setPrimaryTrackMute(boolean mute);


    private native void _setTrackList(VideoBean[] primary_list , String secondary);
    private native void _setVideoFilter(String name);



    private native void _setAudioOutLink(ANativeObject link);

    private native void _setVideoOutLink(ANativeObject link);
}
