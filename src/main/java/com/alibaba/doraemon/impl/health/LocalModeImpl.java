/*
 * Lets other packages turn local health data collection and monitoring on and off in this app by
 * broadcast, and sends each requester its collected data when it stops. A collector REQUEST with a
 * start command gives the requesting package an empty JSON accumulator for the data type and
 * switches that type's collector on. Collectors then push samples through notifyData, which merges
 * each sample into every package's accumulator for that type. A stop command removes the
 * accumulator, returns it as a JSON string in a RESPONSE broadcast, and switches the collector off
 * once no package still records that type. A monitor REQUEST adds or removes the package from a
 * set that keeps the memory monitor running while the set is non-empty. registerReceiver must run
 * before any of these broadcasts are handled.
 */
package com.alibaba.doraemon.impl.health;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Debug;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.alibaba.doraemon.Doraemon;
import com.alibaba.doraemon.DoraemonLog;
import com.alibaba.doraemon.health.HealthWarner;
import com.alibaba.doraemon.health.NetworkMonitor;
import com.alibaba.doraemon.impl.health.collector.MemoryCollector;
import com.alibaba.doraemon.impl.health.collector.NetworkCollector;
import com.alibaba.doraemon.impl.health.collector.PowerCollector;
import com.alibaba.doraemon.impl.health.collector.ResponseCollector;
import com.alibaba.doraemon.impl.health.monitor.DefaultHealthWarner;
import com.alibaba.doraemon.impl.health.monitor.offline.oom.ImageLeakMonitor;
import com.alibaba.doraemon.impl.health.monitor.offline.oom.MemoryMonitor;
import com.alibaba.doraemon.impl.health.monitor.offline.oom.OOMInfo;
import com.alibaba.doraemon.impl.health.monitor.offline.strictmode.StrictModeMonitor;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocalModeImpl {
    /**
     * Created on the first getInstance call, which also fixes the Context kept for the rest of the
     * process.
     */
    private static LocalModeImpl sInstance;

    /**
     * Handles collector requests; a missing CMD or TYPE extra reads as 0.
     */
    private static BroadcastReceiver mCollectorReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.alibaba.doraemon.health.collector.REQUEST".equals(action)) {
                int cmd = intent.getIntExtra("com.alibaba.doraemon.health.CMD", 0);
                DoraemonLog.d("LocalModeImpl", "PKG=" + context.getPackageName() + " cmd=" + cmd);
                String pkgName = null;
                int type = 0;
                // start collecting
                if (BroadcastUtil.HEALTH_CMD_START_RECORD == cmd) {
                    type = intent.getIntExtra("com.alibaba.doraemon.health.TYPE", 0);
                    pkgName = intent.getStringExtra("com.alibaba.doraemon.health.PACKAGE");
                    // Requests with an invalid type or an empty package name are ignored and get
                    // no response broadcast.
                    if (BroadcastUtil.isValid(type) && !TextUtils.isEmpty(pkgName)) {
                        LocalModeImpl.getInstance(context).startRecord(type, pkgName);
                    }
                // stop collecting and send the collected data back to the requester
                } else if (BroadcastUtil.HEALTH_CMD_STOP_RECORD == cmd) {
                    type = intent.getIntExtra("com.alibaba.doraemon.health.TYPE", 0);
                    pkgName = intent.getStringExtra("com.alibaba.doraemon.health.PACKAGE");
                    if (BroadcastUtil.isValid(type) && !TextUtils.isEmpty(pkgName)) {
                        // stopRecord returns null when this package never started this type; the
                        // response is still sent, but without the DATA extra.
                        String data = LocalModeImpl.getInstance(context).stopRecord(type, pkgName);
                        Intent ackIntent = new Intent("com.alibaba.doraemon.health.collector.RESPONSE");
                        // Restricting delivery to the requesting package keeps other apps from
                        // receiving its collected data.
                        ackIntent.setPackage(pkgName);
                        if (!TextUtils.isEmpty(data)) {
                            ackIntent.putExtra("com.alibaba.doraemon.health.DATA", data);
                        }
                        ackIntent.putExtra("com.alibaba.doraemon.health.TYPE", type);
                        // The PACKAGE extra in the response holds this app's own package name, not
                        // the requester's.
                        ackIntent.putExtra("com.alibaba.doraemon.health.PACKAGE", context.getPackageName());
                        context.sendBroadcast(ackIntent);
                    }
                }
            }
        }
    };

    /**
     * Handles monitor requests, which only need a non-empty package name and carry no type.
     */
    private static BroadcastReceiver mMonitorReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.alibaba.doraemon.health.monitor.REQUEST".equals(action)) {
                int cmd = intent.getIntExtra("com.alibaba.doraemon.health.CMD", 0);
                DoraemonLog.d("LocalModeImpl", "PKG=" + context.getPackageName() + " cmd=" + cmd);
                String pkgName;
                // start monitoring
                if (BroadcastUtil.HEALTH_CMD_START_MONITOR == cmd) {
                    pkgName = intent.getStringExtra("com.alibaba.doraemon.health.PACKAGE");
                    if (!TextUtils.isEmpty(pkgName)) {
                        LocalModeImpl.getInstance(context).startMonitor(pkgName);
                    }
                // stop monitoring
                } else if (BroadcastUtil.HEALTH_CMD_STOP_MONITOR == cmd) {
                    pkgName = intent.getStringExtra("com.alibaba.doraemon.health.PACKAGE");
                    if (!TextUtils.isEmpty(pkgName)) {
                        LocalModeImpl.getInstance(context).stopMonitor(pkgName);
                    }
                }
            }
        }
    };

    /**
     * Each collector is created by switchCollector the first time its type is used, then reused
     * for every later start and stop.
     */
    private MemoryCollector mMemCollector;
    private PowerCollector mPowerCollector;
    private NetworkCollector mNetworkCollector;
    private ResponseCollector mResponseCollector;
    private StrictModeMonitor mStrictModeMonitor;
    private MemoryMonitor mMemoryMonitor;
    /**
     * Maps package name to type code to that package's JSON accumulator. Every read and write of
     * this map, and of mTypeCounts, happens while holding this map's lock.
     */
    private final HashMap<String, SparseArray<JSONObject>> mPkgTypeData = new HashMap<String, SparseArray<JSONObject>>();
    /**
     * Counts how many packages currently hold an accumulator for each type; the type's collector
     * is stopped when the count reaches zero.
     */
    SparseIntArray mTypeCounts = new SparseIntArray();
    /**
     * Packages that have asked for monitoring; the memory monitor runs while this set is
     * non-empty.
     */
    private final HashSet<String> mMonitorPkgs = new HashSet<String>();
    private HealthWarner mLocalHealthWarner = null;
    private Context mContext;
    /**
     * Set once the memory monitor has been started, so that later packages joining the set do not
     * start it again.
     */
    private boolean mIsStarted = false;

    private LocalModeImpl(Context context) {
        mContext = context;
    }

    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    public synchronized static LocalModeImpl getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new LocalModeImpl(context);
        }
        return sInstance;
    }

    /**
     * Both receivers are registered on the application context, so they stay registered
     * independently of the caller's lifetime.
     */
    public void registerReceiver(Context context) {
        IntentFilter userActionFilter = new IntentFilter("com.alibaba.doraemon.health.collector.REQUEST");
        context.getApplicationContext().registerReceiver(mCollectorReceiver, userActionFilter);

        userActionFilter = new IntentFilter("com.alibaba.doraemon.health.monitor.REQUEST");
        context.getApplicationContext().registerReceiver(mMonitorReceiver, userActionFilter);
    }


    /**
     * Type codes 1, 2, 4 and 8 select the memory, power, network and response collectors; any
     * other value does nothing.
     */
    private void switchCollector(int type, boolean enable) {
        switch (type) {
            // memory
            case 1:
                if (mMemCollector == null) {
                    mMemCollector = new MemoryCollector(mContext);
                }
                if (enable) {
                    mMemCollector.startRecord();
                } else {
                    mMemCollector.stopRecord();
                }
                break;
            // power
            case 2:
                if (mPowerCollector == null) {
                    mPowerCollector = new PowerCollector(mContext);
                }
                if (enable) {
                    mPowerCollector.startRecord();
                } else {
                    mPowerCollector.stopRecord();
                }
                break;
            // network
            case 4:
                if (mNetworkCollector == null) {
                    mNetworkCollector = new NetworkCollector(mContext);
                }
                if (enable) {
                    mNetworkCollector.startRecord();
                } else {
                    mNetworkCollector.stopRecord();
                }
                break;
            // response
            case 8:
                if (mResponseCollector == null) {
                    mResponseCollector = new ResponseCollector(mContext);
                }
                if (enable) {
                    mResponseCollector.startRecord();
                } else {
                    mResponseCollector.stopRecord();
                }
                break;
        }
    }

    public void startRecord(int type, String pkgName) {
        // The collector is started on every call, outside the lock, even when this package is
        // already recording this type.
        switchCollector(type, true);
        synchronized (mPkgTypeData) {
            SparseArray<JSONObject> typeData = mPkgTypeData.get(pkgName);
            if (typeData == null) {
                typeData = new SparseArray<JSONObject>();
                mPkgTypeData.put(pkgName, typeData);
            }
            JSONObject jsonObject = typeData.get(type);
            // The per-type count rises only when a new accumulator is created. For example, if
            // package A starts type 1 twice, the count is 1 after both calls, so a single stop
            // from A is enough to turn the collector off.
            if (jsonObject == null) {
                jsonObject = new JSONObject();
                typeData.put(type, jsonObject);
                int cnt = mTypeCounts.get(type);
                cnt += 1;
                mTypeCounts.put(type, cnt);
            }
        }
    }

    public String stopRecord(int type, String pkgName) {
        String resultStr = null;
        synchronized (mPkgTypeData) {
            SparseArray<JSONObject> typeData = mPkgTypeData.get(pkgName);
            if (typeData != null) {

                JSONObject jsonObject = typeData.get(type);
                if (jsonObject != null) {
                    // For memory (type 1), a fresh Debug.MemoryInfo snapshot and the image memory
                    // status are added under "OOMInfo" at the moment recording stops.
                    if (type == 1) {
                        OOMInfo mOOMInfo = new OOMInfo();
                        Debug.MemoryInfo memInfo = new Debug.MemoryInfo();
                        Debug.getMemoryInfo(memInfo);
                        mOOMInfo.setMemInfo(memInfo);
                        mOOMInfo.setmImageMemoryStatus(ImageLeakMonitor.getInstance(HealthImpl.sApplication).dumpImageMemoryInfo());
                        try {
                            JSONObject oomJson = mOOMInfo.toJson();
                            jsonObject.put("OOMInfo", oomJson);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    resultStr = jsonObject.toString();
                }

                // The type's entry is removed even when it held no accumulator. The package's
                // whole entry is dropped once it has no types left.
                typeData.remove(type);
                if (typeData.size() == 0) {
                    mPkgTypeData.remove(pkgName);
                }

                // The count is decremented only when an accumulator actually existed. For example,
                // if A and B both record type 4, the count is 2; A stopping leaves 1 and the
                // collector running, and B stopping brings it to 0, deletes the count and stops
                // the network collector.
                if (jsonObject != null) {
                    int cnt = mTypeCounts.get(type);
                    cnt -= 1;
                    if (cnt <= 0) {
                        mTypeCounts.delete(type);
                        switchCollector(type, false);
                    } else {
                        mTypeCounts.put(type, cnt);
                    }
                }
            }
        }
        return resultStr;
    }

    /**
     * Calls made before any network recording has started find no collector and are dropped.
     */
    public void addNetworkMonitor(String moduleName, NetworkMonitor monitor) {
        if (mNetworkCollector != null) {
            mNetworkCollector.addNetworkMonitor(moduleName, monitor);
        }
    }

    /**
     * The first package to request monitoring starts the memory monitor. In debug mode it also
     * creates a DefaultHealthWarner, but only when no warner has been set. Later requests only add
     * the package to the set.
     */
    public void startMonitor(String pkgName) {
        mMonitorPkgs.add(pkgName);
        if (!mIsStarted) {
            if (mMemoryMonitor == null) {
                mMemoryMonitor = new MemoryMonitor(HealthImpl.sApplication);
            }
            mMemoryMonitor.start();
            int runningMode = Doraemon.getRunningMode();
            if (runningMode == Doraemon.MODE_DEBUG) {
                if (mLocalHealthWarner == null) {
                    mLocalHealthWarner = new DefaultHealthWarner(mContext);
                }
            }
            mIsStarted = true;
        }
    }

    /**
     * When the set becomes empty, the monitor is stopped and the flag cleared, so the next
     * startMonitor starts it again. Removing a package that is not in the set still leads to a
     * stop if the set is empty.
     */
    public void stopMonitor(String pkgName) {
        mMonitorPkgs.remove(pkgName);
        if (mMonitorPkgs.size() == 0) {
            if (mMemoryMonitor != null) {
                mMemoryMonitor.stop();
            }
            mIsStarted = false;
        }
    }

    /**
     * Forwards to the StrictModeMonitor singleton, independently of any recording or monitoring
     * state.
     */
    public void startStrictMode() {
        StrictModeMonitor.getInstance().enableThreadStrictMode();
    }

    public void stopStrictMode() {
        StrictModeMonitor.getInstance().disableStrictMode();
    }

    public void enableStrictModeVmPolicy() {
        StrictModeMonitor.getInstance().enableStrictModeVmPolicy();
    }

    public void disableStrictModeVmPolicy() {
        StrictModeMonitor.getInstance().disableStrictModeVmPolicy();
    }

    /**
     * A warner set here survives startMonitor, which creates a default warner only when none is
     * present. Passing null turns notifyWarn into a no-op.
     */
    public void setLocalHealthWarner(HealthWarner warner) {
        mLocalHealthWarner = warner;
    }

    /**
     * Objects are watched only in debug mode and only after startMonitor has created the memory
     * monitor; otherwise the call does nothing.
     */
    public void watchLeakObject(Object obj) {
        int runningMode = Doraemon.getRunningMode();
        if (mMemoryMonitor != null && runningMode == Doraemon.MODE_DEBUG) {
            mMemoryMonitor.watch(obj);
        }
    }

    /**
     * Fans one sample out to every package currently recording this type, and does nothing for
     * null data or for an unknown dataType. The size cases need a Long, and the thread case needs
     * a String.
     */
    public void notifyData(int type, int dataType, Object data) {
        if (data == null) {
            return;
        }
        synchronized (mPkgTypeData) {
            for (Map.Entry<String, SparseArray<JSONObject>> entry : mPkgTypeData.entrySet()) {
                SparseArray<JSONObject> jsonMap = entry.getValue();
                if (jsonMap != null) {
                    JSONObject jsonObject = jsonMap.get(type);
                    if (jsonObject != null) {
                        switch (dataType) {
                            // bitmaps size added
                            case MemoryCollector.TYPE_IMAGE_BITMAP_ADD:
                                try {
                                    // A missing key reads as 0 through optLong, so the total
                                    // starts from zero. For example, 100 plus 50 gives 150.
                                    jsonObject.put("bitmapsSize",
                                            (jsonObject.optLong("bitmapsSize") + (Long) data));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                break;
                            // bitmaps size reduced, never below zero
                            case MemoryCollector.TYPE_IMAGE_BITMAP_DES:
                                try {
                                    // The total is clamped at zero. For example, 150 minus 50
                                    // gives 100, while 30 minus 50 gives 0.
                                    jsonObject.put("bitmapsSize",
                                            (jsonObject.optLong("bitmapsSize")
                                                    > (Long) data ? (jsonObject.optLong("bitmapsSize") - (Long) data) : 0L));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                break;
                            // image bytes size added
                            case MemoryCollector.TYPE_IMAGE_IMAGEBYTES_ADD:

                                try {
                                    jsonObject.put("imageBytesSize",
                                            (jsonObject.optLong("imageBytesSize") + (Long) data));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                break;
                            // image bytes size reduced, never below zero
                            case MemoryCollector.TYPE_IMAGE_IMAGEBYTES_DES:

                                try {
                                    jsonObject.put("imageBytesSize",
                                            (jsonObject.optLong("imageBytesSize")
                                                    > (Long) data ? (jsonObject.optLong("imageBytesSize")
                                                    - (Long) data) : 0L));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                break;
                            case ResponseCollector.TYPE_STAT_EVENT_INFO:
                                try {
                                    // The array is created on the first event and appended to
                                    // after that, so events stay in arrival order.
                                    JSONArray array = jsonObject.optJSONArray("StatInfo");
                                    if (array == null) {
                                        array = new JSONArray();
                                    }

                                    array.put(data);
                                    jsonObject.put("StatInfo", array);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                break;
                            case NetworkCollector.TYPE_NETWORK_OTHER_INFO:
                                try {
                                    JSONArray lwpArray = jsonObject.optJSONArray("LwpInfo");
                                    if (lwpArray == null) {
                                        lwpArray = new JSONArray();
                                    }

                                    lwpArray.put(data);
                                    jsonObject.put("LwpInfo", lwpArray);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                break;
                            case PowerCollector.TYPE_DEVICE_USED_INFO:
                                try {
                                    JSONArray devArray = jsonObject.optJSONArray("DeviceInfo");
                                    if (devArray == null) {
                                        devArray = new JSONArray();
                                    }

                                    devArray.put(data);
                                    jsonObject.put("DeviceInfo", devArray);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                break;
                            case NetworkCollector.TYPE_NETWORK_REQUEST_INFO:
                                try {
                                    JSONArray devArray = jsonObject.optJSONArray("RequestInfo");
                                    if (devArray == null) {
                                        devArray = new JSONArray();
                                    }

                                    devArray.put(data);
                                    jsonObject.put("RequestInfo", devArray);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                break;
                            // counts occurrences per thread key
                            case PowerCollector.TYPE_THREAD_USED_INFO:
                                try {
                                    JSONObject threadObj = jsonObject.optJSONObject("ThreadInfo");
                                    if (threadObj == null) {
                                        threadObj = new JSONObject();
                                    }
                                    String key = (String) data;
                                    // optInt reads a missing key as 0, so a thread's first report
                                    // stores 1 and its third stores 3.
                                    Integer num = threadObj.optInt(key);
                                    num = num + 1;
                                    threadObj.put(key, num);
                                    jsonObject.put("ThreadInfo", threadObj);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                break;
                        }
                        jsonMap.put(type, jsonObject);
                    }
                }
            }
        }
    }

    /**
     * Warnings are dropped when no warner is set.
     */
    public void notifyWarn(int warnCode, String desc) {
        if (mLocalHealthWarner != null) {
            mLocalHealthWarner.warn(warnCode, desc);
        }
    }
}
