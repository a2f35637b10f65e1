/*
 * Times a parent event and its named sub-events, fixing the total duration only once endEvent has
 * been called and every started sub-event has ended, in whichever order those happen.
 * mUnFinishedCount counts open sub-events, and restarting a finished sub-event reopens it. The
 * start, end and count methods are synchronized on the instance. In debug or gray mode the
 * completed event and each sub-event's start and duration are logged.
 */
package com.alibaba.doraemon.impl.statistics.aggregate;

import com.alibaba.doraemon.Doraemon;
import com.alibaba.doraemon.DoraemonLog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class DurationEvent extends Event {
    private static final String TAG = "DurationEvent";

    /**
     * Formats start times for the log down to milliseconds.
     */
    private SimpleDateFormat mStartSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

    public static class SubEvent {
        public String  name       = null;
        public long    start      = 0;
        public long    value      = 0;
        public boolean isFinished = false;
    }

    public HashMap<String, SubEvent> mSubEvents     = new HashMap<String, SubEvent>();
    /**
     * Open sub-events. Once endEvent has run, the total is computed when this count reaches zero.
     */
    public int                       mUnFinishedCount = 0;
    public boolean                   mIsFinished     = false;
    public long                      mValue          = 0;

    public DurationEvent(String module, String event) {
        super(module, event);
    }

    public DurationEvent(String event) {
        super("DD", event);
    }

    public synchronized void startSubEvent(String event) {
        SubEvent subEvent = mSubEvents.get(event);
        if (subEvent == null) {
            subEvent = new SubEvent();
            subEvent.name = event;
            mSubEvents.put(event, subEvent);
            mUnFinishedCount++;
        } else {
            // Restarting a sub-event that is still running only resets its start time. For
            // example, start "a", start "a", end "a" takes the count from 1 to 1 to 0.
            if (subEvent.isFinished == true) {
                mUnFinishedCount++;
                subEvent.isFinished = false;
            }
        }
        subEvent.start = System.currentTimeMillis();
        subEvent.value = 0;
    }

    public synchronized void endSubEvent(String event) {
        SubEvent subEvent = mSubEvents.get(event);
        // Ending an unknown or already ended sub-event is ignored, so the count drops only for
        // sub-events that are open.
        if (subEvent != null && subEvent.isFinished == false) {
            subEvent.value = System.currentTimeMillis() - subEvent.start;
            subEvent.isFinished = true;
            mUnFinishedCount--;
            // If endEvent already ran, this last end completes the parent, timed from the
            // inherited mStart.
            if (mIsFinished && mUnFinishedCount == 0) {
                mValue = System.currentTimeMillis() - mStart;
                int runningMode = Doraemon.getRunningMode();
                if (runningMode == Doraemon.MODE_DEBUG || runningMode == Doraemon.MODE_GRAY) {
                    printLog();
                }
            }
        }
    }

    public synchronized void endEvent() {
        mIsFinished = true;
        // While sub-events are open, completion is deferred to the endSubEvent call that closes
        // the last one.
        if (mUnFinishedCount == 0) {
            mValue = System.currentTimeMillis() - mStart;
            int runningMode = Doraemon.getRunningMode();
            if (runningMode == Doraemon.MODE_DEBUG || runningMode == Doraemon.MODE_GRAY) {
                printLog();
            }
        }
    }

    public void printLog() {
        DoraemonLog.d(TAG, "DurationEvent Start  ======>" + "  module_name: " + mModuleName
                + " event_name: " + mEventName + " start:" + mStartSdf.format(new Date(mStart)) + " duration:"
                + mValue + "\n");
        for (SubEvent subEvent : mSubEvents.values()) {
            DoraemonLog.d(TAG, "subevent: " + subEvent.name + " start:"
                    + mStartSdf.format(new Date(subEvent.start)) + " duration:" + subEvent.value + "\n");
        }
        DoraemonLog.d(TAG, "DurationEvent end  ======>");
    }
}
