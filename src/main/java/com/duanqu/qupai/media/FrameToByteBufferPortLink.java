/*
 * Connects a native frame port to Java by copying each frame into a pooled ByteBuffer, for either
 * audio or video. The configure methods size the pool. readSample fills the buffer natively and
 * then bounds it to the bytes written. requestFrame and the DATA_AVAILABLE message together
 * deliver a single wake-up to a waiting receiver, as in the bitmap link. Lifecycle calls prepare,
 * start and release reach native code, while flush and stop do nothing.
 */
package com.duanqu.qupai.media;

import com.duanqu.jni.ANativeObject;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

import unnamed.Asserts;

public class FrameToByteBufferPortLink
        extends ANativeObject
        implements MediaElement, MediaSampleInLink {
    private final ByteBufferPool _Pool = new ByteBufferPool();
    private SampleReceiver _Receiver;
    private int _ID;


    public FrameToByteBufferPortLink() {
        _initialize();
    }

    public void configureAudio(int frames, boolean direct) {
        // The frames count and the direct flag go to the pool unchanged.
        _Pool.initialize(frames, direct);
    }

    public void configureVideo(int width, int height, int pixel_format) {
        // Each video buffer holds four bytes per pixel and is always direct, whatever pixel_format
        // says. For example, 480x480 gives 921600 bytes.
        _Pool.initialize(width * height * 4, true);
    }

    @Override
    public ByteBufferSample readSample() throws IOException {
        ByteBufferSample sample = _Pool.allocSample();

        ByteBuffer payload = sample.getPayload();

        int retValue;
        try {
            // A direct buffer is filled by the native side in place, while a heap buffer is filled
            // through its backing array.
            if(payload.isDirect()) {
                retValue = _readBuffer(sample);
            } else {
                retValue = _readArray(payload.array(), sample);
            }
        } catch (IOException e) {
            sample.release();
            throw e;
        }

        // A negative result returns the sample to the pool. Otherwise the result is the byte
        // count, so a result of 4096 leaves the buffer at position 0 and limit 4096, and readers
        // see only the bytes that were written.
        if(retValue < 0) {
            sample.release();
            sample = null;
        } else {
            ((Buffer) payload).position(0);
            ((Buffer) payload).limit(retValue);
        }

        return sample;
    }

    @Override
    public synchronized int requestFrame(SampleReceiver receiver) {
        int ret = _requestFrame();
        // When no frame is ready, the receiver is stored for the single notification sent by
        // onDataAvailable.
        if(ret < 0) {
            _Receiver = receiver;
        }
        return ret;
    }

    @Override
    public void onMessage(int what, int id) {
        switch(what) {
            case MediaEvent.DATA_AVAILABLE:
                onDataAvailable();
                break;

            default:
                Asserts.fail();
                break;
        }
    }

    private void onDataAvailable() {
        SampleReceiver receiver;

        // The receiver is taken and cleared atomically with respect to requestFrame, then called
        // outside the lock.
        synchronized(this) {
            receiver = _Receiver;
            _Receiver = null;
        }

        if(receiver != null) {
            receiver.onSampleAvailable(this);
        }
    }

    @Override
    public int prepare(MediaSession session) {
        return _prepare(session, _ID);
    }

    @Override
    public boolean start(MediaSession session, boolean no_event) {
        _start();

        return true;
    }

    @Override
    public void flush(MediaSession session) {

    }

    @Override
    public void stop(MediaSession session) {

    }

    @Override
    public void release() {
        _Pool.clear();
        _release();
    }


    @Override
    public void setID(int value) {
        _ID = value;
    }

    @Override
    public int getID() {
        return _ID;
    }

/*
JNI
*/

    private native void _initialize();
    private native int _prepare(MediaSession session, int id);
    private native int _start();
    private native void _release();

    private native int _requestFrame();
    private native int _readBuffer(ByteBufferSample sample) throws IOException;
    private native int _readArray(byte[] dst, ByteBufferSample sample) throws IOException;
}
