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
     * The owner is told before and after the executor runs. onTaskEnd is reached even if the
     * executor throws.
     */
    @Override
    public void run() {
        if (owner != null) {
            owner.onTaskBegin(this);
        }

        try {
            if (executor != null) {
                executor.run();
            }
        } finally {
            if (owner != null) {
                owner.onTaskEnd(this);
            }
        }
    }

    @Override
    public int getPriority() {
        return priority;
    }
}
