package com.alibaba.doraemon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.alibaba.doraemon.threadpool.Thread;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DoraemonThreadTest {

    private Thread thread(String group, Priority priority) {
        Thread t = (Thread) Doraemon.getArtifact("THREAD");
        t.addThread2Group(group);
        t.setPriority(priority);
        t.setGroupConcurrents(1);
        return t;
    }

    /** Tasks waiting in a one-at-a-time group run highest priority first, then in start order. */
    @Test(timeout = 20000)
    public void tasksRunInPriorityOrder() throws Exception {
        Doraemon.init(RuntimeEnvironment.getApplication());
        assertNotSame(Doraemon.getArtifact("THREAD"), Doraemon.getArtifact("THREAD"));

        final CountDownLatch gate = new CountDownLatch(1);
        final CountDownLatch done = new CountDownLatch(6);
        final List<String> order = Collections.synchronizedList(new ArrayList<String>());
        thread("order", Priority.NORMAL).start(new Runnable() {
            @Override
            public void run() {
                try {
                    gate.await();
                } catch (InterruptedException e) {
                }
                done.countDown();
            }
        });
        String[] names = {"low", "normal1", "high", "normal2", "immediate"};
        Priority[] priorities = {Priority.LOW, Priority.NORMAL, Priority.HIGH, Priority.NORMAL, Priority.IMMEDIATE};
        for (int i = 0; i < names.length; i++) {
            final String name = names[i];
            Thread t = thread("order", priorities[i]);
            if (name.equals("normal2")) {
                // a canceled task never runs
                t.start(new Runnable() {
                    @Override
                    public void run() {
                        order.add("canceled");
                    }
                });
                t.cancel(false);
                assertTrue(t.isCancelled());
                done.countDown();
                continue;
            }
            t.start(new Runnable() {
                @Override
                public void run() {
                    order.add(name);
                    done.countDown();
                }
            });
        }
        gate.countDown();
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertEquals(List.of("immediate", "high", "normal1", "low"), order);
    }
}
