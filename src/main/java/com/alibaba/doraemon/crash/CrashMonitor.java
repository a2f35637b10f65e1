package com.alibaba.doraemon.crash;

/**
 * Artifact "CRASHMONITOR": hands each uncaught exception to the registered handlers.
 */
public interface CrashMonitor {

    public void registerCrashHandler(CrashHandler handler);

    public void unregisterCrashHandler(CrashHandler handler);
}
