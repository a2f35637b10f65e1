/*
 * Runs immediate and delayed background tasks on one shared single-thread scheduled executor. Its
 * thread is a daemon, so it does not keep the JVM alive. When the executor rejects a task, the
 * error is logged and init recreates the executor if it was shut down; the rejected task itself is
 * not resubmitted.
 */
package com.selrovel.protocol.android;

import com.selrovel.protocol.statistics.StatisticsSender;

import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public class AsyncTasks {

    /**
     * Volatile, so callers see an executor replaced by init without taking a lock.
     */
    static volatile ScheduledExecutorService service;

    static {
        init();
    }

    private synchronized static void init() {
        // Synchronized and conditional, so concurrent recoveries create at most one new executor
        // and a live one is kept.
        if (service == null || service.isShutdown()) {
            service = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, "lwp-connect-thread");
                    t.setDaemon(true);
                    return t;
                }
            });
        }
    }

    public static void execute(Runnable r) {
        try {
            service.submit(r);
        } catch (RejectedExecutionException t) {
            StatisticsSender.logError("LWP_A_T", t.getMessage());
            // Only later submissions benefit from the fresh executor; r itself is dropped.
            init();
        } catch (Exception e) {
            StatisticsSender.logError("LWP_A_T", e.getMessage());
        }
    }

    public static void schedule(Runnable runnable, long delayMillis, TimeUnit unit) {
        try {
            // delayMillis is read in the given unit; postDelay passes MILLISECONDS.
            service.schedule(runnable, delayMillis, unit);
        } catch (RejectedExecutionException t) {
            StatisticsSender.logError("LWP_A_T", t.getMessage());
            init();
        } catch (Exception e) {
            StatisticsSender.logError("LWP_A_T", e.getMessage());
        }
    }

    public static void postDelay(Runnable run, long millis) {
        schedule(run, millis, TimeUnit.MILLISECONDS);
    }
}
