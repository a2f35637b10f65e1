package com.alibaba.doraemon.impl.threadpool;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.alibaba.doraemon.Priority;
import com.alibaba.doraemon.threadpool.ThreadMonitorTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.WeakHashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The pools behind ThreadImpl. Tasks wait in priority order (then start order). A task of a group
 * runs only while fewer than the group's concurrency of its tasks run and the group is not paused;
 * the others wait in the group's own queue. A ThreadMonitorTask that is started is kept as a
 * monitor instead of being run.
 */
public class TaskRunner {

    private static final int POOL_SIZE = Math.max(8, Runtime.getRuntime().availableProcessors() * 2);

    private static TaskRunner sInstance;

    private final AtomicLong mSequence = new AtomicLong();

    private final ThreadPoolExecutor mExecutor;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private final Map<String, Group> mGroups = new HashMap<String, Group>();

    /** Every task started and not yet finished or canceled, by its callable. */
    private final Map<Object, Task> mTasks = new HashMap<Object, Task>();

    private final List<ThreadMonitorTask> mMonitors = new CopyOnWriteArrayList<ThreadMonitorTask>();

    /** Callables whose task was canceled, kept while the caller holds them. */
    private final Map<Object, Boolean> mCanceled = new WeakHashMap<Object, Boolean>();

    public static synchronized TaskRunner getInstance() {
        if (sInstance == null) {
            sInstance = new TaskRunner();
        }
        return sInstance;
    }

    private TaskRunner() {
        final AtomicInteger count = new AtomicInteger();
        mExecutor = new ThreadPoolExecutor(POOL_SIZE, POOL_SIZE, 60, TimeUnit.SECONDS,
                new PriorityBlockingQueue<Runnable>(), new ThreadFactory() {
                    @Override
                    public java.lang.Thread newThread(Runnable r) {
                        java.lang.Thread t = new java.lang.Thread(r, "doraemon-pool-" + count.incrementAndGet());
                        t.setDaemon(true);
                        return t;
                    }
                });
        mExecutor.allowCoreThreadTimeOut(true);
    }

    /**
     * Adapts a Runnable to a Callable that returns the given result.
     */
    public static class RunnableAdapter<T> implements Callable<T> {
        private final Runnable mTask;
        private final T mResult;

        public RunnableAdapter(Runnable task, T result) {
            mTask = task;
            mResult = result;
        }

        @Override
        public T call() {
            mTask.run();
            return mResult;
        }

        @Override
        public String toString() {
            return mTask.toString();
        }
    }

    private static class Group {
        int concurrents = Integer.MAX_VALUE;
        int running = 0;
        boolean paused = false;
        final PriorityQueue<Task> waiting = new PriorityQueue<Task>();
    }

    private class Task implements Runnable, Comparable<Task> {
        final String name;
        final Callable<?> callable;
        final Handler.Callback callback;
        final String group;
        final Priority priority;
        final long seq = mSequence.getAndIncrement();
        volatile boolean canceled = false;
        volatile java.lang.Thread runner;

        Task(String name, Callable<?> callable, Handler.Callback callback, String group, Priority priority) {
            this.name = name;
            this.callable = callable;
            this.callback = callback;
            this.group = group;
            this.priority = priority == null ? Priority.NORMAL : priority;
        }

        @Override
        public int compareTo(Task another) {
            int c = priority.compareTo(another.priority);
            if (c != 0) {
                return c;
            }
            return seq < another.seq ? -1 : (seq == another.seq ? 0 : 1);
        }

