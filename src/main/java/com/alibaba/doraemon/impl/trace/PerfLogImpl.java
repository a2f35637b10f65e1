/*
 * Collects performance samples into count and average aggregators. It flushes them, tagged with a
 * foreground flag and a network type, when the app moves between foreground and background, when
 * connectivity or the user changes, and when a log export is requested. The static fields
 * sNetType, sIsForeground and sUid hold the state each flush is labelled with, and each flush path
 * reads them before they are updated. Flushes started from callbacks are queued on the '_perflog_'
 * thread group, whose concurrency the constructor sets to 1. The constructor registers the
 * receiver and both listeners, so it must run before any of these paths can fire.
 */
package com.alibaba.doraemon.impl.trace;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import com.alibaba.doraemon.Doraemon;
import com.alibaba.doraemon.DoraemonLog;
import com.alibaba.doraemon.impl.statistics.StatisticsTrigger;
import com.alibaba.doraemon.impl.statistics.aggregate.DurationEvent;
import com.alibaba.doraemon.impl.trace.perf.PerfAVGLog;
import com.alibaba.doraemon.impl.trace.perf.PerfCountLog;
import com.alibaba.doraemon.statistics.Statistics;
import com.alibaba.doraemon.statistics.StatisticsListener;
import com.alibaba.doraemon.threadpool.Thread;
import com.alibaba.doraemon.trace.PerfLog;
import com.alibaba.doraemon.utils.NetworkUtils;

import java.io.OutputStream;
import java.util.Date;
import java.util.Map;

public class PerfLogImpl implements PerfLog {
    // 消息体参数
    public static final char LOG_ITEM_SEPARATOR = 1; // 日志条目分隔符
    public static final int ARG_MAP_MAX_SIZE   = 10; // args map最大容量10
    public static final String KEY_SEPARATOR    = ":"; // 模块分隔符

    public static final int MESSAGE_TYPE        = 6531; // 消息类型
    public static final int MESSAGE_DELAY       = 60 * 1000; // 消息延迟时间 1分钟一次
    public static final int MAP_MAX_SIZE        = 100; // map最大容量100

    /**
     * Network type of the current connection, read by every flush; the receiver reads it before
     * overwriting it so each batch keeps the type it was collected under.
     */
    public static String sNetType;
    public static String sUid = "";
    public static boolean sIsForeground = false;

    /**
     * Runs on each connectivity change. The shared values are copied into finals before the flush
     * is queued because sNetType is reassigned right after; the queued flush therefore labels data
     * with the previous network, e.g. samples taken on Wi-Fi stay labelled Wi-Fi after a switch to
     * mobile.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String netType = sNetType;
            final boolean isforeground = sIsForeground;

            Thread thread = (Thread) Doraemon.getArtifact("THREAD");
            thread.addThread2Group("_perflog_");
            thread.start(new Runnable() {
                @Override
                public void run() {
                    PerfAVGLog.getInstance().flushData(isforeground, netType);
                    PerfCountLog.getInstance().flushData(isforeground, netType);
                }
            });
            sNetType = NetworkUtils.getNetInfo(context); // 记录切换前的网络类型
        }
    };

    private StatisticsTrigger.OnTriggerListener mTriggerListener = new StatisticsTrigger.OnTriggerListener() {

        @Override
        public void onForegroundSample() {

        }

        // Data gathered up to now was gathered in the background, so it is flushed with false
        // before the flag switches to true; reversing the two steps would mislabel the batch.
        @Override
        public void onEnterForeground() {
            PerfAVGLog.getInstance().flushData(false, sNetType);
            PerfCountLog.getInstance().flushData(false, sNetType);
            sIsForeground = true;
        }

        // Mirror of onEnterForeground: flush with true, then mark the app as in the background.
        // Both trigger callbacks flush on the calling thread, not on the '_perflog_' group.
        @Override
        public void onEnterBackground() {
            PerfAVGLog.getInstance().flushData(true, sNetType);
            PerfCountLog.getInstance().flushData(true, sNetType);
            sIsForeground = false;
        }

        @Override
        public void onBackgroundSample() {

        }
    };

    private StatisticsListener mStatisticsListener = new StatisticsListener() {
        @Override
        public void onDurationEvent(DurationEvent duration) {
        }

        // Flushes the aggregates and force-flushes the outgoing user's '_perflog_' file logger in
        // one queued task, so the old user's data lands in the old user's file.
        @Override
        public void onUserChanged(final String uid) {
            // 用户切换
            Thread thread = (Thread) Doraemon.getArtifact("THREAD");
            thread.addThread2Group("_perflog_");
            thread.start(new Runnable() {
                @Override
                public void run() {
                    PerfAVGLog.getInstance().flushData(sIsForeground, sNetType);
                    PerfCountLog.getInstance().flushData(sIsForeground, sNetType);
                    FileLogger.getFileLogger("_perflog_" + sUid).forceFlush();
                    if (Doraemon.getRunningMode() == Doraemon.MODE_DEBUG) {
                        DoraemonLog.d("PerfLogImpl", "uid changed oldUid=" + sUid + " uid=" + uid);
                    }
                    // Assigned only after the flushes above, so they still target the previous
                    // uid.
                    sUid = uid;
                }
            });
        }
    };
    
    /**
     * Sets the '_perflog_' group concurrency to 1 so that flush tasks queued by the receiver and
     * the user listener run one at a time. It then registers for connectivity broadcasts, reads
     * the starting network type, and subscribes to user changes and foreground/background
     * triggers.
     */
    public PerfLogImpl(Context context) {
    	Thread thread = (Thread) Doraemon.getArtifact("THREAD");
    	thread.addThread2Group("_perflog_");
        thread.setGroupConcurrents(1);

        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(mReceiver, filter);
        sNetType = NetworkUtils.getNetInfo(context);
        
        Statistics statistics = (Statistics) Doraemon.getArtifact("STATISTICS");
        statistics.registerStatisticsListener(mStatisticsListener);
        StatisticsTrigger.getInstance().addTriggerListenerAtEnd(mTriggerListener);
    }
    
