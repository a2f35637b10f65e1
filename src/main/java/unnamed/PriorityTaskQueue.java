/*
 * Priority-ordered task queue that feeds a ThreadPools instance. submit queues a task and asks the
 * pool to dispatch. activeCount rises in dequeue and falls in onTaskEnd, and nextTask offers the
 * head only while that count is below maxConcurrent and busy is false.
 */
package unnamed;

import java.util.concurrent.PriorityBlockingQueue;

/**
 * 带优先级的任务队列
 */
public class PriorityTaskQueue extends BaseTaskQueue implements Prioritized {

	/** 任务队列是否停止 */
	private boolean stopped = false;
	/** 为true时不再取出任务 */
	private boolean busy = false;
	/** 最大同时执行任务数 */
	private int maxConcurrent = 1;
	/** 当前执行的任务数 */
	private int activeCount = 0;
	/** 为true时不再接受新任务 */
	private boolean shutdown = false;

	/** 任务队列优先级 */
	private int priority = 0;
	/** 任务队列 */
	private PriorityBlockingQueue<PriorityTask> queue;
	/** 线程池 */
	private ThreadPools pool;


	public PriorityTaskQueue(int priority) {
		this(priority, ThreadPools.getInstance());
	}

	public PriorityTaskQueue(int priority, ThreadPools pool) {
		this.priority = priority;
		// The comparator puts the lowest priority value at the head, and 200 is only the starting
		// capacity.
		this.queue = new PriorityBlockingQueue<PriorityTask>(200, new PriorityComparator());

		this.pool = pool;
		pool.addQueue(this);
	}

	/**
	 * 往队列里添加一个对象，并执行
	 */
	public void submit(Runnable r, int priority) {
		Logger4.debug("threadpage", "add runable object");
		// A null runnable or a shut-down queue drops the request without any signal.
		if (r == null || shutdown)
			return;

		synchronized (this) {
			PriorityTask task = new PriorityTask(priority, r, this);
			if (queue != null && task != null) {
				queue.add(task);
				Logger4.debug("threadpage", "add runable object success");
			}
		}

		// If the pool no longer holds this queue, it re-registers with the shared pool before
		// dispatching.
		if (!pool.containsQueue(this)) {
			pool = ThreadPools.getInstance();
			pool.addQueue(this);
		}
		pool.dispatch();
	}


	public void setMaxConcurrent(int maxConcurrent) {
		this.maxConcurrent = maxConcurrent;
	}

	@Override
	public int getPriority() {
		return priority;
	}

	@Override
	protected synchronized PriorityTask nextTask() {
		// 判断队列中是否还有待执行的任务
		if (queue == null || queue.size() < 1)
			return null;
		// busy为true时不取任务
		// activeCount判断当前执行队列中是否还有空位
		return busy || activeCount >= maxConcurrent ? null : queue.peek();
	}

	@Override
	protected void onTaskBegin(PriorityTask task) {
		Logger4.debug("threadpage", "ThreadPage_taskBegin " + activeCount);
	}

	@Override
	protected void onTaskEnd(PriorityTask task) {
		synchronized (this) {
			activeCount--;
		}
		// Dispatches again so the freed slot picks up any waiting task.
		if (queue.size() > 0)
			pool.dispatch();
		Logger4.debug("threadpage", "ThreadPage_taskFinsh " + activeCount);
	}

	@Override
	protected boolean isStopped() {
		return stopped;
	}

	@Override
	protected boolean hasPendingTasks() {
		return queue.size() > 0;
	}

	@Override
	protected void dequeue(PriorityTask task) {
		Logger4.debug("threadpage", "removeTask" + queue.size());
		synchronized (this) {
			activeCount++;// 取出的任务计入当前执行数
		}
		queue.remove(task);
	}

}
