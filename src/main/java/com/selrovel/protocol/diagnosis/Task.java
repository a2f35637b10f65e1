/*
 * Runs a unit of diagnostic work on a worker thread and bounds it by a per-task time limit. Every
 * instance registers itself with Diagnosis as it is constructed, and subclasses supply the limit
 * and the body.
 */
package com.selrovel.protocol.diagnosis;

import java.io.PrintWriter;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public abstract class Task {

    protected Task() {
        Diagnosis.addTask(this);
    }

    abstract int maxMillis();

    abstract void execute(DiagnosisWriter out);

    /**
     * Failures, interrupts and timeouts are all caught and their stack traces printed to out
     * through a PrintWriter; the finally block interrupts the worker if it is still running past
     * maxMillis.
     */
    public void run(final DiagnosisWriter out) {
        ExecutorService exec = Executors.newCachedThreadPool();
        Future<?> future = exec.submit(new Runnable() {
            @Override
            public void run() {
                execute(out);
            }
        });
        try {
            future.get(maxMillis(), TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            e.printStackTrace(new PrintWriter(out));
        } finally {
            exec.shutdownNow();
            future.cancel(true);
        }
    }
}