    /**
     * Routes a sample by type: 65502 goes to PerfCountLog and 65503 to PerfAVGLog. Any other type,
     * or an empty module or monitor point, is dropped without error.
     */
    @Override
    public void info(final int type, final String module, final String monitorPoint, final double accValue) {
        if (TextUtils.isEmpty(module) || TextUtils.isEmpty(monitorPoint)) {
            return;
        }
        if (65502 == type) {
            PerfCountLog.getInstance().info(module, monitorPoint, accValue);
        } else if (65503 == type) {
            PerfAVGLog.getInstance().info(module, monitorPoint, accValue);
        }
    }

    /**
     * Same routing; an empty arg also drops the sample.
     */
    @Override
    public void info(final int type, final String module, final String monitorPoint, final String arg, final double accValue) {
        if (TextUtils.isEmpty(module) || TextUtils.isEmpty(monitorPoint) || TextUtils.isEmpty(arg)) {
            return;
        }
        if (65502 == type) {
            PerfCountLog.getInstance().info(module, monitorPoint, arg, accValue);
        } else if (65503 == type) {
            PerfAVGLog.getInstance().info(module, monitorPoint, arg, accValue);
        }
    }

    @Override
    public void info(final int type, final String module, final String monitorPoint, final Map<String, String> measures, final double accValue) {
        if (TextUtils.isEmpty(module) || TextUtils.isEmpty(monitorPoint) || measures == null) {
            return;
        }
        if (65502 == type) {
            PerfCountLog.getInstance().info(module, monitorPoint, measures, accValue);
        } else if (65503 == type) {
            PerfAVGLog.getInstance().info(module, monitorPoint, measures, accValue);
        }
    }

    /**
     * Uses the caller's foreground flag and network type instead of the shared state. Here arg
     * only has to be non-null, so an empty string is accepted, unlike the overload without these
     * flags.
     */
    @Override
    public void info(final int type, final String module, final String monitorPoint, final boolean isFroeground, final String netType, final String arg, final double accValue) {
        if (TextUtils.isEmpty(module) || TextUtils.isEmpty(monitorPoint) || null == arg) {
            return;
        }
        if (65502 == type) {
            PerfCountLog.getInstance().info(module, monitorPoint, isFroeground, netType, arg, accValue);
        } else if (65503 == type) {
            PerfAVGLog.getInstance().info(module, monitorPoint, isFroeground, netType, arg, accValue);
        }
    }

    @Override
    public void info(final int type, final String module, final String monitorPoint, final boolean isFroeground, final String netType, final Map<String, String> measures, final double accValue) {
        if (TextUtils.isEmpty(module) || TextUtils.isEmpty(monitorPoint) || null == measures) {
            return;
        }

        if (65502 == type) {
            PerfCountLog.getInstance().info(module, monitorPoint, isFroeground, netType, measures, accValue);
        } else if (65503 == type) {
            PerfAVGLog.getInstance().info(module, monitorPoint, isFroeground, netType, measures, accValue);
        }
    }

    /**
     * Runs on the caller's thread. It flushes the aggregates and force-flushes the file logger for
     * the requested uid before cloneLog copies the entries between from and to into os, so the
     * copy includes samples still held in memory.
     */
    @Override
    public void fill2OutputStream(OutputStream os, String uid, Date from, Date to) {
        PerfAVGLog.getInstance().flushData(sIsForeground, sNetType);
        PerfCountLog.getInstance().flushData(sIsForeground, sNetType);
        FileLogger.getFileLogger("_perflog_" + uid).forceFlush();
        FileLogger.getFileLogger("_perflog_" + uid).cloneLog(from, to, 0, os);
        if (Doraemon.getRunningMode() == Doraemon.MODE_DEBUG) {
            DoraemonLog.d("PerfLogImpl", "uid " + uid + "receiver perf push ,and call fill2OutputStream !!");
        }
    }
}
