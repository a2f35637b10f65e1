/*
 * Serial task runner: execute adds tasks to a bounded queue, and whatever thread calls run takes
 * them and runs them one at a time in order, under the worker's name. stop clears a volatile flag
 * that the loop checks between tasks.
 */
package com.selrovel.protocol.util;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;

public class Worker implements Runnable,Executor{

    protected final String name;
    protected final BlockingQueue<Runnable> queue;

    private volatile boolean running = true;

    public Worker(String name, int backlog) {
        this.name = name;
        this.queue = new LinkedBlockingQueue<Runnable>(backlog);
    }

    @Override
    public void run() {
        // Keeps the thread's previous name so that finally can restore it when the loop ends.
        Thread t = Thread.currentThread();
        String pre = t.getName();
        t.setName(name);
        try {
            while (running) {
                try {
                    // take blocks while the queue is empty, so after stop the loop exits only once
                    // another task arrives or the thread is interrupted. Only InterruptedException
                    // is caught, so a task that throws also ends the loop.
                    Runnable r = queue.take();
                    if (r != null) {
                        r.run();
                    }
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    break;
                }
            }
        } finally {
            t.setName(pre);
        }
    }

    @Override
    public void execute(Runnable r) {
        // offer fails at once when backlog tasks are already waiting, which turns a full queue
        // into RejectedExecutionException instead of blocking the caller.
        if (!queue.offer(r)) {
            throw new RejectedExecutionException();
        }
    }

    public void stop() {
        running = false;
    }
}
