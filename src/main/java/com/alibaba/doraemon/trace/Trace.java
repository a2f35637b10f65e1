package com.alibaba.doraemon.trace;

import android.os.Message;

import java.io.OutputStream;
import java.util.Date;
import java.util.concurrent.Callable;

/**
 * Artifact "TRACE": one trace session, logged by category to files. The trace id follows the work
 * across threads, messages and wrapped tasks.
 */
public interface Trace {

    public void startTrace(String name, String category, String... msgs);

    public void endTrace();

    public void info(String... msgs);

    public void bridge(String nodeA, String nodeB);

    public void bridgeFrom(String nodeA);

    public void bridgeTo(String nodeB);

    public void error(String... msgs);

    public Runnable wrapRunnable(Runnable runnable);

    public Callable<?> wrapCallable(Callable<?> callable);

    public Message obtainMessage(Runnable callback);

    public void fill2OutputStream(OutputStream os, String category, int level, Date createdTimeStart,
                                  Date createdTimeEnd);
}
