/*
 * Runs one import job by putting a MediaImporter in its own MediaSession and guarding the
 * lifecycle with a State machine. prepare moves IDLE to PREPARED, start moves it to STARTED, the
 * importer's completion to COMPLETED, stop back to IDLE, release from IDLE to DEAD, and cancel to
 * CANCELLED. Callers hand in Android Messages for progress and completion, and the importer
 * callback uses each one once, under the same monitor as the synchronized methods.
 */
package com.duanqu.qupai.media;

import android.os.Message;

import unnamed.art;

public class MediaImporterTask {

    enum State {
        IDLE, PREPARED, STARTED, COMPLETED, CANCELLED, DEAD
    }

    public MediaImporterTask() {
        // The importer is wired into the session once here, so every later prepare, start and stop
        // reaches it through the session.
        _Session.addElement(_Importer);
        _Importer.setCallback(_Callback);
    }

    public synchronized int prepare() {
        art.assertEquals(State.IDLE, _State);

        // The state advances only on a non-negative result, so a failed prepare leaves the task
        // IDLE and prepare can be tried again.
        final int rv = _Session.prepare();

        if (rv >= 0) {
            _State = State.PREPARED;
        }

        return rv;
    }

    public synchronized void start() {
        art.assertEquals(State.PREPARED, _State);

        _State = State.STARTED;

        _Session.start(false);
    }

    public void stop() {
        synchronized (this) {
            art.assertNotSame(State.DEAD, _State);

            // The state is reset under the lock but the session is stopped outside it, so
            // callbacks that arrive during the stop see a state other than STARTED and recycle
            // their messages rather than send them.
            _State = State.IDLE;
        }

        _Session.stop();

        // Any message still pending is recycled here, so none is sent after stop.
        removeCompletionMessage();
        removeProgressMessage();
    }

    public void release() {
        synchronized (this) {
            art.assertEquals(State.IDLE, _State);

            _State = State.DEAD;
        }

        _Session.release();
    }

    public void cancel() {
        synchronized (this) {
            art.assertNotSame(State.DEAD, _State);

            _State = State.CANCELLED;
        }

        // The native cancel runs after the state change, so a later callback recycles its message
        // instead of sending it.
        _Importer.cancel();
    }

    public void setTimestampRange(long from, long to) {
        _Importer.setTimestampRange(from, to);
    }

    public void setContentRect(int left, int top, int right, int bottom) {
        _Importer.setContentRect(left, top, right, bottom);
    }

    public synchronized boolean setProgressMessage(Message msg) {
        // Refused once completed, because no later callback would send the message.
        if (_State == State.COMPLETED) {
            return false;
        }

        _ProgressMessage = msg;

        return true;
    }

    public synchronized void removeProgressMessage() {
        if (_ProgressMessage != null) {
            _ProgressMessage.recycle();
            _ProgressMessage = null;
        }
    }

    public synchronized boolean setCompletionMessage(Message msg) {
        if (_State == State.COMPLETED) {
            return false;
        }

        _CompletionMessage = msg;

        return true;
    }

    public synchronized void removeCompletionMessage() {
        if (_CompletionMessage != null) {
            _CompletionMessage.recycle();
            _CompletionMessage = null;
        }
    }

    public void configure(String inputFile, String outputFile) {
        _Importer.configure(inputFile, outputFile);
    }

    public long getDuration() {
        return _Importer.getDuration();
    }

    private final MediaImporter.Callback _Callback = new MediaImporter.Callback() {

        public void onProgress(MediaImporter importer, float progress) {
            synchronized(MediaImporterTask.this) {
                // Each message is one-shot: it is sent or recycled and then cleared, so the caller
                // must supply a new one for each further update.
                if (_ProgressMessage != null) {
                    if (_State != State.STARTED) {
                        _ProgressMessage.recycle();
                    } else {
                        // A progress of 0.375 becomes an arg2 of 37.
                        _ProgressMessage.arg2 = (int) (progress * 100);
                        _ProgressMessage.sendToTarget();
                    }
                    _ProgressMessage = null;
                }
            }
        }

        public void onCompletion(MediaImporter importer) {
            synchronized(MediaImporterTask.this) {
                if (_CompletionMessage != null) {
                    if (_State != State.STARTED) {
                        _CompletionMessage.recycle();
                    } else {
                        _CompletionMessage.sendToTarget();
                        // COMPLETED is set only when a message was actually sent; with no pending
                        // completion message the state stays STARTED.
                        _State = State.COMPLETED;
                    }
                    _CompletionMessage = null;
                }
            }
        }
    };

    private State _State = State.IDLE;
    private final MediaSession _Session = new MediaSession();
    private final MediaImporter _Importer = new MediaImporter();
    private Message _CompletionMessage;
    private Message _ProgressMessage;
}
