/*
 * Runs a media pipeline on one event thread: elements are registered in order, and a native event
 * queue carries both session commands and element messages, which the thread reads and dispatches.
 * start, stop and release post a command, and the caller waits on the session element's monitor
 * until the event thread has applied it and updated the state. The states thus go IDLE, STARTED,
 * IDLE and finally DEAD. Element IDs are list positions, the session's own element being ID 0, and
 * event source IDs index back into that list. Timestamps are milliseconds of uptime since the last
 * start.
 */
package com.duanqu.qupai.media;

import android.os.SystemClock;

import com.duanqu.jni.ANativeObject;

import java.util.ArrayList;

import unnamed.Logger3;
import unnamed.ThreadUtils;

public class MediaSession extends ANativeObject {

    enum State {
        IDLE,
        STARTED,
        DEAD
    }

    /**
     * The session element is added before the thread starts so that ID 0 exists when the first
     * event arrives.
     */
    public MediaSession() {
        _State = State.IDLE;
        _initialize();
        addElement(_SessionElement);
        _SessionThread.start();
    }

    /**
     * IDs are list indices, e.g. the third element added gets 2; this class offers no way to
     * remove elements, so those indices stay valid.
     */
    public void addElement(MediaElement el) {
        /* Use the ElementID to distinguish different elements */
        int id = _ElementList.size();
        el.setID(id);
        _ElementList.add(el);
    }

    /**
     * Prepares elements in registration order and stops at the first negative result, returning
     * it; elements already prepared stay prepared.
     */
    public int prepare() {
        int error = 0;
        for(MediaElement el : _ElementList) {
            error = el.prepare(this);
            if(error < 0) {
                Logger3.error(TAG, "prepare failed: " + el + " " + error);
                return error;
            }
        }
        return 0;
    }

    /**
     * Ignored with a warning unless IDLE. Waiting inside the synchronized block releases the
     * monitor, which lets notifyState on the event thread set STARTED and wake this caller.
     * delayed selects the paused start event and is passed on to each element's start.
     */
    public void start(boolean delayed) {
        synchronized(_SessionElement) {
            if(State.IDLE != _State) {
                Logger3.warn(TAG, "start called in state " + _State);
            } else {
                int event = delayed ? MediaEvent.SESSION_START_PAUSED : MediaEvent.SESSION_START;
                _writeEvent(_SessionSourceID, event, 0);
                while(_State != State.STARTED) {
                    ThreadUtils.waitUninterruptibly(_SessionElement);
                }
            }
        }
    }

    /**
     * Only acts from STARTED, and blocks until the event thread has flushed and stopped every
     * element and set IDLE.
     */
    public void stop() {
        synchronized(_SessionElement) {
            if(State.STARTED != _State) {
                Logger3.warn(TAG, "stop called in state " + _State);
            } else {
                _writeEvent(_SessionSourceID, MediaEvent.SESSION_STOP, 0);
                while(_State != State.IDLE) {
                    ThreadUtils.waitUninterruptibly(_SessionElement);
                }
            }
        }
    }

    /**
     * Get current time millis of session.
     */
    public long getCurrentTimestamp() {
        // E.g. started at uptime 10,000 and now 12,500 gives 2500.
        long absTime = SystemClock.uptimeMillis();
        return absTime - _StartTimestamp;
    }

    /**
     * Get element timestamp of session.
     *
     * @return  timestamp, value ms
     */
    public long getAbsoluteTime(long timestamp) {
        // Inverse of getCurrentTimestamp: 2500 with the same start gives uptime 12,500.
        return _StartTimestamp + timestamp;
    }

    /**
     * Throws unless IDLE. The release event makes the event thread release every element and leave
     * its loop; joining that thread first ensures no event is still being handled when the native
     * queue is freed.
     */
    public void release() {
        synchronized(_SessionElement) {
            if(State.IDLE != _State) {
                throw new IllegalStateException("release called in state " + _State);
            }
        }
        _writeEvent(_SessionSourceID, MediaEvent.SESSION_RELEASE, 0);
        ThreadUtils.joinUninterruptibly(_SessionThread);
        _release();
    }

