package com.alibaba.doraemon.impl.crash;

import com.alibaba.doraemon.DoraemonLog;
import com.alibaba.doraemon.crash.CrashHandler;
import com.alibaba.doraemon.crash.CrashMonitor;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Takes the place of the default uncaught exception handler: the registered handlers hear the
 * crash first, then the handler that was there before deals with it.
 */
public class CrashMonitorImpl implements CrashMonitor, Thread.UncaughtExceptionHandler {

    private static final String TAG = "CrashMonitorImpl";

    private final List<CrashHandler> mHandlers = new CopyOnWriteArrayList<CrashHandler>();

    private final Thread.UncaughtExceptionHandler mPrevious;

    public CrashMonitorImpl() {
        mPrevious = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void registerCrashHandler(CrashHandler handler) {
        if (handler != null && !mHandlers.contains(handler)) {
            mHandlers.add(handler);
        }
    }

    @Override
    public void unregisterCrashHandler(CrashHandler handler) {
        mHandlers.remove(handler);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        for (CrashHandler handler : mHandlers) {
            try {
                handler.onCaughtCrash(thread, throwable);
            } catch (Throwable t) {
                DoraemonLog.e(TAG, "crash handler failed", t);
            }
        }
        if (mPrevious != null) {
            mPrevious.uncaughtException(thread, throwable);
        }
    }
}
