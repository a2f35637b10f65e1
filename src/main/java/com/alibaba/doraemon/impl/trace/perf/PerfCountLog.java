package com.alibaba.doraemon.impl.trace.perf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.alibaba.doraemon.Doraemon;
import com.alibaba.doraemon.crash.CrashHandler;
import com.alibaba.doraemon.crash.CrashMonitor;
import com.alibaba.doraemon.impl.trace.FileLogger;
import com.alibaba.doraemon.impl.trace.PerfLogImpl;
import com.alibaba.doraemon.utils.CommonUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

public class PerfCountLog implements Handler.Callback {

    private static PerfCountLog sInstance = null;

    private final HashMap<String, LogItem> mValueMap = new HashMap<String, LogItem>();
    private final HashMap<String, HashMap<String, LogItem>> mArgValueMap = new HashMap<String, HashMap<String, LogItem>>();
    private SimpleDateFormat mLogSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

    private Handler mMainHandler = null;

    private PerfCountLog() {
        mMainHandler = new Handler(Looper.getMainLooper(), this);
        CrashMonitor crashMonitor = (CrashMonitor) Doraemon.getArtifact("CRASHMONITOR");
        if (null != crashMonitor) {
            crashMonitor.registerCrashHandler(new CrashHandler() {
                @Override
                public void onCaughtCrash(Thread t, Throwable e) {
                    com.alibaba.doraemon.threadpool.Thread thread = (com.alibaba.doraemon.threadpool.Thread) Doraemon
                            .getArtifact("THREAD");
                    thread.addThread2Group("PERFLOG");
                    thread.setGroupConcurrents(1);
                    thread.start(new Runnable() {
                        @Override
                        public void run() {
                            // 写数据，写的是同步，而且只会有一个线程
                            PerfCountLog.this.flushData(PerfLogImpl.sIsForeground, PerfLogImpl.sNetType);
                            FileLogger.getFileLogger("_perflog_" + PerfLogImpl.sUid).forceFlush();
                        }
                    });
                }
            });
        }
    }

    public synchronized static PerfCountLog getInstance() {
        if (null == sInstance) {
            sInstance = new PerfCountLog();
        }
        return sInstance;
    }

    public void info(String module, String monitorPoint, double measureValue) {
        if (TextUtils.isEmpty(module) || TextUtils.isEmpty(monitorPoint)) {
            return;
        }

        String newKey = module + ":" + monitorPoint;
        synchronized (mValueMap) {
            LogItem item = mValueMap.get(newKey);
            if (null == item) {
                item = new LogItem();
            }
            item.sum += measureValue;
            ++item.count;
            mValueMap.put(newKey, item);
            if (mValueMap.size() >= PerfLogImpl.MAP_MAX_SIZE) {
                Iterator<Entry<String, LogItem>> iterator = mValueMap.entrySet().iterator();
                while (iterator.hasNext()) {
                    Entry<String, LogItem> next = iterator.next();
                    String key = next.getKey();
                    String[] split = key.split(":");
                    item = next.getValue();
                    String traceLog = buildLog(split[0], split[1], PerfLogImpl.sIsForeground, PerfLogImpl.sNetType, null, null, item.sum, item.count);
                    FileLogger.getFileLogger("_perflog_" + PerfLogImpl.sUid).traceLog(traceLog, 0);
                }
                mValueMap.clear();
            } else {
                if (!mMainHandler.hasMessages(PerfLogImpl.MESSAGE_TYPE)) {
                    mMainHandler.sendEmptyMessageDelayed(PerfLogImpl.MESSAGE_TYPE, PerfLogImpl.MESSAGE_DELAY);
                }
            }
        }
    }

    public void info(String module, String monitorPoint, String arg, double measureValue) {
        if (TextUtils.isEmpty(module) || TextUtils.isEmpty(monitorPoint) || TextUtils.isEmpty(arg)) {
            return;
        }
        String newKey = module + ":" + monitorPoint;
        synchronized (mArgValueMap) {
            HashMap<String, LogItem> map = mArgValueMap.get(newKey);
            if (null == map) {
                map = new HashMap<String, LogItem>();
                mArgValueMap.put(newKey, map);
            }
            LogItem item = map.get(arg);
            if (null == item) {
                item = new LogItem();
            }
            item.sum += measureValue;
            ++item.count;
            map.put(arg, item);
            if (map.size() >= PerfLogImpl.ARG_MAP_MAX_SIZE) {
                Iterator<Entry<String, LogItem>> iterator = map.entrySet().iterator();
                while (iterator.hasNext()) {
                    Entry<String, LogItem> next = iterator.next();
                    item = next.getValue();
                    String traceLog = buildLog(
                            module, monitorPoint,
                            PerfLogImpl.sIsForeground, PerfLogImpl.sNetType,
                            next.getKey(), null, item.sum, item.count);
                    FileLogger.getFileLogger("_perflog_" + PerfLogImpl.sUid).traceLog(traceLog, 0);
                }
                map.clear();
            } else {
                if (!mMainHandler.hasMessages(PerfLogImpl.MESSAGE_TYPE)) {
                    mMainHandler.sendEmptyMessageDelayed(PerfLogImpl.MESSAGE_TYPE, PerfLogImpl.MESSAGE_DELAY);
                }
            }
        }
    }