    /**
     * Session commands are handled here; any other event is forwarded to the element whose ID was
     * its source.
     */
    @SuppressWarnings("unused")
    private void onMediaEvent(MediaElement el, int what, int arg1) {
        switch(what) {
        case MediaEvent.SESSION_START:
            onStart(false);
            break;
        case MediaEvent.SESSION_START_PAUSED:
            onStart(true);
            break;
        case MediaEvent.SESSION_STOP:
            onStop();
            break;
        case MediaEvent.SESSION_RELEASE:
            onRelease();
            break;
        default:
            el.onMessage(what, arg1);
            break;
        }
    }

    /**
     * Stands for the session itself in the element list so it has an ID to post commands from; it
     * throws if a non-command message is ever forwarded to it.
     */
    private final MediaElement _SessionElement = new MediaElement() {

        @Override
        public int prepare(MediaSession session) {
            return 0;
        }
        @Override
        public boolean start(MediaSession session, boolean delayed) {
            return true;
        }
        @Override
        public void flush(MediaSession session) {
        }
        @Override
        public void stop(MediaSession session) {
        }
        @Override
        public void setID(int id) {
            _SessionSourceID = id;
        }
        @Override
        public int getID() {
            return _SessionSourceID;
        }
        @Override
        public void release() {
        }
        @Override
        public void onMessage(int what, int arg1) {
            throw new UnsupportedOperationException();
        }
    };

    /**
     * Sets the state and wakes callers blocked in start or stop, which wait on this same monitor.
     */
    private void notifyState(State newState) {
        synchronized(_SessionElement) {
            _State = newState;
            _SessionElement.notifyAll();
        }
    }

    /**
     * Records the start time before starting elements so their timestamps are measured from it.
     */
    private void onStart(boolean delayed) {
        _StartTimestamp = SystemClock.uptimeMillis();
        for(MediaElement el : _ElementList) {
            el.start(this, delayed);
        }
        notifyState(State.STARTED);
    }

    /**
     * Two reverse passes: every element is flushed before any is stopped, later-added elements
     * first.
     */
    private void onStop() {
        for(int i = _ElementList.size() - 1; i >= 0; --i) {
            _ElementList.get(i).flush(this);
        }
        for(int i = _ElementList.size() - 1; i >= 0; --i) {
            _ElementList.get(i).stop(this);
        }
        notifyState(State.IDLE);
    }

    private void onRelease() {
        for(MediaElement el : _ElementList) {
            el.release();
        }
        notifyState(State.DEAD);
    }


    public void writeEvent(MediaElement el, int what) {
        _writeEvent(el.getID(), what, 0);
    }

    public void writeEvent(MediaElement el, int what, int arg1) {
        _writeEvent(el.getID(), what, arg1);
    }

    public void removeEvent(MediaElement el) {
        _removeEvent(el.getID());
    }

    private int _SessionSourceID;
    private State _State;
    private long _StartTimestamp;

    private final ArrayList<MediaElement> _ElementList = new ArrayList<MediaElement>();
    /**
     * Reads events one at a time into a reused Event and dispatches them; the loop ends after the
     * release event has been handled.
     */
    private final Thread _SessionThread = new Thread() {

        @Override
        public void run() {
            final Event e = new Event();
            do {
                _readEvent(e);
                onMediaEvent(_ElementList.get(e.src), e.event, e.arg1);
            } while(e.event != MediaEvent.SESSION_RELEASE);
        }
    };

    /*package*/
    static class Event {
        int src;
        int event;
        int arg1;

        private Event() {
        }
    }

    private native void _initialize();
    private native void _release();
    private native boolean _readEvent(Event e);
    private native void _writeEvent(int dst, int what, int arg1);
    private native void _removeEvent(int dst);
    private static final String TAG = "MediaSession";
}
