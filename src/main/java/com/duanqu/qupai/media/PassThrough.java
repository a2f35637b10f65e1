/*
 * Forwards media samples unchanged from an in link to an out link. It registers as the out link's
 * sample provider, so a downstream pull reaches requestSample, which asks upstream for a frame and
 * posts DATA_AVAILABLE to the session. That event returns through onMessage and drains the in link
 * in onSampleAvailable. Subclasses can intercept each sample by overriding writeSample.
 */
package com.duanqu.qupai.media;

import java.io.IOException;

import unnamed.Logger3;

public class PassThrough implements MediaElement, MediaSampleInLink.SampleReceiver, MediaSampleOutLink.SampleProvider {
    private static final String TAG = "PassThrough";

    private MediaSession _Session;
    private int _ID;

    private MediaSampleInLink _InLink;
    private MediaSampleOutLink _OutLink;

    private final String _Name;

    public PassThrough(String name) {
        _Name = name;
    }

    public void setInLink(MediaSampleInLink link) {
        _InLink = link;
    }

    /**
     * Registers this element as the out link's provider, so downstream pulls arrive in
     * requestSample.
     */
    public void setOutLink(MediaSampleOutLink link) {
        _OutLink = link;
        _OutLink.setSampleProvider(this);
    }

    @Override
    public void setID(int id) {
        _ID = id;
    }

    @Override
    public int getID() {
        return _ID;
    }

    /**
     * Keeps the session for posting DATA_AVAILABLE, so this must run before any requestSample.
     */
    @Override
    public int prepare(MediaSession session) {

        _Session = session;

        return 0;
    }

    @Override
    public boolean start(MediaSession session, boolean paused) {
        return false;
    }

    @Override
    public void flush(MediaSession session) {

    }

    @Override
    public void stop(MediaSession session) {

    }

    @Override
    public void release() {

    }

    /**
     * Reads until the link is empty, and treats a read failure as end of stream, passing EOS
     * downstream. rv starts at 0, so an empty first read returns at once.
     */
    @Override
    public void onSampleAvailable(MediaSampleInLink link) {
        Logger3.verbose(TAG, _Name + " available");
        MediaSample sample;
        int rv = 0;
        for (;;) {
            try {
                sample = link.readSample();
            } catch (IOException e) {
                _OutLink.writeEOS();
                return;
            }
            if (sample != null) {
                rv = writeSample(sample);
                continue;
            }
            // keep pulling only while the output wants more and the input accepts the request
            if (rv != Integer.MAX_VALUE || _InLink.requestFrame(this) < 0) {
                return;
            }
        }
    }

    /**
     * The out link's return value decides, in onSampleAvailable, whether to keep pulling from
     * upstream.
     */
    protected int writeSample(MediaSample sample) {
        Logger3.verbose(TAG, _Name + " write");
        return _OutLink.writeSample(sample);
    }

    /**
     * Passes the pull upstream. On success, DATA_AVAILABLE is queued so the actual read happens later
     * through onMessage on the session's side.
     */
    @Override
    public int requestSample(MediaSampleOutLink link) {
        int rv = _InLink.requestFrame(this);
        Logger3.verbose(TAG, _Name + " request " + rv);
        if (rv >= 0) {
            _Session.writeEvent(this, MediaEvent.DATA_AVAILABLE);
        }
        return rv;
    }

    @Override
    public void onMessage(int what, int arg) {
        switch (what) {
            case MediaEvent.DATA_AVAILABLE:
                onSampleAvailable(_InLink);
                break;
        }
    }
}
