/*
 * Runs two single-thread Workers on a two-thread pool, one for input and one for output, and
 * routes each submitted command to one of them by its toString() name. Any other name is rejected,
 * so only LoopMessageIO's named IOTasks are accepted.
 */
package com.selrovel.protocol.transport;

import com.selrovel.protocol.util.Worker;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

public class IOExecutor implements Executor {
    private final ExecutorService service = Executors.newFixedThreadPool(2);
    private final Worker input = new Worker("lwp-input-loop", 1);
    private final Worker output = new Worker("lwp-output-loop", 1);

    /**
     * The pool has exactly two threads, and both are taken by the Worker loops started here.
     */
    public IOExecutor() {
        service.execute(input);
        service.execute(output);
    }

    @Override
    public void execute(Runnable command) {
        // commands are routed by the name their toString() returns
        String name = command.toString();
        // These names match the names LoopMessageIO gives its IOTasks, so each task always lands
        // on the same single-threaded Worker.
        if (name.equals("input")) {
            input.execute(command);
        } else if (name.equals("output")) {
            output.execute(command);
        } else {
            throw new RejectedExecutionException("Only allow message io command, but you offer " + command);
        }
    }

    /**
     * The Workers are stopped first, and then shutdownNow interrupts the pool threads that are
     * still running them.
     */
    public void shutdown() {
        input.stop();
        output.stop();
        service.shutdownNow();
    }
}
