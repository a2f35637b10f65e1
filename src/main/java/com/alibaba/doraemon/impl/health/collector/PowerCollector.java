/*
 * Records which code makes use of threads, events and system resources, sending each record as
 * category-2 data to LocalModeImpl. Three hooks feed it. A ThreadMonitorTask on the THREAD
 * artifact reports the class name of each callable after it runs. An EventMonitorTask on
 * EVENTBUTLER reports a receiver name or handler class after each event. A SystemResListener on
 * MONITOR reports each system-resource call as JSON. startRecord attaches all three hooks once,
 * and stopRecord detaches them without checking mIsStart.
 */
package com.alibaba.doraemon.impl.health.collector;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;

import com.alibaba.doraemon.Doraemon;
import com.alibaba.doraemon.eventbus.EventButler;
import com.alibaba.doraemon.impl.eventbus.EventMonitorTask;
import com.alibaba.doraemon.impl.health.LocalModeImpl;
import com.alibaba.doraemon.monitor.Monitor;
import com.alibaba.doraemon.monitor.SystemResListener;
import com.alibaba.doraemon.threadpool.ThreadMonitorTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PowerCollector {

    public static final int TYPE_THREAD_USED_INFO   = 538247959;
    public static final int TYPE_DEVICE_USED_INFO   = 538248049;
    private boolean mIsStart;
    private Context mContext;
    private ThreadMonitorTask mThreadListener = null;

    private EventMonitorTask mEventListener   = new EventMonitorTask() {
        @Override
        public void onEventStart(Object o) { }

        @Override
        public void onBeforeEventExecute(Object event) { }

        // For an Intent, the name comes from its "com.alibaba.doraemon.RECEIVER" extra. For a
        // Message, it is the class name of the target Handler. For any other event type the name
        // stays null.
        @Override
        public void onAfterEventExecute(Object event) {
            String eventName = null;
            if ( event instanceof Intent ) {
                 eventName = ((Intent)event).getStringExtra("com.alibaba.doraemon.RECEIVER");
            } else if ( event instanceof Message ) {
                eventName = ((Message)event).getTarget().getClass().getName();
            }

            // A null or empty name produces no report. This covers Intents that lack the extra.
            if (!TextUtils.isEmpty(eventName)) {
                LocalModeImpl.getInstance(mContext).notifyData(2, TYPE_THREAD_USED_INFO, eventName);
            }

        }

        @Override
        public void onEventClear(Object o) { }
    };

    private SystemResListener mResListener    = new SystemResListener() {
        @Override
        public void onSystemResCalled(int type, String methodName, StackTraceElement stack, Object... params) {
            JSONObject jsonObject = new JSONObject();

            try {
                jsonObject.put("type", type);
                jsonObject.put("method", methodName);
                // The call site is stored as the text of its StackTraceElement, typically the
                // class, method, file and line.
                jsonObject.put("stackTrace", stack.toString());
                // The "params" key is added only when there is at least one parameter. Each
                // parameter is stored as its toString() text, a null one as "null".
                if ( params != null && params.length > 0 ) {
                    JSONArray paramsArray = new JSONArray();
                    for ( Object param : params ) {
                        paramsArray.put(String.valueOf(param));
                    }
                    jsonObject.put("params", paramsArray);
                }

                LocalModeImpl.getInstance(mContext).notifyData(2, TYPE_DEVICE_USED_INFO, jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    public PowerCollector(Context context) {
        mContext = context;
    }

    public synchronized void startRecord() {
        if (!mIsStart) {

            // A fresh listener is built on every start. stopRecord cancels whichever listener is
            // current.
            mThreadListener = new ThreadMonitorTask() {
                @Override
                public void onThreadStart(Object callable, String taskBelongToGroup) { }

                @Override
                public void onBeforeThreadExecute(Object callable, String taskBelongToGroup) { }

                @Override
                public void onAfterThreadExecute(Object callable, String taskBelongToGroup) {
                    // Thread tasks and events report under the same TYPE_THREAD_USED_INFO code,
                    // each as a bare class or receiver name.
                    String className = callable.getClass().getName();
                    LocalModeImpl.getInstance(mContext).notifyData(2, TYPE_THREAD_USED_INFO, className);
                }

                @Override
                public void onThreadCanceled(Object callable, String taskBelongToGroup) {

                }
            };

            com.alibaba.doraemon.threadpool.Thread thread = (com.alibaba.doraemon.threadpool.Thread) Doraemon.getArtifact("THREAD");
            thread.start(mThreadListener, null);

            EventButler eventButler = (EventButler) Doraemon.getArtifact("EVENTBUTLER");
            eventButler.registerEventMonitor(mEventListener);

            Monitor monitor = (Monitor) Doraemon.getArtifact("MONITOR");
            // The same mask, 255, is passed to removeSystemResListener in stopRecord.
            monitor.addSystemResListener(255, mResListener);

            mIsStart = true;
        }
    }

    public synchronized void stopRecord() {
        EventButler eventButler = (EventButler) Doraemon.getArtifact("EVENTBUTLER");
        eventButler.unregisterEventMonitor(mEventListener);

        // Without this check, a stop that comes before any start would call cancel on null.
        if ( mThreadListener != null ) {
            mThreadListener.cancel();
        }

        Monitor monitor = (Monitor) Doraemon.getArtifact("MONITOR");
        monitor.removeSystemResListener(255, mResListener);

        mIsStart = false;
    }

}
