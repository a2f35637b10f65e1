package com.alibaba.doraemon.impl.trace.perf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.alibaba.doraemon.Doraemon;
import com.alibaba.doraemon.impl.trace.FileLogger;
import com.alibaba.doraemon.impl.trace.PerfLogImpl;
import com.alibaba.doraemon.utils.CommonUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;

/**
 * Perf samples of type 65503: like PerfCountLog, samples of one monitor point (and argument) are
 * gathered, but the line written holds their average with the count. Gathered samples are written
 * once a minute, when the map fills or on flushData.
 */
public class PerfAVGLog implements Handler.Callback {

    private static final int TYPE = 65503;

    private static PerfAVGLog sInstance = null;

    private final HashMap<String, LogItem> mValueMap = new HashMap<String, LogItem>();
    private final HashMap<String, HashMap<String, LogItem>> mArgValueMap = new HashMap<String, HashMap<String, LogItem>>();
    private SimpleDateFormat mLogSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

    private Handler mMainHandler;

    private PerfAVGLog() {
        mMainHandler = new Handler(Looper.getMainLooper(), this);
    }

    public synchronized static PerfAVGLog getInstance() {
        if (null == sInstance) {
            sInstance = new PerfAVGLog();
        }
        return sInstance;
    }

    public void info(String module, String monitorPoint, double measureValue) {
        if (TextUtils.isEmpty(module) || TextUtils.isEmpty(monitorPoint)) {
            return;
        }
        synchronized (mValueMap) {
            add(mValueMap, module + ":" + monitorPoint, measureValue);
            if (mValueMap.size() >= PerfLogImpl.MAP_MAX_SIZE) {
                writeValues(PerfLogImpl.sIsForeground, PerfLogImpl.sNetType);
            } else {
                scheduleFlush();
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
            add(map, arg, measureValue);
            if (map.size() >= PerfLogImpl.ARG_MAP_MAX_SIZE) {
                writeArgValues(module, monitorPoint, map, PerfLogImpl.sIsForeground, PerfLogImpl.sNetType);
            } else {
                scheduleFlush();
            }
        }
    }

    public void info(String module, String monitorPoint, Map<String, String> measures, double measureValue) {
        write(buildLog(module, monitorPoint, PerfLogImpl.sIsForeground, PerfLogImpl.sNetType, null, measures,
                measureValue, 1));
    }

    public void info(String module, String monitorPoint, boolean isForeground, String netType, String arg,
                     double measureValue) {
        write(buildLog(module, monitorPoint, isForeground, netType, arg, null, measureValue, 1));
    }

    public void info(String module, String monitorPoint, boolean isForeground, String netType,
                     Map<String, String> measures, double measureValue) {
        write(buildLog(module, monitorPoint, isForeground, netType, null, measures, measureValue, 1));
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == PerfLogImpl.MESSAGE_TYPE) {
            com.alibaba.doraemon.threadpool.Thread thread = (com.alibaba.doraemon.threadpool.Thread) Doraemon
                    .getArtifact("THREAD");
            thread.addThread2Group("_perflog_");
            thread.start(new Runnable() {
                @Override
                public void run() {
                    flushData(PerfLogImpl.sIsForeground, PerfLogImpl.sNetType);
                }
            });
        }
        return true;
    }

    public void flushData(boolean isForeground, String netType) {
        synchronized (mValueMap) {
            writeValues(isForeground, netType);
        }
        synchronized (mArgValueMap) {
            for (Entry<String, HashMap<String, LogItem>> entry : mArgValueMap.entrySet()) {
                String[] split = entry.getKey().split(":");
                writeArgValues(split[0], split[1], entry.getValue(), isForeground, netType);
            }
            mArgValueMap.clear();
        }
    }

    private static void add(HashMap<String, LogItem> map, String key, double value) {
        LogItem item = map.get(key);
        if (null == item) {
            item = new LogItem();
            map.put(key, item);
        }
        item.sum += value;
        ++item.count;
    }

    private void writeValues(boolean isForeground, String netType) {
        for (Entry<String, LogItem> entry : mValueMap.entrySet()) {
            String[] split = entry.getKey().split(":");
            LogItem item = entry.getValue();
            write(buildLog(split[0], split[1], isForeground, netType, null, null, item.sum / item.count, item.count));
        }
        mValueMap.clear();
    }

    private void writeArgValues(String module, String monitorPoint, HashMap<String, LogItem> map,
                                boolean isForeground, String netType) {
        for (Entry<String, LogItem> entry : map.entrySet()) {
            LogItem item = entry.getValue();
            write(buildLog(module, monitorPoint, isForeground, netType, entry.getKey(), null, item.sum / item.count,
                    item.count));
        }
        map.clear();
    }

    private void scheduleFlush() {
        if (!mMainHandler.hasMessages(PerfLogImpl.MESSAGE_TYPE)) {
            mMainHandler.sendEmptyMessageDelayed(PerfLogImpl.MESSAGE_TYPE, PerfLogImpl.MESSAGE_DELAY);
        }
    }

    private static void write(String traceLog) {
        FileLogger.getFileLogger("_perflog_" + PerfLogImpl.sUid).traceLog(traceLog, 0);
    }

    private String buildLog(String module, String monitorPoint, boolean isForeground, String netType, String arg,
                            Map<String, String> measures, double value, int count) {
        String timeStr;
        synchronized (mLogSdf) {
            timeStr = mLogSdf.format(new Date());
        }
        return new StringBuilder()
                .append(TYPE).append('\u0001')
                .append(timeStr).append('\u0001')
                .append(module).append('\u0001')
                .append(monitorPoint).append('\u0001')
                .append(isForeground).append('\u0001')
                .append(netType).append('\u0001')
                .append(arg == null ? "" : arg).append('\u0001')
                .append(measures == null ? "" : CommonUtils.map2JSONString(measures)).append('\u0001')
                .append(value).append('\u0001')
                .append(count).append("\n").toString();
    }
}
