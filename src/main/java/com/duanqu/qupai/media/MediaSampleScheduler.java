/*
 * Paces samples from an input link against a MediaTimeline. It holds at most one sample and
 * schedules the attached callback for that sample's timestamp; the callback takes the sample with
 * dequeueSample, which fetches and schedules the next. attach must come before start, since the
 * end-of-stream flag starts set and blocks all scheduling. When no sample is ready it waits for
 * the link's receiver callback, and end of input is reported by running the callback once more
 * with nothing to dequeue.
 */
package com.duanqu.qupai.media;

import java.io.IOException;
import java.util.concurrent.ScheduledFuture;

public class MediaSampleScheduler {

    private static final String TAG = "SampleSched";

    public MediaSampleScheduler() {
    }

    public void setInLink(MediaSampleInLink queue) {
        this._InLink = queue;
    }

    public boolean isEOS() {
        return _EOS;
    }

    /**
     * Returns null once ended or when no sample is held; when not ended it then tries to fetch and
     * schedule the next sample.
     */
    public MediaSample dequeueSample(boolean block) {
        MediaSample rv = null;
        synchronized(this) {
            if(_EOS) {
                return rv;
            }
            if(_CurrentSample != null) {
                rv = _CurrentSample;
                _CurrentSample = null;
            }
        }
        scheduleSample();
        return rv;
    }

    public void attach(Runnable callback) {
        this._Callback = callback;
        _EOS = false;
    }

    /**
     * Marks the stream ended and releases the held sample back to its group so it is not kept.
     */
    public void flush() {
        MediaSample dead_sample = null;
        synchronized(this) {
            dead_sample = _CurrentSample;
            _CurrentSample = null;
            _EOS = true;
        }
        if(dead_sample != null) {
            dead_sample.release();
        }
    }

    public void detach() {
        synchronized(this) {
            _Callback = null;
            if(_RenderFuture != null) {
                _RenderFuture.cancel(false);
            }
            _EOS = true;
        }
    }

    public void setTimeline(MediaTimeline tl) {
        _Timeline = tl;
    }

    public void start() {
        scheduleSample();
    }

    private MediaSampleInLink _InLink;
    private MediaTimeline _Timeline;
    private Runnable _Callback;
    private MediaSample _CurrentSample;
    private boolean _EOS = true;
    private ScheduledFuture<?> _RenderFuture;

    /**
     * Returns early when ended or while a sample still waits to be dequeued. The sample timestamp
     * is divided by 1000 into the timeline's millisecond scale, e.g. 2,500,000 becomes 2500. With
     * no sample, a non-negative answer from requestFrame schedules the callback right away, since
     * timestamp 0 is already past, while -1 waits for _Receiver.
     */
    private synchronized void scheduleSample() {
        if(_EOS)
            return;
        if(_CurrentSample != null)
            return;

        MediaSample sample;
        try {
            sample = _InLink.readSample();
        } catch(IOException e) {
            _EOS = true;
            scheduleRender_l(0);
            return;
        }
        if(sample == null) {
            int remaining_capacity = _InLink.requestFrame(_Receiver);
            if(remaining_capacity >= 0) {
                scheduleRender_l(0);
            }
            return;
        }
        _CurrentSample = sample;
        int render_timestamp = (int)(sample.getTimestamp()/1000);
        scheduleRender_l(render_timestamp);
    }

    /**
     * Cancels any earlier pending render so only one callback is outstanding; without a callback
     * nothing is scheduled.
     */
    private void scheduleRender_l(int timestamp) {
        if(_RenderFuture != null) {
            _RenderFuture.cancel(false);
        }
        if(_Callback != null) {
            _RenderFuture = _Timeline.schedule(_Callback, timestamp);
        }
    }

    private final MediaSampleInLink.SampleReceiver _Receiver = new MediaSampleInLink.SampleReceiver() {

        @Override
        public void onSampleAvailable(MediaSampleInLink input) {
            scheduleSample();
        }

    };
}
