/*
 * Provides a pausable millisecond clock and runs scheduled tasks on its own HandlerThread when the
 * clock reaches their timestamp. Start, pause, resume and stop only record a requested state and
 * post one change message to the front of the handler queue. The handler thread applies the
 * transition and posts again until the current state matches the request. While paused the clock
 * is frozen, tasks due after the pause time are set aside, and they are reposted with fresh delays
 * on resume or stop. Tasks are handed out as ScheduledFuture objects on which get and compareTo
 * throw.
 */
package com.duanqu.qupai.media;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.concurrent.Delayed;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import unnamed.ThreadUtils;

public class MediaTimeline implements MediaElement {

    enum State {
        IDLE,
        EXECUTING,
        PAUSED
    }

    /*package*/ static class Task implements ScheduledFuture<Void> {

        enum State {
            SCHEDULED,
            EXECUTING,
            COMPLETED,
            CANCELLED
        }

        /**
         * Moves from SCHEDULED to EXECUTING to COMPLETED when run, or from SCHEDULED to CANCELLED
         * when cancelled first; cancel and the switch to EXECUTING share the task's monitor, so
         * only one of them wins.
         */
        private State _State = State.SCHEDULED;
        private Runnable _Task;
        /** absolute time, starts with 0, ms */
        private int _Timestamp;
        private MediaTimeline _Timeline;

        private Task() {
        }

        /**
         * Interrupting is not supported. Cancelling a task that is running or done fails, and
         * cancelling twice still reports success.
         */
        @Override
        synchronized public boolean cancel(boolean interrupt) {
            if(interrupt) {
                throw new IllegalArgumentException();
            }
            switch(_State) {
            case SCHEDULED:
                _State = State.CANCELLED;
                return true;
            case COMPLETED:
            case EXECUTING:
                return false;
            case CANCELLED:
                return true;
            }
            throw new IllegalStateException("invalid state: " + _State);
        }

        @Override
        public Void get() throws InterruptedException, ExecutionException {
            throw new UnsupportedOperationException();
        }

        @Override
        public Void get(long timeout, TimeUnit unit)
                throws InterruptedException, ExecutionException,
                TimeoutException {
            throw new UnsupportedOperationException();
        }

        /**
         * Time left until the task's timestamp on the timeline clock, e.g. 3000 with the clock at
         * 2000 gives 1000 ms; negative once due.
         */
        @Override
        public long getDelay(TimeUnit timeUnit) {
            return timeUnit.convert(_Timestamp - _Timeline.getTimestamp(), TimeUnit.MILLISECONDS);
        }

        @Override
        public int compareTo(Delayed another) {
            throw new UnsupportedOperationException();
        }

        @Override
        public boolean isCancelled() {
            return _State == State.CANCELLED;
        }

        @Override
        public boolean isDone() {
            return _State == State.COMPLETED;
        }

        public void setTimestamp(int ts) {
            _Timestamp = ts;
        }

        public int getTimestamp() {
            return _Timestamp;
        }

        public void setTask(Runnable r) {
            _Task = r;
        }

        /**
         * A cancelled or already run task does nothing; otherwise the runnable runs on the handler
         * thread outside the monitor.
         */
        public void execute() {
            synchronized(this) {
                if(_State == State.SCHEDULED)
                    _State = State.EXECUTING;
            }
            if(_State == State.EXECUTING) {
                _Task.run();
                _State = State.COMPLETED;
            }
        }
    }

    /**
     * The HandlerThread must be started before getLooper is used; _Callback is a field initializer
     * and so is already set when the Handler is built.
     */
    public MediaTimeline() {
        _Thread.start();
        _Handler = new Handler(_Thread.getLooper(), _Callback);
    }

    @Override
    public int prepare(MediaSession session) {
        return 0;
    }

    public synchronized void pause() {
        _RequestedState = State.PAUSED;
        requestStateChange_l();
    }

    public synchronized void resume() {
        _RequestedState = State.EXECUTING;
        requestStateChange_l();
    }

    /**
     * Records the start time and requests EXECUTING, or PAUSED for a delayed start; the handler
     * thread does the rest.
     */
    @Override
    public synchronized boolean start(MediaSession session, boolean delayed) {
        _StartTimestamp = SystemClock.uptimeMillis();
        _RequestedState = delayed ? State.PAUSED : State.EXECUTING;
        requestStateChange_l();
        return true;
    }

    @Override
    public void flush(MediaSession session) {
    }

    @Override
    public synchronized void stop(MediaSession session) {
        _RequestedState = State.IDLE;
        requestStateChange_l();
    }

    /**
     * Looper.quit drops messages still queued, so tasks not yet run are discarded; the join waits
     * for the handler thread to end.
     */
    @Override
    public void release() {
        _Handler.sendEmptyMessage(WHAT_RELEASE);
        ThreadUtils.joinUninterruptibly(_Thread);
    }

    @Override
    public void setID(int id) {
        _ID = id;
    }

    @Override
    public int getID() {
        return _ID;
    }

    public void ajustTimestamp(int delta) {
    }

