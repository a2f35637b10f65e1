package com.alibaba.doraemon.impl.trace;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.alibaba.doraemon.Doraemon;
import com.alibaba.doraemon.trace.PerfLog;
import com.alibaba.doraemon.trace.Trace;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TraceLogTest {

    /** A trace's lines land in its category's log file, under the trace's id. */
    @Test(timeout = 30000)
    public void traceLinesAreWrittenToTheCategoryLog() throws Exception {
        Doraemon.init(RuntimeEnvironment.getApplication());
        Date from = new Date(System.currentTimeMillis() - 1000);
        Trace trace = (Trace) Doraemon.getArtifact("TRACE");
        trace.startTrace("login", "account", "start");
        trace.info("token", "fetched");
        trace.endTrace();

        FileLogger.getFileLogger("account").forceFlush();
        String log = "";
        for (int i = 0; i < 50 && !log.contains("fetched"); i++) {
            Thread.sleep(100);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ((Trace) Doraemon.getArtifact("TRACE")).fill2OutputStream(out, "account", 0, from,
                    new Date(System.currentTimeMillis() + 1000));
            log = out.toString("UTF-8");
        }
        assertTrue(log, log.contains("login") && log.contains("fetched"));
    }

    /** Perf samples are summed (65502) or averaged (65503) per monitor point and argument. */
    @Test(timeout = 30000)
    public void perfSamplesAreSummedOrAveraged() throws Exception {
        Doraemon.init(RuntimeEnvironment.getApplication());
        Date from = new Date(System.currentTimeMillis() - 1000);
        PerfLog perfLog = (PerfLog) Doraemon.getArtifact("PERFLOG");
        perfLog.info(65502, "im", "send", 2);
        perfLog.info(65502, "im", "send", 5);
        perfLog.info(65503, "im", "load", "chat", 2);
        perfLog.info(65503, "im", "load", "chat", 4);

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        perfLog.fill2OutputStream(out, PerfLogImpl.sUid, from, new Date(System.currentTimeMillis() + 1000));
        String log = out.toString("UTF-8").replace('\u0001', '|');
        assertTrue(log, log.contains("|im|send|") && log.contains("|7.0|2\n"));
        assertTrue(log, log.contains("|im|load|") && log.contains("|chat||3.0|2\n"));
    }
}
