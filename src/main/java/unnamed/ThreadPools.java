/*
 * Holds four lazily built executors sized from the CPU count, plus a singleton that keeps task
 * queues sorted by priority and drains them onto the async pool. Callers register queues with
 * addQueue and then call dispatch, which pulls tasks from each live queue in order and hands them
 * to getAsyncPool. The queue list is touched only inside synchronized instance methods, so adding
 * and dispatching never interleave.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreadPools {
    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    /**
     * With 4 processors: core 5, maximum 9, database queue capacity 16.
     */
    private static final int CORE_POOL_SIZE = CPU_COUNT + 1;
    private static final int MAXIMUM_POOL_SIZE = CPU_COUNT * 2 + 1;
    private static final int DB_QUEUE_SIZE = 4 * CPU_COUNT;

    private static ExecutorService bitmapPool;
    private static ExecutorService asyncPool;
    private static ExecutorService dbWritePool;
    private static ExecutorService singlePool;

    public static ExecutorService getBitmapPool() {
        if (null == bitmapPool) {
            // Threads above the core count end after 5 idle seconds.
            bitmapPool = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, 5, TimeUnit.SECONDS,
                    new LifoQueue(),
                    new ThreadFactory() {
                        @Override
                        public Thread newThread(Runnable r) {
                            // Incremented before use, so the first thread is named #1.
                            bitmapIndex++;
                            return new Thread(r, "LIFO ThreadPool For Bitmap #" + bitmapIndex);
                        }
                    }
            );
        }
        return bitmapPool;
    }

    private static int bitmapIndex;

    public static Executor getAsyncPool() {
        if (null == asyncPool) {
            // With an unbounded LinkedBlockingQueue the executor never rejects and never grows
            // past CORE_POOL_SIZE threads, because extra threads are only started when the queue
            // refuses a task.
            asyncPool = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, 5, TimeUnit.SECONDS,
                    new LinkedBlockingQueue<Runnable>(),
                    new ThreadFactory() {
                        private final AtomicInteger threadCount = new AtomicInteger(1);

                        @Override
                        public Thread newThread(Runnable r) {
                            return new Thread(r, "AsyncTask #" + threadCount.getAndIncrement());
                        }
                    }
            );
        }
        return asyncPool;
    }

    public static ExecutorService getDbWritePool() {
        if (null == dbWritePool) {
            // One thread runs database writes one at a time in submission order; once
            // DB_QUEUE_SIZE tasks wait, DiscardOldestPolicy drops the oldest waiting task to admit
            // the new one, e.g. on 4 CPUs the 17th waiting write evicts the first.
            dbWritePool = new ThreadPoolExecutor(1, 1, 5,
                    TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(DB_QUEUE_SIZE),
                    new ThreadFactory() {
                        @Override
                        public Thread newThread(Runnable r) {
                            return new Thread(r, "DBWriteThreadPool");
                        }
                    }, new ThreadPoolExecutor.DiscardOldestPolicy());
        }
        return dbWritePool;
    }

    public static ExecutorService getSinglePool() {
        if (null == singlePool) {
            singlePool = Executors.newSingleThreadExecutor(
                    new ThreadFactory() {
                        @Override
                        public Thread newThread(Runnable r) {
                            return new Thread(r, "getSingleThreadPool");
                        }
                    }
            );
        }
        return singlePool;
    }

    private static ThreadPools instance;

    /** The task queues this pool serves, kept in ascending priority value. */
    private final List<BaseTaskQueue> queues = new ArrayList<BaseTaskQueue>();

    public static synchronized ThreadPools getInstance() {
        if (null == instance) {
            instance = new ThreadPools();
        }
        return instance;
    }

    public synchronized void addQueue(BaseTaskQueue queue) {
        // Null and already present queues (by equals) are ignored; the list is re-sorted after
        // each add so dispatch sees it in priority order.
        if (queue != null && !queues.contains(queue)) {
            queues.add(queue);
            Collections.sort(queues, new PriorityComparator());
        }
    }

    public synchronized boolean containsQueue(BaseTaskQueue queue) {
        return queues.contains(queue);
    }

    /**
     * Takes every task the queues hand out, the queue with the smallest priority value first, and
     * runs them on the async pool. A stopped queue is dropped from the pool.
     */
    public synchronized void dispatch() {
        for (int i = 0; i < queues.size(); i++) {
            BaseTaskQueue queue = queues.get(i);
            if (queue.isStopped()) {
                // Decrementing i after removal keeps the next queue, now shifted into this slot,
                // from being skipped.
                queues.remove(i--);
                continue;
            }
            PriorityTask task;
            // The loop ends only when nextTask returns null, so it relies on dequeue taking each
            // returned task out of the queue; tasks then run concurrently, so priority orders
            // submission, not completion.
            while ((task = queue.nextTask()) != null) {
                queue.dequeue(task);
                getAsyncPool().execute(task);
            }
        }
    }
}
