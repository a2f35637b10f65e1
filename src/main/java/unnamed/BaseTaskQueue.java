package unnamed;

/**
 * Base queue whose defaults make it inert: no next task, nothing pending, and reported as stopped,
 * so subclasses override what they support.
 */
public abstract class BaseTaskQueue {

	/**
	 * Returns the priority for this task queue.
	 */
	public abstract int getPriority();

	/**
	 * Returns the task that the worker should run next, or null if there is no
	 * task ready for execution.
	 */
	protected PriorityTask nextTask() {
		return null;
	}

	/**
	 * This method gets called to take the task out of this queue for
	 * execution.
	 */
	protected void dequeue(PriorityTask task) {
		// Do nothing.
	}

	/**
	 * This method gets called when the task of this queue finishes execution.
	 */
	protected void onTaskEnd(PriorityTask task) {
		// Do nothing.
	}

	/**
	 * Returns true if the queue has more pending tasks.
	 */
	protected boolean hasPendingTasks() {
		return false;
	}

	/**
	 * This method gets called when the task of this queue start execution.
	 */
	protected void onTaskBegin(PriorityTask task) {
		// Do nothing.
	}

	/**
	 * Returns true if the queue is stopped.
	 */
	protected boolean isStopped() {
		return true;
	}
}
