package com.duanqu.qupai.media;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

/**
 * A capture source (camera, microphone) driven on its own looper. create sets the device up
 * (onSetup, then Callback.onSetup) and opens it (onCreate, then Callback.onCreate); start and stop
 * switch capturing on and off; destroy closes it (onDestroy, then Callback.onDestroy); release
 * closes it and ends the device's own thread. Each call is queued to the looper in order, so the
 * subclass hooks all run there. A failed onSetup or onCreate reports Callback.onError.
 */
public abstract class ACaptureDevice {

    public interface Callback {

        void onSetup(ACaptureDevice device);

        void onCreate(ACaptureDevice device);

        /** Capture progress in microseconds since start. */
        void onProgress(ACaptureDevice device, int microsec);

        void onDestroy(ACaptureDevice device);

        void onError(ACaptureDevice device);

        /** Does nothing on each event; subclasses pick the events they handle. */
        class Stub implements Callback {
            @Override
            public void onSetup(ACaptureDevice device) {
            }

            @Override
            public void onCreate(ACaptureDevice device) {
            }

            @Override
            public void onProgress(ACaptureDevice device, int microsec) {
            }

            @Override
            public void onDestroy(ACaptureDevice device) {
            }

            @Override
            public void onError(ACaptureDevice device) {
            }
        }
    }

    private enum State {
        IDLE, CREATED, STARTED
    }

    private static final int WHAT_CREATE = 1;
    private static final int WHAT_START = 2;
    private static final int WHAT_STOP = 3;
    private static final int WHAT_DESTROY = 4;
    private static final int WHAT_RELEASE = 5;
    private static final int WHAT_RECONFIGURE = 6;

    private final HandlerThread _Thread;
    private final Looper _Looper;
    private final Handler _Handler;
    private State _State = State.IDLE;
    private volatile Callback _Callback = new Callback.Stub();

    /**
     * @param looper the looper the device runs on; null gives it its own thread, named id
     */
    public ACaptureDevice(Looper looper, String id) {
        if (looper == null) {
            _Thread = new HandlerThread(id != null ? id : getClass().getSimpleName());
            _Thread.start();
            _Looper = _Thread.getLooper();
        } else {
            _Thread = null;
            _Looper = looper;
        }
        _Handler = new Handler(_Looper, new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                onMessage(msg.what);
                return true;
            }
        });
    }

    public Looper getLooper() {
        return _Looper;
    }

    public void setCallback(Callback callback) {
        _Callback = callback != null ? callback : new Callback.Stub();
    }

    public void create() {
        _Handler.sendEmptyMessage(WHAT_CREATE);
    }

    public void start() {
        _Handler.sendEmptyMessage(WHAT_START);
    }

    public void stop() {
        _Handler.sendEmptyMessage(WHAT_STOP);
    }

    public void destroy() {
        _Handler.sendEmptyMessage(WHAT_DESTROY);
    }

    public void release() {
        _Handler.sendEmptyMessage(WHAT_RELEASE);
    }

    /** The source changed (another camera): an open device is closed and opened again. */
    protected void notifyConfigurationChange() {
        _Handler.sendEmptyMessage(WHAT_RECONFIGURE);
    }

    protected void notifyProgress(int microsec) {
        _Callback.onProgress(this, microsec);
    }

    protected abstract boolean onSetup();

    protected abstract boolean onCreate();

    protected abstract boolean onStart();

    protected abstract void onStop();

    protected abstract void onDestroy();

    private void onMessage(int what) {
        switch (what) {
            case WHAT_CREATE:
                doCreate();
                break;
            case WHAT_START:
                if (_State == State.CREATED && onStart()) {
                    _State = State.STARTED;
                }
                break;
            case WHAT_STOP:
                doStop();
                break;
            case WHAT_DESTROY:
                doDestroy();
                break;
            case WHAT_RECONFIGURE:
                if (_State != State.IDLE) {
                    doDestroy();
                    doCreate();
                }
                break;
            case WHAT_RELEASE:
                doDestroy();
                if (_Thread != null) {
                    _Thread.quit();
                }
                break;
        }
    }

    private void doCreate() {
        if (_State != State.IDLE) {
            return;
        }
        if (!onSetup()) {
            _Callback.onError(this);
            return;
        }
        _Callback.onSetup(this);
        if (!onCreate()) {
            _Callback.onError(this);
            return;
        }
        _State = State.CREATED;
        _Callback.onCreate(this);
    }

    private void doStop() {
        if (_State == State.STARTED) {
            onStop();
            _State = State.CREATED;
        }
    }

    private void doDestroy() {
        doStop();
        if (_State == State.CREATED) {
            onDestroy();
            _State = State.IDLE;
            _Callback.onDestroy(this);
        }
    }
}
