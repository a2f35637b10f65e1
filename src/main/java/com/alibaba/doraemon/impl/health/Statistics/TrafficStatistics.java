/*
 * Tracks the app's network traffic in two ways. On each trigger event it reads the uid's total
 * traffic counter and reports the increase through HealthStatistics, split into foreground and
 * background. Background increases on non-Wi-Fi also add to a daily total kept in shared
 * preferences, which raises one warning per day once it passes the limit. Per-request traffic
 * comes from registered NetworkMonitors, through a wrapper per module, and from the REQUEST
 * artifact's listener; it is reported as count events and perf log entries tagged with the
 * foreground flag. start() wires all listeners, stop() removes them, and addNetworkMonitor
 * attaches at once if already started.
 */
package com.alibaba.doraemon.impl.health.Statistics;

import android.content.Context;
import android.os.Process;
import android.text.TextUtils;

import com.alibaba.doraemon.Doraemon;
import com.alibaba.doraemon.health.NetworkMonitor;
import com.alibaba.doraemon.health.utils.TrafficUtils;
import com.alibaba.doraemon.impl.health.HealthSharePref;
import com.alibaba.doraemon.impl.health.LocalModeImpl;
import com.alibaba.doraemon.utils.UrlUtil;
import com.alibaba.doraemon.impl.statistics.StatisticsTrigger;
import com.alibaba.doraemon.request.Request;
import com.alibaba.doraemon.request.RequestStatisticsListener;
import com.alibaba.doraemon.statistics.Statistics;
import com.alibaba.doraemon.threadpool.Thread;
import com.alibaba.doraemon.trace.PerfLog;
import com.alibaba.doraemon.utils.NetworkUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map.Entry;
import java.util.Set;

public class TrafficStatistics {

    private static final String TAG = "TrafficStatistics";
    private static final String REQUEST_MODULE = "DoraemonReq";
    /**
     * Daily limit of 10240, compared against mBGTraffic in the same units as the counter
     * increments passed to warnCheck.
     */
    private static final float BG_TRAFFIC_MAX_VALUE = 10 * 1024;
    private static final String CACHE_MONITOR_POINT = "HitCache";
    
    private Context mContext;
    private Statistics mStatistics;

    private int mUid;
    /**
     * Last read counter total; it starts at the value read in the constructor, so traffic from
     * before construction is never reported.
     */
    private double mTrafficRecordValue;
    private boolean mIsStart = false;

    private HashMap<String, NetworkMonitor> mMonitors = new HashMap<String, NetworkMonitor>();
    private HashMap<String, NetEventListenerWrapper> mNetEventListeners = new HashMap<String, NetEventListenerWrapper>();

    /**
     * Changed only on entering the foreground or background; reportTraffic passes it as the string
     * "true" or "false".
     */
    private boolean isForeground = false;
    private double mBGTraffic;
    private String mRecordDateStr;  // 记录日期，格式 yyyy-MM-dd, 精确到天
    private boolean mBGWarned = false;  // 后台流量是否曾经因日统计流量达到过上限值而进行过警告
    /**
     * Formats today's date as the day key; warnCheck is its only user.
     */
    private SimpleDateFormat mFileNameSdf = new SimpleDateFormat("yyyy-MM-dd");

	public TrafficStatistics(Context context) {
        mContext = context.getApplicationContext();
        mStatistics = (Statistics) Doraemon.getArtifact("STATISTICS");

        mUid = Process.myUid();
        mTrafficRecordValue = TrafficUtils.getTotalTraffic(mUid);

        Thread thread = (Thread) Doraemon.getArtifact("THREAD");

        thread.addThread2Group("TrafficStatistics");
        // One concurrent task in this group, so the persisted state loads on a single worker.
        thread.setGroupConcurrents(1);
        thread.start(new Runnable() {
            @Override
            public void run() {
            	// Until this task runs, the fields keep their defaults, and a null date makes the
            	// next warnCheck treat the day as new.
            	mBGTraffic = HealthSharePref.getBGTraffic(mContext);
            	mRecordDateStr = HealthSharePref.getTrafficDate(mContext);
            	mBGWarned = HealthSharePref.getBGTrafficWarned(mContext);
            }
        });
    }
    