    /**
     * Frozen at the pause time while paused; otherwise uptime minus the start, e.g. started at
     * 5000 and now 7000 gives 2000.
     */
    public int getTimestamp() {
        if(_CurrentState == State.PAUSED) {
            return _PauseTimestamp;
        }
        long absTime = SystemClock.uptimeMillis();
        return (int)(absTime - _StartTimestamp);
    }

    private void onStart() {
        _PauseTimestamp = 0;
    }

    private void onResume() {
        // Shifts the start so the clock resumes where it froze, e.g. paused at 2000 and resumed at
        // uptime 9000 gives start 7000. Each deferred task is reposted with its remaining delay.
        _StartTimestamp = SystemClock.uptimeMillis() - _PauseTimestamp;
        for(Task t : _ScheduledTaskList) {
            int delay = t.getTimestamp() - getTimestamp();
            Message m = _Handler.obtainMessage(WHAT_EXECUTE, t);
            _Handler.sendMessageDelayed(m, delay);
        }
        _ScheduledTaskList.clear();
    }

    private void onPause() {
        _PauseTimestamp = getTimestamp();
    }

    private void onStop() {
    }

    /**
     * The delay is the target time minus the current clock time, e.g. 3000 at clock 2000 waits
     * 1000 ms; a past timestamp gives a negative delay, which Handler treats as zero.
     */
    public ScheduledFuture<?> schedule(Runnable r, int timestamp) {
        if(r == null) {
            throw new IllegalArgumentException();
        }
        Task task = new Task();
        task.setTask(r);
        task.setTimestamp(timestamp);
        task._Timeline = this;
        Message m = _Handler.obtainMessage(WHAT_EXECUTE, task);
        _Handler.sendMessageDelayed(m, timestamp - getTimestamp());
        return task;
    }

    /**
     * Turns a relative delay into an absolute clock time, e.g. 500 at clock 2000 schedules for
     * 2500.
     */
    public ScheduledFuture<?> scheduleDelayed(Runnable r, int delay) {
        int absTs = getTimestamp() + delay;
        return schedule(r, absTs);
    }

    @Override
    public void onMessage(int what, int arg1) {
        throw new UnsupportedOperationException();
    }

    private final static int WHAT_STATE_CHANGE_REQUEST = 1;
    private final static int WHAT_RELEASE = 3;
    private final static int WHAT_EXECUTE = 4;

    /**
     * Runs on the handler thread. While paused, a task due after the pause time is kept for
     * onResume, and one due at or before it still runs.
     */
    private void onExecute(Task task) {
        if(_CurrentState == State.PAUSED
                && task.getTimestamp() > _PauseTimestamp) {
            _ScheduledTaskList.add(task);
        } else {
            task.execute();
        }
    }

    /**
     * Applies one transition on the handler thread. Starting from IDLE falls through into
     * onResume, so the clock restarts at 0 with the start time set to now. Stopping from EXECUTING
     * falls through from onPause into onStop and onResume, so deferred tasks are reposted. A
     * paused start from IDLE only resets the pause time, leaving the clock frozen at 0.
     */
    private void onStateChangeRequest() {
        State requested;
        synchronized(this) {
            requested = _RequestedState;
        }
        switch(requested) {
        case EXECUTING:
            switch(_CurrentState) {
            case IDLE:
                onStart();
            case PAUSED:
                onResume();
            }
            break;
        case IDLE:
            switch(_CurrentState) {
            case EXECUTING:
                onPause();
            case PAUSED:
                onStop();
                /* re-post the tasks deferred while paused */
                onResume();
                break;
            case IDLE:
                onStart();
                onResume();
                break;
            }
            break;
        case PAUSED:
            switch(_CurrentState) {
            case EXECUTING:
                onPause();
                break;
            case IDLE:
                onStart();
                break;
            }
            break;
        }
        // Committing the state and checking again under the lock picks up any request made while
        // this transition ran.
        synchronized(this) {
            _CurrentState = requested;
            requestStateChange_l();
        }
    }

    /**
     * The caller holds this object's lock. Posting at the front makes the change run before task
     * executions already queued, and the hasMessages check keeps at most one change request
     * pending.
     */
    private void requestStateChange_l() {
        if(_RequestedState != _CurrentState
                && !_Handler.hasMessages(WHAT_STATE_CHANGE_REQUEST)) {
            Message m = _Handler.obtainMessage(WHAT_STATE_CHANGE_REQUEST);
            _Handler.sendMessageAtFrontOfQueue(m);
        }
    }

    private int _ID;
    private int _PauseTimestamp;
    private long _StartTimestamp;

    private final HandlerThread _Thread = new HandlerThread("MediaTimeline");
    private final Handler _Handler;
    private State _RequestedState = State.IDLE;
    private State _CurrentState = State.IDLE;

    private ArrayList<Task> _ScheduledTaskList = new ArrayList<Task>();

    private final Handler.Callback _Callback = new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch(msg.what) {
            case WHAT_STATE_CHANGE_REQUEST:
                onStateChangeRequest();
                break;
            case WHAT_RELEASE:
                _Handler.getLooper().quit();
                break;
            case WHAT_EXECUTE:
                onExecute((Task)msg.obj);
                break;
            }
            return false;
        }
    };
}
