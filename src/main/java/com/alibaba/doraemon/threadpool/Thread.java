package com.alibaba.doraemon.threadpool;

import android.os.Handler;

import com.alibaba.doraemon.Priority;

import java.util.concurrent.Callable;

/**
 * One task on Doraemon's thread pools (artifact "THREAD", a new one for each lookup). Group,
 * priority and group concurrency are set before start. A Handler.Callback receives the result of
 * a Callable on the main thread, in Message.obj.
 */
public interface Thread {

    public void start(Runnable runnable);

    public void start(String name, Runnable runnable);

    public void start(Callable<?> callable, Handler.Callback callback);

    public void start(String name, Callable<?> callable, Handler.Callback callback);

    public void start(ProgressCallable<?> callable);

    public void cancel(boolean mayInterruptIfRunning);

    public void setPriority(Priority priority);

    public void addThread2Group(String name);

    public void removeThreadFromGroup(String name);

    public void cancelGroupThread(boolean mayInterruptIfRunning);

    public void pauseGroupThread();

    public void resumeGroupThread();

    public void setGroupConcurrents(int concurrentCount);

    public String dumpThreadStatus();

    public boolean isCancelled();

    public String getGroupName();

    public Priority getPriority();
}
