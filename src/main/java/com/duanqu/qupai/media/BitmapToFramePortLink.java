/*
 * Passes bitmap samples to a native frame port created in the constructor and freed by release.
 * The native side asks for frames through onMessage with REQUEST_FRAME, which forwards the request
 * to the sample provider. Samples reach native code through writeSample. configure sets the frame
 * size, and prepare passes the session and this element's ID to native code. start, flush and stop
 * do nothing beyond start reporting success.
 */
package com.duanqu.qupai.media;

import com.duanqu.jni.ANativeObject;

public class BitmapToFramePortLink extends ANativeObject
        implements MediaElement, MediaSampleOutLink {

    private int             _ID;
    private SampleProvider  _Provider;

    public BitmapToFramePortLink() {

        _initialize();
    }

    public void configure(int width, int height) {

        _configure(width, height);
    }

    @Override
    public void writeEOS() {

        _writeEOS();
    }

    @Override
    public int writeSample(MediaSample sample) {

        // Any sample that is not a BitmapSample fails the cast.
        return _write((BitmapSample)sample);
    }

    @Override
    public int prepare(MediaSession session) {

        // setID must run before prepare, since the ID passed is whatever setID last stored.
        return _prepare(session, _ID);
    }

    @Override
    public boolean start(MediaSession session, boolean seeked) {

        return true;
    }

    @Override
    public void flush(MediaSession session) {
        // do nothing
    }

    @Override
    public void stop(MediaSession session) {
        // do nothing
    }

    @Override
    public void release() {

        _release();
    }

    @Override
    public void setID(int id) {

        _ID = id;
    }

    @Override
    public int getID() {

        return _ID;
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

    private native void _initialize();
    private native void _release();
    private native void _configure(int width, int height);
    private native int _write(BitmapSample s);
    private native void _writeEOS();
    private native int _prepare(MediaSession ctx, int id);
}
