/*
 * Buffers media samples between a producer that writes them and a consumer that reads them, asking
 * a SampleProvider for more whenever the backlog falls below a limit. A reader that finds the
 * queue empty registers a one-shot SampleReceiver through requestFrame. That receiver is called
 * back outside the lock when the next sample or end-of-stream arrives. After writeEOS, later
 * writes are released and dropped, and reads of an empty queue throw IOException; prepare resets
 * the queue for reuse.
 */
package com.duanqu.qupai.media;

import java.io.IOException;
import java.util.LinkedList;

import unnamed.Logger3;

public class MediaSampleQueue implements MediaSampleInLink, MediaSampleOutLink {

    public interface Listener {

        public void onSampleRead(MediaSample sample);
    }

    public MediaSampleQueue() {
    }

    public void setListener(Listener listener) {
        _Listener = listener;
    }

    /**
     * Soft bound used for backpressure: writes still succeed past it, but reads only ask the
     * provider for more while fewer than this many samples remain.
     */
    public void setLimit(int limit) {
        _Limit = limit;
    }

    public long getSampleCount() {
        return _SampleCount;
    }

    public long getLastSampleTimestamp() {
        return _LastSampleTimestamp;
    }

    /**
     * Releases any samples left from a previous run so their owners get them back, then clears the
     * counters and the end-of-stream flag.
     */
    public void prepare() {
        synchronized(_Queue) {
            while(!_Queue.isEmpty()) {
                _Queue.pop().release();
            }
        }
        _SampleCount = 0;
        _LastSampleTimestamp = 0;
        _EOS = false;
    }

    /**
     * Returns the number of queued samples if any, or 0 once end-of-stream is reached with nothing
     * left. Otherwise it remembers r for the next write and returns the provider's answer, or -1
     * when no provider is set.
     */
    @Override
    public int requestFrame(MediaSampleInLink.SampleReceiver r) {
        int rv = -1;
        synchronized(_Queue) {
            if(!_Queue.isEmpty()) {
                rv = _Queue.size();
            } else if(_EOS) {
                rv = 0;
            } else {
                _Receiver = r;
                if(_Provider != null) {
                    rv = _Provider.requestSample(this);
                }
            }
        }
        return rv;
    }

    /**
     * Returns null when the queue is empty but not ended. After taking a sample it counts it and,
     * e.g. with the default limit 5 and 3 left, requests another from the provider; the listener
     * and provider are called outside the lock.
     */
    @Override
    public MediaSample readSample() throws IOException {
        MediaSample sample = null;
        int queue_size = 0;
        synchronized(_Queue) {
            if(_Queue.isEmpty()) {
                if(_EOS) {
                    throw new IOException();
                }
            } else {
                sample = _Queue.removeFirst();
                queue_size = _Queue.size();
            }
        }
        if(sample != null) {
            if(_Listener != null) {
                _Listener.onSampleRead(sample);
            }
            _SampleCount = _SampleCount + 1;
            if(queue_size < _Limit && _Provider != null) {
                _Provider.requestSample(this);
            }
        }
        return sample;
    }

    /**
     * Write sample to queue
     * @param sample
     * @return  remaining capacity or -1 if eos written
     */
    @Override
    public int writeSample(MediaSample sample) {
        // On success the sample is queued, and the waiting receiver is taken and notified after
        // the lock is released. The result is the limit minus the queue size, e.g. 5 - 2 = 3.
        // Setting sample to null marks it as handed to the queue, so only a dropped sample is
        // released below.
        int rv = -1;
        MediaSampleInLink.SampleReceiver receiver = null;
        synchronized(_Queue) {
            if(_EOS) {
                Logger3.warn(TAG, "dropping sample after eos: " + sample.getTimestamp());
            } else {
                receiver = _Receiver;
                _Receiver = null;
                _Queue.addLast(sample);
                rv = _Limit - _Queue.size();
                _LastSampleTimestamp = sample.getTimestamp();
                sample = null;
            }
        }
        if(sample != null) {
            sample.release();
        } else if(receiver != null) {
            receiver.onSampleAvailable(this);
        }
        return rv;
    }

    /**
     * Repeated calls do nothing. The receiver is woken only when nothing is queued; otherwise the
     * reader drains the remaining samples and then gets the IOException.
     */
    @Override
    public void writeEOS() {
        MediaSampleInLink.SampleReceiver receiver = null;
        synchronized(_Queue) {
            if(_EOS) {
                return;
            }
            _EOS = true;
            if(_Queue.isEmpty()) {
                receiver = _Receiver;
                _Receiver = null;
            }
        }
        if(receiver != null) {
            receiver.onSampleAvailable(this);
        }
    }

    @Override
    public void setSampleProvider(SampleProvider p) {
        _Provider = p;
    }

    private Listener _Listener;
    private MediaSampleOutLink.SampleProvider _Provider;

    private MediaSampleInLink.SampleReceiver _Receiver;
    private boolean _EOS;
    private final LinkedList<MediaSample> _Queue = new LinkedList<>();
    private int _Limit = 5;
    private int _SampleCount;
    private long _LastSampleTimestamp;

    private static final String TAG = "MediaSampleQueue";
}
