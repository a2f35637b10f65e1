package unnamed;

/**
 * PriorityTask
 *
 *
 */

public class PriorityTask implements Prioritized, Runnable {

    private int priority;

    private Runnable executor;

    private BaseTaskQueue owner;

    public PriorityTask(int priority, Runnable executor, BaseTaskQueue owner) {
        this.priority = priority;
        this.executor = executor;
        this.owner = owner;
    }

    /**
     * The owner is told before and after the executor runs. onTaskEnd is reached only if the
     * executor returns normally.
     */
    @Override
    public void run() {
        if (owner != null) {
            owner.onTaskBegin(this);
        }

        if (executor != null) {
            executor.run();
        }

        if (owner != null) {
            owner.onTaskEnd(this);
        }
    }

    @Override
    public int getPriority() {
        return priority;
    }
}