    /**
     * Called only for increments reported with the false flag; on Wi-Fi the increment is not added
     * to the daily total at all.
     */
    private void warnCheck(double value) {
    	if (NetworkUtils.isWifi(mContext)) {
    		return;
    	}
    	
    	// 流量缓存跨天则清除记录
    	String newDateStr = mFileNameSdf.format(new Date());
    	// A new day, or a date never stored, resets the total and the warned flag both in memory
    	// and in preferences.
    	if (!newDateStr.equals(mRecordDateStr)) {
    		HealthSharePref.clearTrafficRecord(mContext);
    		mRecordDateStr = newDateStr;
    		mBGTraffic = 0;
    		mBGWarned = false;
    		HealthSharePref.putTrafficDate(mContext, mRecordDateStr);
    	}
    	
    	mBGTraffic = mBGTraffic + value;
    	// Persisted on every call so the daily total survives a process restart.
    	HealthSharePref.putBGTraffic(mContext, (float) mBGTraffic);

    	// For example, with a total of 10000 and an increment of 500, the total becomes 10500,
    	// which is above 10240; the warning fires, and the saved flag blocks further warnings that
    	// day.
    	if (!mBGWarned && mBGTraffic > BG_TRAFFIC_MAX_VALUE) {
    		LocalModeImpl.getInstance(mContext).notifyWarn(7, "" + mBGTraffic);
			mBGWarned = true;
			HealthSharePref.putBGTrafficWarned(mContext, true);
		}
    }

    public synchronized void start() {
        if ( !mIsStart) {
            Set<Entry<String, NetworkMonitor>> entrys = mMonitors.entrySet();
            if (entrys.size() > 0) {
                for (Entry<String, NetworkMonitor> entry : entrys) {
                    String module = entry.getKey();
                    NetworkMonitor monitor = entry.getValue();

                    // Each module gets its own wrapper, which stores the module name used to label
                    // its traffic.
                    NetEventListenerWrapper wrapper = new NetEventListenerWrapper(mContext, this, module);
                    monitor.setNetworkListener(wrapper);
                    mNetEventListeners.put(module, wrapper);
                }
            }

            //add listener
            Request request = (Request) Doraemon.getArtifact("REQUEST");
            request.registerStatisticsListener(mRequestStatisticsListener);

            StatisticsTrigger.getInstance().addTriggerListenerAtHead(mTriggerListener);
            mIsStart = true;
        }
    }

    public synchronized void stop() {
        Set<Entry<String, NetworkMonitor>> entrys = mMonitors.entrySet();
        if (entrys.size() > 0 ) {
            for (Entry<String, NetworkMonitor> entry : entrys) {
                String module = entry.getKey();
                NetworkMonitor monitor = entry.getValue();

                // The wrapper is taken out of the map so the same instance that was attached is
                // the one detached.
                NetEventListenerWrapper wrapper = mNetEventListeners.remove(module);
                monitor.removeNetworkListener(wrapper);
            }
            mNetEventListeners.clear();
        }

        Request request = (Request) Doraemon.getArtifact("REQUEST");
        request.unregisterStatisticsListener(mRequestStatisticsListener);

        StatisticsTrigger.getInstance().removeTriggerListener(mTriggerListener);
        mIsStart = false;
    }

    public synchronized void addNetworkMonitor(String moduleName, NetworkMonitor networkMonitor) {
        // A second monitor under the same module name replaces the first in the map.
        mMonitors.put(moduleName, networkMonitor);

        // When not started, the listener is attached later by start().
        if (mIsStart) {
            NetEventListenerWrapper wrapper = new NetEventListenerWrapper(mContext, this, moduleName);
            networkMonitor.setNetworkListener(wrapper);
            mNetEventListeners.put(moduleName, wrapper);
        }
    }

    private void reportTraffic(String module, String arg, int size) {
        // The foreground state is used as the event's argument, so per-request traffic is split by
        // foreground and background.
        mStatistics.commitCountEvent(module, "Traffic", "" + isForeground, size);

        PerfLog perfLog = (PerfLog) Doraemon.getArtifact("PERFLOG");
        perfLog.info(65502, module, "Traffic", arg, size);
    }

