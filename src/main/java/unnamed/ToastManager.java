/*
 * Coordinates timed notices through a singleton that tracks one current and one next callback,
 * each held weakly in a CallbackRecord with a duration. Timeouts are main-looper Handler messages
 * keyed by their record, so one record's pending timeout can be cancelled or rescheduled. When a
 * timeout fires, the callback gets onDismiss(2) if its record is still current or next. The public
 * calls that read or change the two slots hold one lock.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

public class ToastManager {

    public interface ToastCallback {
        public void onTimeout();

        public void onDismiss(int reason);
    }

    private static ToastManager instance;
    private final Object lock = new Object();
    /**
     * Messages with what 0 carry the CallbackRecord as obj; other codes are left unhandled.
     */
    private final Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            boolean handled = false;
            switch (message.what) {
                case 0:
                    handleTimeout((CallbackRecord) message.obj);
                    handled = true;
                    break;
                default:
                    break;
            }
            return handled;
        }

    });
    private CallbackRecord currentRecord;
    private CallbackRecord nextRecord;

    public static ToastManager getInstance() {
        if (instance == null) {
            instance = new ToastManager();
        }
        return instance;
    }

    private ToastManager() {
    }

    public void dispatchEvent(ToastCallback callback, int event) {
        synchronized (lock) {
            if (isCurrent(callback)) {
                // Only the record that matches the caller is notified; an unknown callback is
                // ignored.
                notifyRecord(currentRecord, event);
            } else if (isNext(callback)) {
                notifyRecord(nextRecord, event);
            }
        }
    }

    public void dismiss(ToastCallback callback) {
        synchronized (lock) {
            // Clearing the current slot lets showNext promote the next record and call its
            // onTimeout.
            if (isCurrent(callback)) {
                currentRecord = null;
                if (nextRecord != null) {
                    showNext();
                }
            }
        }
    }

    public void resume(ToastCallback callback) {
        synchronized (lock) {
            if (isCurrent(callback)) {
                scheduleTimeout(currentRecord);
            }
        }
    }

    public void pause(ToastCallback callback) {
        synchronized (lock) {
            if (isCurrent(callback)) {
                // The record doubles as the message token, so this removes only that record's
                // pending timeout.
                handler.removeCallbacksAndMessages(currentRecord);
            }
        }
    }

    public void restartTimeout(ToastCallback callback) {
        synchronized (lock) {
            if (isCurrent(callback)) {
                scheduleTimeout(currentRecord);
            }
        }
    }

    public boolean isShowing(ToastCallback callback) {
        synchronized (lock) {
            return isCurrent(callback) || isNext(callback);
        }
    }

    private void showNext() {
        if (nextRecord != null) {
            currentRecord = nextRecord;
            nextRecord = null;
            // If the promoted callback has been garbage-collected, the current slot is cleared
            // rather than keeping a dead record.
            ToastCallback callback = currentRecord.callbackRef.get();
            if (callback != null) {
                callback.onTimeout();
            } else {
                currentRecord = null;
            }
        }
    }

    private boolean notifyRecord(CallbackRecord record, int event) {
        boolean didNotify = false;
        ToastCallback callback = record.callbackRef.get();
        if (callback != null) {
            callback.onDismiss(event);
            didNotify = true;
        }
        return didNotify;
    }

    private boolean isCurrent(ToastCallback callback) {
        return currentRecord != null && currentRecord.matchesCallback(callback);
    }

    private boolean isNext(ToastCallback callback) {
        return nextRecord != null && nextRecord.matchesCallback(callback);
    }

    private void scheduleTimeout(CallbackRecord r) {
        // A duration of -2 means no timeout. A positive duration is the delay in ms, -1 gives 1500
        // ms, and 0 or any other negative gives 2750 ms; for example, 4000 fires 4000 ms later.
        if (r.duration != -2) {
            int delay = 2750;
            if (r.duration > 0) {
                delay = r.duration;
            } else if (r.duration == -1) {
                delay = 1500;
            }
            // Removing first keeps at most one timeout message per record.
            handler.removeCallbacksAndMessages(r);
            handler.sendMessageDelayed(Message.obtain(handler, 0, r), delay);
        }
    }

    private void handleTimeout(CallbackRecord r) {
        synchronized (lock) {
            // A timeout for a record that has since been dismissed or replaced is ignored.
            if (currentRecord == r || nextRecord == r) {
                notifyRecord(r, 2);
            }
        }
    }

    static class CallbackRecord {
        private int duration;
        private WeakReference<ToastCallback> callbackRef;

        boolean matchesCallback(ToastCallback callback) {
            // Compares identity with the live referent, so a null callback or a collected referent
            // never matches.
            return callback != null && callbackRef.get() == callback;
        }
    }
}
