package com.alibaba.doraemon.crash;

/**
 * Told of a crash before the app dies of it.
 */
public interface CrashHandler {

    public void onCaughtCrash(Thread thread, Throwable throwable);
}