    /**
     * Each event moves the baseline to the current total even when the increment is not positive,
     * so the next increment is always measured from the latest reading.
     */
    StatisticsTrigger.OnTriggerListener mTriggerListener = new StatisticsTrigger.OnTriggerListener() {

        @Override
        public void onForegroundSample() {
            double trafficValue = TrafficUtils.getTotalTraffic(mUid);
            double increment = trafficValue - mTrafficRecordValue;
            mTrafficRecordValue = trafficValue;
            if (increment > 0.0) {
                HealthStatistics.reportTrafficValue(true, increment);
            }
        }

        @Override
        public void onEnterForeground() {
            double trafficValue = TrafficUtils.getTotalTraffic(mUid);
            double increment = trafficValue - mTrafficRecordValue;
            mTrafficRecordValue = trafficValue;
            if (increment > 0.0) {
                HealthStatistics.reportTrafficValue(false, increment);
                warnCheck(increment);
            }
            // Set after reporting, so the traffic of the period that just ended keeps the
            // background label.
            isForeground = true;
        }

        @Override
        public void onEnterBackground() {
            double trafficValue = TrafficUtils.getTotalTraffic(mUid);
            double increment = trafficValue - mTrafficRecordValue;
            mTrafficRecordValue = trafficValue;
            if (increment > 0.0) {
                HealthStatistics.reportTrafficValue(true, increment);
            }
            isForeground = false;
        }

        @Override
        public void onBackgroundSample() {
            double trafficValue = TrafficUtils.getTotalTraffic(mUid);
            double increment = trafficValue - mTrafficRecordValue;
            mTrafficRecordValue = trafficValue;
            if (increment > 0.0) {
                HealthStatistics.reportTrafficValue(false, increment);
                warnCheck(increment);
            }
        }
    };

    static class NetEventListenerWrapper implements NetworkMonitor.NetEventListener {

        Context context;
        String module;
        TrafficStatistics trafficStatistics;

        public NetEventListenerWrapper(Context context, TrafficStatistics trafficStatistics, String module) {
            this.context = context;
            this.module = module;
            this.trafficStatistics = trafficStatistics;
        }

        @Override
        public void onRequest(long txDataLen, long rxDataLen, String url) {
            // The byte counts are summed and narrowed to int; empty URLs and non-positive sizes
            // are ignored.
            int size = (int) (txDataLen + rxDataLen);
            if (TextUtils.isEmpty(url) || size <= 0) {
                return;
            }
            String mimeType = UrlUtil.getMimeType(url);
            String arg = null;
            if (TextUtils.isEmpty(mimeType)) {
                arg = UrlUtil.simplifyUrl(url);
            } else {
                // The label is the simplified URL, with "#" and the MIME type appended only when a
                // MIME type is found.
                arg = UrlUtil.simplifyUrl(url) + "#" + mimeType;
            }
            trafficStatistics.reportTraffic(module, arg, size);
        }
    }

    /**
     * Reports REQUEST traffic under the DoraemonReq module; success and failure callbacks are
     * ignored, and cache lookups feed a success/fail rate on the HitCache point.
     */
    RequestStatisticsListener mRequestStatisticsListener = new RequestStatisticsListener() {

        @Override
        public void onRequestTraffic(long txDataLen, long rxDataLen, String url) {
            int size = (int) (txDataLen + rxDataLen);
            if (TextUtils.isEmpty(url) || size <= 0) {
                return;
            }

            String mimeType = UrlUtil.getMimeType(url);
            String arg = null;
            if (TextUtils.isEmpty(mimeType)) {
                arg = UrlUtil.simplifyUrl(url);
            } else {
                arg = UrlUtil.simplifyUrl(url) + "#" + mimeType;
            }
            reportTraffic(REQUEST_MODULE, arg, size);
        }

        @Override
        public void onRequestSuccess(long size, long duration, String url) {

        }

        @Override
        public void onRequestFailed(long errCode, long duration, String url, String errMsg) {

        }
        
        @Override
        public void onHitCacheSuccess(String url) {
            mStatistics.commitRateSuccess(REQUEST_MODULE, CACHE_MONITOR_POINT);
        }

        @Override
        public void onHitCacheFailed(String url) {
            mStatistics.commitRateFail(REQUEST_MODULE, CACHE_MONITOR_POINT, null, null);
        }
    };
}
