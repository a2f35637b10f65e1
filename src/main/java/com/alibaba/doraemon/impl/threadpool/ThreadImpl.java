/*
 * Wraps one task submission to the shared TaskRunner singleton. Callers set priority and group
 * first, then call one start variant, which stores the task in mCallable and submits it. The
 * mStarted flag turns every later start call into a no-op and freezes the group name, so group
 * settings must be made before starting. Runnables are wrapped in TaskRunner.RunnableAdapter so
 * every variant submits a Callable, and cancel and isCancelled later find the task by that same
 * Callable. Group operations act on whatever group name this instance holds, passing null through
 * when none is set.
 */
package com.alibaba.doraemon.impl.threadpool;

import android.os.Handler;

import com.alibaba.doraemon.Priority;
import com.alibaba.doraemon.threadpool.ProgressCallable;

import java.util.concurrent.Callable;

public class ThreadImpl implements com.alibaba.doraemon.threadpool.Thread {

    private static final String TRACE = "Trace";

    /**
     * The task as handed to TaskRunner. It stays null until a start call and is the key that
     * cancel and isCancelled pass on.
     */
    private Callable<?> mCallable;
    /**
     * Set after the first submission. It guards every start variant and both group setters.
     */
    private boolean mStarted = false;

    private Priority mPriority = Priority.NORMAL;
    private String mGroupName = null;

    protected ThreadImpl() {
    }

    @Override
    public void start(Runnable runnable) {
        if (!mStarted) {
            // Wraps the Runnable as a Callable, with null as the adapter's second argument, so it
            // takes the same runTask path as the Callable variants. No callback is passed.
            mCallable = new TaskRunner.RunnableAdapter<Object>(runnable, null);

            // The task name comes from getName, which uses a "Trace"-prefixed toString when it has
            // the expected shape and the class name otherwise.
            TaskRunner.getInstance().runTask(getName(runnable), mCallable, null, mGroupName, mPriority);
            mStarted = true;
        }
    }

    @Override
    public void start(String name, Runnable runnable) {
        if (!mStarted) {
            mCallable = new TaskRunner.RunnableAdapter<Object>(runnable, null);
            TaskRunner.getInstance().runTask(name, mCallable, null, mGroupName, mPriority);
            mStarted = true;
        }
    }

    @Override
    public void start(Callable<?> callable, Handler.Callback callback) {
        if (!mStarted) {
            mCallable = callable;
            TaskRunner.getInstance().runTask(getName(callable), mCallable, callback, mGroupName, mPriority);
            mStarted = true;
        }
    }

    @Override
    public void start(String name, Callable<?> callable, Handler.Callback callback) {
        if (!mStarted) {
            mCallable = callable;
            TaskRunner.getInstance().runTask(name, mCallable, callback, mGroupName, mPriority);
            mStarted = true;
        }
    }

    @Override
    public void start(ProgressCallable<?> callable) {
        if (!mStarted) {
            mCallable = callable;

            // The ProgressCallable is passed both as the task and as the callback argument. Its
            // name is always its class name, not derived through getName.
            TaskRunner.getInstance().runTask(callable.getClass().getName(), mCallable, callable, mGroupName, mPriority);

            mStarted = true;
        }
    }

    @Override
    public void cancel(boolean mayInterruptIfRunning) {
        // Before any start, mCallable is null and that null is what TaskRunner receives.
        TaskRunner.getInstance().cancelTask(mCallable, mayInterruptIfRunning);
    }

    @Override
    public void setPriority(Priority priority) {
        // Unlike the group setters, this is accepted after start, but the value already passed to
        // runTask is not sent again.
        mPriority = priority;
    }

    @Override
    public void addThread2Group(String name) {
        // Ignored once started, since the group was already handed to runTask.
        if (!mStarted) {
            mGroupName = name;
        }
    }

    @Override
    public void removeThreadFromGroup(String name) {
        // The name argument is not compared, so any call before start clears the group.
        if (!mStarted) {
            mGroupName = null;
        }
    }

    @Override
    public void cancelGroupThread(boolean mayInterruptIfRunning) {
        // Acts on every task in the group named by mGroupName, not only this one.
        TaskRunner.getInstance().cancelGroup(mGroupName, mayInterruptIfRunning);
    }

    @Override
    public void pauseGroupThread() {
        TaskRunner.getInstance().pauseGroup(mGroupName);
    }

    @Override
    public void resumeGroupThread() {
        TaskRunner.getInstance().resumeGroup(mGroupName);
    }

    @Override
    public void setGroupConcurrents(int concurrentCount) {
        TaskRunner.getInstance().setGroupConcurrents(mGroupName, concurrentCount);
    }

    @Override
    public String dumpThreadStatus() {
        return TaskRunner.getInstance().dumpThreadInfo();
    }

    @Override
    public boolean isCancelled() {
        return TaskRunner.getInstance().isTaskCancelled(mCallable);
    }

    @Override
    public String getGroupName() {
        return mGroupName;
    }

    @Override
    public Priority getPriority() {
        return mPriority;
    }

    /**
     * Derives a task name from toString. A string starting with "Trace" that splits on ':' into
     * exactly two parts yields the second part, so "Trace:upload" gives "upload". "Trace:a:b", or
     * any string without the prefix, falls back to the runtime class name.
     */
    private String getName(Runnable r) {
        String name = r.toString();

        if (name != null && name.startsWith(TRACE)) {
            String[] params = name.split(":");

            if (params != null && params.length == 2) {
                name = params[1];
            } else {
                name = r.getClass().getName();
            }
        } else {
            name = r.getClass().getName();
        }

        return name;
    }

    /**
     * Same naming rule as the Runnable overload, applied to a Callable.
     */
    private String getName(Callable<?> c) {
        String name = c.toString();

        if (name != null && name.startsWith(TRACE)) {
            String[] params = name.split(":");

            if (params != null && params.length == 2) {
                name = params[1];
            } else {
                name = c.getClass().getName();
            }
        } else {
            name = c.getClass().getName();
        }

        return name;
    }
}
