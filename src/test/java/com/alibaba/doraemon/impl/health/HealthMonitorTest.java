package com.alibaba.doraemon.impl.health;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.pm.ApplicationInfo;

import com.alibaba.doraemon.Doraemon;
import com.alibaba.doraemon.health.Health;
import com.alibaba.doraemon.health.HealthDataCollector;
import com.alibaba.doraemon.impl.health.Statistics.power.BatteryUsageKernelFileStrategy;
import com.alibaba.doraemon.impl.health.Statistics.power.PowerProfile;
import com.alibaba.doraemon.statistics.Statistics;
import com.alibaba.doraemon.threadpool.Thread;
import com.alibaba.doraemon.threadpool.ThreadMonitorTask;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HealthMonitorTest {

    private Application app;
    private Health health;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // a debug build: offline statistics are kept only in debug and gray modes
        app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        Doraemon.init(app);
        health = (Health) Doraemon.getArtifact(Health.HEALTH_ARTIFACT);
        health.init(app);
    }

    private JSONObject stopRecord(int type) throws Exception {
        final CountDownLatch done = new CountDownLatch(1);
        final AtomicReference<String> data = new AtomicReference<String>();
        health.stopRecord(type, app.getPackageName(), new HealthDataCollector() {
            @Override
            public void onDataCollect(String collected) {
                data.set(collected);
                done.countDown();
            }
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertNotNull(data.get());
        return new JSONObject(data.get());
    }

    /** Monitors and statistics start and stop; a power record counts the pool tasks run meanwhile. */
    @Test(timeout = 30000)
    public void powerRecordCountsTasksRunWhileStarted() throws Exception {
        health.startMonitor(app.getPackageName());
        health.startHealthStatistics();
        health.startRecord(Health.TYPE_HEALTH_POWER, app.getPackageName());

        final Callable<Object> task = new Callable<Object>() {
            @Override
            public Object call() {
                return null;
            }
        };
        // a monitor started after the power record's hears of the task once the record has counted it
        final CountDownLatch counted = new CountDownLatch(1);
        ((Thread) Doraemon.getArtifact("THREAD")).start(new ThreadMonitorTask() {
            @Override
            public void onThreadStart(Object callable, String group) { }

            @Override
            public void onBeforeThreadExecute(Object callable, String group) { }

            @Override
            public void onAfterThreadExecute(Object callable, String group) {
                if (callable == task) {
                    counted.countDown();
                }
            }

            @Override
            public void onThreadCanceled(Object callable, String group) { }
        }, null);
        ((Thread) Doraemon.getArtifact("THREAD")).start(task, null);
        assertTrue(counted.await(10, TimeUnit.SECONDS));

        JSONObject threads = stopRecord(Health.TYPE_HEALTH_POWER).getJSONObject("ThreadInfo");
        assertTrue(threads.toString(), threads.length() > 0);
        health.stopHealthStatistics();
        health.stopMonitor(app.getPackageName());
    }

    /** A duration statistic recorded through STATISTICS reaches the health response record. */
    @Test(timeout = 30000)
    public void durationStatisticReachesResponseRecord() throws Exception {
        assertEquals(Doraemon.MODE_DEBUG, Doraemon.getRunningMode());
        health.startRecord(Health.TYPE_HEALTH_RESPONSE, app.getPackageName());

        Statistics statistics = (Statistics) Doraemon.getArtifact("STATISTICS");
        statistics.startOffLineDurationStatistics("im", "send");
        statistics.startOffLineSubDurationStatistics("im", "send", "encode");
        statistics.endOffLineDurationStatistics("im", "send");
        statistics.endOffLineSubDurationStatistics("im", "send", "encode");

        JSONArray events = stopRecord(Health.TYPE_HEALTH_RESPONSE).getJSONArray("StatInfo");
        assertEquals(1, events.length());
        JSONObject event = events.getJSONObject(0);
        assertEquals("send", event.getString("name"));
        assertEquals("encode", event.getJSONArray("subEvents").getJSONObject(0).getString("name"));
    }

    /** Wifi-on power is in current-hours, as CPU power is: milliseconds times wifi.on over 3,600,000. */
    @Test
    public void wifiOnPowerIsInCurrentHours() {
        BatteryUsageKernelFileStrategy strategy = new BatteryUsageKernelFileStrategy(app,
                android.os.Process.myPid(), android.os.Process.myUid());
        double current = new PowerProfile(app).getAveragePower("wifi.on");
        long before = System.currentTimeMillis();
        double power = strategy.calcWifiOnUsage();
        long after = System.currentTimeMillis();
        assertTrue(current > 0);
        assertTrue(power + " at " + current,
                power >= before * current / 3600000 && power <= after * current / 3600000);
    }
}
