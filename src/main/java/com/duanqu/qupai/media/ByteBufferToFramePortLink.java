/*
 * Sends raw audio or video bytes to a native frame port created in the constructor and freed by
 * release. A configure method sets the stream format and resets the last timestamp. writeSample
 * then passes each payload and timestamp to native code and releases the sample. The native side
 * requests data through onMessage, which forwards the request to the sample provider. start
 * reports false, and flush and stop do nothing.
 */
package com.duanqu.qupai.media;

import com.duanqu.jni.ANativeObject;

import java.nio.ByteBuffer;

public class ByteBufferToFramePortLink extends ANativeObject
        implements MediaElement, MediaSampleOutLink {

    private static final String TAG = "ByteBufferToFramePortLink";

    private SampleProvider _Provider;
    private final String _Name;
    private int  _ID;
    private long _LastSampleTimestamp;

    public ByteBufferToFramePortLink() {
        this("");
    }

    public ByteBufferToFramePortLink(String id) {
        _Name = id;
        _initialize();
    }

    public void configureAudio(int sample_rate, int channel_count) {
        _configureAudio(sample_rate, channel_count);
        _LastSampleTimestamp = 0;
    }

    public void configureVideo(int width, int height, int format) {
        // Width is passed as the stride, so rows are treated as tightly packed.
        _configureVideo(width, height, width, format);
        _LastSampleTimestamp = 0;
    }

    @Override
    public int writeSample(MediaSample s) {
        // Takes ownership of the sample: it is released after the native write, so callers must
        // not reuse it.
        ByteBuffer buf = (ByteBuffer)s.getPayload();
        int rv;

        _LastSampleTimestamp = s.getTimestamp();

        if (buf.isDirect()) {
            // The size passed is limit(), not remaining(), so writers leave position at zero, as
            // AudioCapture does.
            rv = _writeDirectBuffer(buf, buf.limit(), s.getTimestamp());
        } else {
            // Heap buffers go through their backing array, while direct ones are passed as the
            // buffer itself.
            rv = _writeArrayBuffer(buf.array(), buf.limit(), s.getTimestamp());
        }

        s.release();

        return rv;
    }

    /**
     * Overload that forwards only a sample count to native code, without a payload.
     */
    public void writeSample(int sampleCount) {
        _writeSample(sampleCount);
    }

    @Override
    public void writeEOS() {
        _writeEOS();
    }

    @Override
    public void release() {
        _release();
    }

    @Override
    public int prepare(MediaSession ctx) {
        return _prepare(ctx, _ID);
    }

    @Override
    public boolean start(MediaSession session, boolean seek) {
        return false;
    }

    @Override
    public void flush(MediaSession ctx) {

    }

    @Override
    public void stop(MediaSession ctx) {

    }

    public long getLastSampleTimestamp() {
        return _LastSampleTimestamp;
    }

    public long getDuration() {
        return _getDuration();
    }

    @Override
    public void setSampleProvider(SampleProvider p) {
        _Provider = p;
    }

    @Override
    public void onMessage(int type, int number) {

        switch (type) {
        case MediaEvent.REQUEST_FRAME: // native request for a sample

            if (_Provider != null) {
                _Provider.requestSample(this);
            }
            break;

        default:
            break;
        } // ~switch
    }

    @Override
    public void setID(int id) {
        _ID = id;
    }

    @Override
    public int getID() {
        return _ID;
    }

    private native void _initialize();
    private native void _configureAudio(int sample_rate,
                                        int channel_count);
    private native void _configureVideo(int width, int height,
                                        int stride, int format);

    private native int _writeArrayBuffer(byte[] data, int size, long timestamp);

    private native int _writeDirectBuffer(ByteBuffer data, int size, long timestamp);

    private native int _prepare(MediaSession ctx, int id);

    private native void _writeEOS();

    private native void _writeSample(int sampleCount);

    private native void _release();

    private native long _getDuration();
}
