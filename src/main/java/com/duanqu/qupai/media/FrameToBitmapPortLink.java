/*
 * Connects a native frame port to Java by reading each frame into a pooled bitmap. configure sizes
 * the pool. readSample takes a sample from the pool, fills it natively, and hands it back to the
 * pool if the read reports a negative result or throws. requestFrame asks the native side for a
 * frame; if none is ready it stores the receiver, and a later DATA_AVAILABLE message passes this
 * link to that receiver once and clears it. prepare and start forward to native code, while flush
 * and stop do nothing.
 */
package com.duanqu.qupai.media;

import com.duanqu.jni.ANativeObject;

import java.io.IOException;

import unnamed.Asserts;

public class FrameToBitmapPortLink extends ANativeObject
        implements MediaElement, MediaSampleInLink {
    private final BitmapPool _Pool = new BitmapPool();
    private SampleReceiver _Receiver;
    private int _ID;

    public FrameToBitmapPortLink() {
        _initialize();
    }

    public void configure(int width, int height) {
        _Pool.initialize(width, height);
    }

    /**
     * Reads the next frame into a pooled bitmap; returns null when none is ready.
     */
    @Override
    public BitmapSample readSample() throws IOException {
        BitmapSample sample = _Pool.allocSample();
        try {
            int retValue = _read(sample);
            // The sample is released on a negative result so its bitmap returns to the pool rather
            // than leaking.
            if(retValue < 0) {
                sample.release();
                sample = null;
            }
        } catch (IOException e) {
            sample.release();
            throw e;
        }
        return sample;
    }

    @Override
    public synchronized int requestFrame(SampleReceiver receiver) {
        int ret = _requestFrame();
        // no frame yet: notify the receiver once data becomes available
        if(ret < 0) {
            // Only one receiver waits at a time; a second call made while no frame is ready
            // replaces the first.
            _Receiver = receiver;
        }
        return ret;
    }

    /**
     * JNI port event
     */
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

        // The receiver is taken and cleared under the same lock as requestFrame, so each stored
        // receiver is notified at most once. The callback runs outside the lock.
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
    public boolean start(MediaSession session, boolean b) {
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
        // The Java pool is cleared before the native side is released.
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
JNI NativePort
*/


    private native void _initialize();
    private native int _prepare(MediaSession session, int id);
    private native int _start();
    private native void _release();

    private native int _requestFrame();
    private native int _read(BitmapSample sample) throws IOException;
}
