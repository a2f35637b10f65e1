package unnamed;

/**
 * Runs one task on a thread of its own, started by start(), at the given thread priority
 * (Thread.MIN_PRIORITY 1 to Thread.MAX_PRIORITY 10).
 */
public class TaskRunner extends Thread {

    public TaskRunner(Runnable task, int priority) {
        super(task, "TaskRunner");
        setPriority(priority);
    }
}
