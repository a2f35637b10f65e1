package com.alibaba.doraemon.threadpool;

import java.util.concurrent.Callable;

/**
 * Watches every task of the thread pools. Started like any Callable on a Thread, it is not run but
 * kept as a monitor, told when each task is started, about to run, has run or was canceled,
 * until cancel() is called.
 */
public abstract class ThreadMonitorTask implements Callable<Object> {

    private volatile boolean mCanceled = false;

    public abstract void onThreadStart(Object callable, String taskBelongToGroup);

    public abstract void onBeforeThreadExecute(Object callable, String taskBelongToGroup);

    public abstract void onAfterThreadExecute(Object callable, String taskBelongToGroup);

    public abstract void onThreadCanceled(Object callable, String taskBelongToGroup);

    public void cancel() {
        mCanceled = true;
    }

    public boolean isCanceled() {
        return mCanceled;
    }

    @Override
    public Object call() throws Exception {
        return null;
    }
}