    public void info(String module, String monitorPoint, Map<String, String> measures, double measureValue) {
        String traceLog = buildLog(module, monitorPoint, PerfLogImpl.sIsForeground, PerfLogImpl.sNetType, null, measures, measureValue, 1);
        FileLogger.getFileLogger("_perflog_" + PerfLogImpl.sUid).traceLog(traceLog, 0);
    }

    public void info(String module, String monitorPoint, boolean isForeground, String netType, String arg, double measureValue) {
        String traceLog = buildLog(module, monitorPoint, isForeground, netType, arg, null, measureValue, 1);
        FileLogger.getFileLogger("_perflog_" + PerfLogImpl.sUid).traceLog(traceLog, 0);
    }

    public void info(String module, String monitorPoint, boolean isForeground, String netType, Map<String, String> measures, double measureValue) {
        String traceLog = buildLog(module, monitorPoint, isForeground, netType, null, measures, measureValue, 1);
        FileLogger.getFileLogger("_perflog_" + PerfLogImpl.sUid).traceLog(traceLog, 0);
    }

    public boolean handleMessage(Message msg){
        if(msg.what == PerfLogImpl.MESSAGE_TYPE){
            final com.alibaba.doraemon.threadpool.Thread thread = (com.alibaba.doraemon.threadpool.Thread) Doraemon
                    .getArtifact("THREAD");
            thread.addThread2Group("_perflog_");
            thread.start(new Runnable() {
                @Override
                public void run() {
                    // 写数据
                    PerfCountLog.this.flushData(PerfLogImpl.sIsForeground, PerfLogImpl.sNetType);
                }
            });
        }
        return true;
    }

    private String buildLog(String module, String monitorPoint, boolean isForeground, String netType,
                            String arg, Map<String, String> measures, double value, int count) {
        if (null == arg) {
            arg = "";
        }
        String measuresStr = "";
        if (null != measures) {
            measuresStr = CommonUtils.map2JSONString(measures);
        }
        String timeStr;
        synchronized (mLogSdf) {
            timeStr = mLogSdf.format(new Date());
        }
        String logString = new StringBuilder()
                .append(65502).append("\u0001")
                .append(timeStr).append('\u0001')
                .append(module).append('\u0001')
                .append(monitorPoint).append('\u0001')
                .append(isForeground).append('\u0001')
                .append(netType).append('\u0001')
                .append(arg).append('\u0001')
                .append(measuresStr).append('\u0001')
                .append(value).append('\u0001')
                .append(count).append("\n").toString();
        return logString;
    }

    public void flushData(boolean isForeground, String netType) {
        synchronized (mValueMap) {
            if (mValueMap.size() > 0) {
                Iterator<Entry<String, LogItem>> iterator = mValueMap.entrySet().iterator();
                while (iterator.hasNext()) {
                    Entry<String, LogItem> next = iterator.next();
                    String key = next.getKey();
                    String[] split = key.split(":");
                    LogItem item = next.getValue();
                    String traceLog = buildLog(split[0], split[1], isForeground, netType, null, null, item.sum, item.count);
                    FileLogger.getFileLogger("_perflog_" + PerfLogImpl.sUid).traceLog(traceLog, 0);
                }
                mValueMap.clear();
            }
        }

        synchronized (mArgValueMap) {
            if (mArgValueMap.size() > 0) {
                Iterator<Entry<String, HashMap<String, LogItem>>> iterator = mArgValueMap.entrySet().iterator();
                while (iterator.hasNext()) {
                    Entry<String, HashMap<String, LogItem>> next = iterator.next();
                    HashMap<String, LogItem> value = next.getValue();
                    if (value.size() > 0) {
                        String key = next.getKey();
                        String[] split = key.split(":");
                        Iterator<Entry<String, LogItem>> iterator2 = value.entrySet().iterator();
                        while (iterator2.hasNext()) {
                            Entry<String, LogItem> next2 = iterator2.next();
                            String keyTmp = next2.getKey();
                            LogItem item = next2.getValue();
                            String traceLog = buildLog(split[0], split[1], isForeground, netType, keyTmp, null, item.sum, item.count);
                            FileLogger.getFileLogger("_perflog_" + PerfLogImpl.sUid).traceLog(traceLog, 0);
                        }
                        value.clear();
                    }
                }
                mArgValueMap.clear();
            }
        }
    }
}