        @Override
        public void run() {
            if (canceled) {
                finished(this);
                return;
            }
            runner = java.lang.Thread.currentThread();
            Object result = null;
            for (ThreadMonitorTask m : monitors()) {
                m.onBeforeThreadExecute(callable, group);
            }
            try {
                result = callable.call();
            } catch (Throwable e) {
                e.printStackTrace();
            } finally {
                runner = null;
                java.lang.Thread.interrupted();
                for (ThreadMonitorTask m : monitors()) {
                    m.onAfterThreadExecute(callable, group);
                }
                finished(this);
            }
            if (callback != null && !canceled) {
                final Object obj = result;
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Message msg = Message.obtain();
                        msg.obj = obj;
                        callback.handleMessage(msg);
                    }
                });
            }
        }
    }

    public void runTask(String name, Callable<?> callable, Handler.Callback callback, String groupName, Priority priority) {
        if (callable == null) {
            return;
        }
        if (callable instanceof ThreadMonitorTask) {
            mMonitors.add((ThreadMonitorTask) callable);
            return;
        }
        Task task = new Task(name, callable, callback, groupName, priority);
        for (ThreadMonitorTask m : monitors()) {
            m.onThreadStart(callable, groupName);
        }
        synchronized (this) {
            mTasks.put(callable, task);
            if (groupName == null) {
                mExecutor.execute(task);
                return;
            }
            Group group = group(groupName);
            group.waiting.add(task);
            schedule(group);
        }
    }

    private Group group(String name) {
        Group group = mGroups.get(name);
        if (group == null) {
            group = new Group();
            mGroups.put(name, group);
        }
        return group;
    }

    /** Caller holds the lock. */
    private void schedule(Group group) {
        while (!group.paused && group.running < group.concurrents && !group.waiting.isEmpty()) {
            Task next = group.waiting.poll();
            group.running++;
            mExecutor.execute(next);
        }
    }

    private void finished(Task task) {
        synchronized (this) {
            if (mTasks.get(task.callable) == task) {
                mTasks.remove(task.callable);
            }
            if (task.group != null) {
                Group group = mGroups.get(task.group);
                if (group != null) {
                    group.running--;
                    schedule(group);
                }
            }
        }
    }

    public void cancelTask(Callable<?> callable, boolean mayInterruptIfRunning) {
        if (callable == null) {
            return;
        }
        Task task;
        synchronized (this) {
            task = mTasks.remove(callable);
            if (task == null) {
                return;
            }
            task.canceled = true;
            mCanceled.put(callable, Boolean.TRUE);
            if (task.group != null) {
                Group group = mGroups.get(task.group);
                if (group != null && group.waiting.remove(task)) {
                    // never ran, so it takes no slot of the group
                    cancelled(task);
                    return;
                }
            }
            if (mExecutor.remove(task)) {
                // queued in the pool: it took a slot of its group, give it back
                if (task.group != null) {
                    Group group = mGroups.get(task.group);
                    if (group != null) {
                        group.running--;
                        schedule(group);
                    }
                }
                cancelled(task);
                return;
            }
        }
        java.lang.Thread runner = task.runner;
        if (mayInterruptIfRunning && runner != null) {
            runner.interrupt();
        }
        cancelled(task);
    }

    private void cancelled(Task task) {
        for (ThreadMonitorTask m : monitors()) {
            m.onThreadCanceled(task.callable, task.group);
        }
    }

    /** The monitors not canceled; canceled ones are dropped. */
    private List<ThreadMonitorTask> monitors() {
        for (ThreadMonitorTask m : mMonitors) {
            if (m.isCanceled()) {
                mMonitors.remove(m);
            }
        }
        return mMonitors;
    }

    public synchronized boolean isTaskCancelled(Callable<?> callable) {
        return callable != null && mCanceled.containsKey(callable);
    }

    public void cancelGroup(String groupName, boolean mayInterruptIfRunning) {
        if (groupName == null) {
            return;
        }
        List<Callable<?>> callables = new ArrayList<Callable<?>>();
        synchronized (this) {
            for (Task t : mTasks.values()) {
                if (groupName.equals(t.group)) {
                    callables.add(t.callable);
                }
            }
        }
        for (Callable<?> c : callables) {
            cancelTask(c, mayInterruptIfRunning);
        }
    }

    public synchronized void pauseGroup(String groupName) {
        if (groupName != null) {
            group(groupName).paused = true;
        }
    }

    public synchronized void resumeGroup(String groupName) {
        if (groupName != null) {
            Group group = group(groupName);
            group.paused = false;
            schedule(group);
        }
    }

    public synchronized void setGroupConcurrents(String groupName, int concurrentCount) {
        if (groupName != null && concurrentCount > 0) {
            Group group = group(groupName);
            group.concurrents = concurrentCount;
            schedule(group);
        }
    }

    public synchronized String dumpThreadInfo() {
        StringBuilder sb = new StringBuilder();
        sb.append("pool: active=").append(mExecutor.getActiveCount()).append(" queued=")
                .append(mExecutor.getQueue().size()).append('\n');
        for (Map.Entry<String, Group> e : mGroups.entrySet()) {
            Group g = e.getValue();
            sb.append("group ").append(e.getKey()).append(": running=").append(g.running).append(" waiting=")
                    .append(g.waiting.size()).append(" max=").append(g.concurrents)
                    .append(g.paused ? " paused" : "").append('\n');
        }
        sb.append("monitors: ").append(monitors().size());
        return sb.toString();
    }
}
