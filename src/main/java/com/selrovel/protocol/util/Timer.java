/*
 * Runs delayed, periodic and immediate tasks on one shared pool of two daemon threads. The pool is
 * created when the class loads and is never shut down, and every static method hands its work
 * straight to it.
 */
package com.selrovel.protocol.util;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public class Timer {
    private static final ScheduledExecutorService SERVICE
            = Executors.newScheduledThreadPool(2, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            // Both threads get the same name, and daemon status lets the JVM exit while tasks are
            // still pending.
            Thread t = new Thread(runnable ,"lwp-timer");
            t.setDaemon(true);
            return t;
        }
    });

    public static ScheduledFuture<?> schedule(
            Runnable runnable,
            long delay,
            TimeUnit timeUnit) {
        return SERVICE.schedule(runnable, delay, timeUnit);
    }

    public static ScheduledFuture<?> schedule(
            Runnable runnable,
            long initialDelay,
            long period,
            TimeUnit timeUnit) {
        // Fixed-rate: start times are spaced by period from the first run, and by the executor's
        // contract a run that throws cancels all later runs.
        return SERVICE.scheduleAtFixedRate(runnable, initialDelay, period, timeUnit);
    }

    public static void submit(Runnable task) {
        SERVICE.submit(task);
    }
}
