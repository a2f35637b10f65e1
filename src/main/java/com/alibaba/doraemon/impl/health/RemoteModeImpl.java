/*
 * Drives health recording and monitoring in other packages by sending request broadcasts and
 * routing the broadcast replies back to registered callbacks. startRecord and stopRecord keep, for
 * each package, a bit mask of the record types that are running. stopRecord also queues a
 * HealthDataCollector under that package and type, and it registers mCollectorReceiver, whose
 * replies pass through notifyData so the reported data reaches those collectors once before they
 * are dropped. addHealthWarner keeps mMonitorReceiver registered while any warner exists, and each
 * nonzero warning reply is sent through notifyWarn to the warner for the reported package. Both
 * callbacks run as tasks on the "THREAD" artifact in the "HEALTH" group.
 */
package com.alibaba.doraemon.impl.health;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.SparseArray;

import com.alibaba.doraemon.Doraemon;
import com.alibaba.doraemon.DoraemonLog;
import com.alibaba.doraemon.health.HealthDataCollector;
import com.alibaba.doraemon.health.HealthWarner;

import java.util.ArrayList;
import java.util.HashMap;

public class RemoteModeImpl {
    /**
     * Lazily created singleton; both receivers reach the shared maps through getInstance.
     */
    private static RemoteModeImpl sInstance;
    /**
     * Static receiver for monitor replies, registered and unregistered by addHealthWarner and
     * removeHealthWarner. A WARNCODE of 0, which is also the default when the extra is missing, is
     * only logged.
     */
    private static BroadcastReceiver mMonitorReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.alibaba.doraemon.health.monitor.RESPONSE".equals(action)) {
                final int warnCode = intent.getIntExtra("com.alibaba.doraemon.health.WARNCODE", 0);
                DoraemonLog.d("RemoteModeImpl", "PKG" + context.getPackageName() + " warnCode=" + warnCode);
                if (warnCode != 0) {
                    final String warnDesc = intent.getStringExtra("com.alibaba.doraemon.health.WARNDESC");
                    final String packageName = intent.getStringExtra("com.alibaba.doraemon.health.PACKAGE");
                    // The warning is passed to a pooled thread, and notifyWarn starts a further
                    // task, so HealthWarner.warn runs off the broadcast-delivery thread.
                    com.alibaba.doraemon.threadpool.Thread thread = (com.alibaba.doraemon.threadpool.Thread) Doraemon.getArtifact("THREAD");
                    thread.start(new Runnable() {
                        @Override
                        public void run() {
                            RemoteModeImpl.getInstance().notifyWarn(packageName, warnCode, warnDesc);
                        }
                    });
                }
            }
        }
    };

    /**
     * Package name mapped to a bit mask of the record types it has started, guarded by its own
     * monitor.
     */
    private final HashMap<String, Integer> mPkgStartTypes = new HashMap<String, Integer>();
    /**
     * Package name mapped to record type and then to the collectors waiting for that type's data;
     * notifyData removes emptied entries.
     */
    private final HashMap<String, SparseArray<ArrayList<HealthDataCollector>>> mPkgCollectors = new HashMap<String, SparseArray<ArrayList<HealthDataCollector>>>();
    /**
     * One warner per package; adding a second warner for the same package replaces the first.
     */
    private final HashMap<String, HealthWarner> mHealthWarners = new HashMap<String, HealthWarner>();

    /**
     * Whether mCollectorReceiver is currently registered. stopRecord sets it, and notifyData
     * clears it once no types remain started.
     */
    private boolean mIsRegReceiver = false;

    private RemoteModeImpl() {
    }

    /**
     * Class-level synchronization keeps concurrent first calls from both receivers from creating
     * two instances.
     */
    public synchronized static RemoteModeImpl getInstance() {
        if (sInstance == null) {
            sInstance = new RemoteModeImpl();
        }
        return sInstance;
    }

    public void startRecord(Context context, int type, String packageName) {
        // Record types per package are kept as a bit mask
        synchronized (mPkgStartTypes) {
            Integer existType = mPkgStartTypes.get(packageName);
            if (existType == null) {
                existType = type;
            } else {
                // If any bit of type is already set, the method returns without broadcasting.
                // Example: with 1 stored, type 2 stores 3 and sends the request, while a later
                // type 1 returns at once.
                if ((existType & type) != 0) {
                    return;
                }
                existType |= type;
            }
            mPkgStartTypes.put(packageName, existType);
        }
        // The request is sent only to packageName and carries this app's package so the target
        // knows where to reply.
        Intent newIntent = new Intent("com.alibaba.doraemon.health.collector.REQUEST");
        newIntent.setPackage(packageName);
        newIntent.putExtra("com.alibaba.doraemon.health.CMD", BroadcastUtil.HEALTH_CMD_START_RECORD);
        newIntent.putExtra("com.alibaba.doraemon.health.TYPE", type);
        newIntent.putExtra("com.alibaba.doraemon.health.PACKAGE", context.getPackageName());
        context.sendBroadcast(newIntent);
    }

    public void stopRecord(Context context, int type, String packageName, HealthDataCollector dataReceiver) {
        synchronized (mPkgStartTypes) {
            Integer existType = mPkgStartTypes.get(packageName);
            // If no bit of type is started, the method returns before queuing the collector or
            // broadcasting. Example: with 3 stored, stopping 1 stores 2, and stopping 2 then
            // clears the bits to 0 and removes the entry.
            if (existType != null && (existType & type) != 0) {
                existType &= ~type;
                if (existType == 0) {
                    mPkgStartTypes.remove(packageName);
                } else {
                    mPkgStartTypes.put(packageName, existType);
                }
            } else {
                return;
            }
        }

        synchronized (mPkgCollectors) {
            SparseArray<ArrayList<HealthDataCollector>> typeCollectors = mPkgCollectors.get(packageName);
            if (typeCollectors == null) {
                typeCollectors = new SparseArray<ArrayList<HealthDataCollector>>();
                mPkgCollectors.put(packageName, typeCollectors);
            }
            ArrayList<HealthDataCollector> collectors = typeCollectors.get(type);
            if (collectors == null) {
                collectors = new ArrayList<HealthDataCollector>();
                typeCollectors.put(type, collectors);
            }
            // Collectors for the same package and type pile up here until one reply delivers data
            // to all of them.
            collectors.add(dataReceiver);
            // The receiver is registered once and before the stop request goes out, so it is in
            // place when the reply arrives.
            synchronized (mCollectorReceiver) {
                if (!mIsRegReceiver) {
                    IntentFilter filter = new IntentFilter("com.alibaba.doraemon.health.collector.RESPONSE");
                    context.registerReceiver(mCollectorReceiver, filter);
                    mIsRegReceiver = true;
                }
            }
        }
        
        // The stop command is what prompts the target to send back its recorded data as a
        // collector RESPONSE.
        Intent newIntent = new Intent("com.alibaba.doraemon.health.collector.REQUEST");
        newIntent.setPackage(packageName);
        newIntent.putExtra("com.alibaba.doraemon.health.CMD", BroadcastUtil.HEALTH_CMD_STOP_RECORD);
        newIntent.putExtra("com.alibaba.doraemon.health.TYPE", type);
        newIntent.putExtra("com.alibaba.doraemon.health.PACKAGE", context.getPackageName());
        context.sendBroadcast(newIntent);
    }

    /**
     * Both the target and the PACKAGE extra name the monitored package, whereas record requests
     * put this app's package in the extra.
     */
    public void startMonitor(Context context, String packageName) {
        Intent intent = new Intent("com.alibaba.doraemon.health.monitor.REQUEST");
        intent.putExtra("com.alibaba.doraemon.health.CMD", BroadcastUtil.HEALTH_CMD_START_MONITOR);
        intent.putExtra("com.alibaba.doraemon.health.PACKAGE", packageName);
        intent.setPackage(packageName);
        context.sendBroadcast(intent);
    }

    public void stopMonitor(Context context, String packageName) {
        Intent intent = new Intent("com.alibaba.doraemon.health.monitor.REQUEST");
        intent.putExtra("com.alibaba.doraemon.health.CMD", BroadcastUtil.HEALTH_CMD_STOP_MONITOR);
        intent.putExtra("com.alibaba.doraemon.health.PACKAGE", packageName);
        context.sendBroadcast(intent);
    }

    public void addHealthWarner(Context context, String packageName, HealthWarner warner) {
        synchronized (mHealthWarners) {
            // The receiver is registered only when the map is empty before the put, so later adds,
            // including repeats for the same package, do not register it again.
            if (mHealthWarners.size() == 0) {
                IntentFilter filter = new IntentFilter("com.alibaba.doraemon.health.monitor.RESPONSE");
                context.registerReceiver(mMonitorReceiver, filter);
            }
            mHealthWarners.put(packageName, warner);
        }
    }

    public void removeHealthWarner(Context context, String packageName) {
        synchronized (mHealthWarners) {
            // The existed check keeps a remove for an unknown package from unregistering the
            // receiver when the map is already empty.
            boolean existed = mHealthWarners.containsKey(packageName);
            mHealthWarners.remove(packageName);
            if (existed && mHealthWarners.size() == 0) {
                context.unregisterReceiver(mMonitorReceiver);
            }
        }
    }

    public void notifyData(final Context context, final int type, final String packageName, final String data) {
        com.alibaba.doraemon.threadpool.Thread thread = (com.alibaba.doraemon.threadpool.Thread) Doraemon.getArtifact("THREAD");
        thread.addThread2Group("HEALTH");
        thread.start(new Runnable() {
            @Override
            public void run() {
                // Delivery holds mPkgCollectors, so stopRecord cannot add a collector to a list
                // while it is being iterated.
                synchronized (mPkgCollectors) {
                    SparseArray<ArrayList<HealthDataCollector>> typeCollectors = mPkgCollectors.get(packageName);
                    if (typeCollectors != null) {
                        ArrayList<HealthDataCollector> collectors = typeCollectors.get(type);
                        if (collectors != null) {
                            for (HealthDataCollector collector : collectors) {
                                collector.onDataCollect(data);
                            }
                        }
                        // The type's entry is removed even when it held no list, so a later reply
                        // for the same type finds nothing unless stopRecord queues new collectors.
                        typeCollectors.remove(type);
                        if (typeCollectors.size() == 0) {
                            mPkgCollectors.remove(packageName);
                        }
                    }
                    // The collector receiver is released only once no package has any started
                    // record type left.
                    if (mPkgStartTypes.size() == 0 && mIsRegReceiver) {
                        context.unregisterReceiver(mCollectorReceiver);
                        mIsRegReceiver = false;
                    }
                }
            }
        });
    }

    public void notifyWarn(String packageName, int warnCode, String warnDesc) {
        // Final copies so the anonymous Runnable can capture the arguments.
        final int warnCodeFinal = warnCode;
        final String warnDescFinal = warnDesc;
        final String packageNameFinal = packageName;
        com.alibaba.doraemon.threadpool.Thread thread = (com.alibaba.doraemon.threadpool.Thread) Doraemon.getArtifact("THREAD");
        thread.addThread2Group("HEALTH");
        thread.start(new Runnable() {
            @Override
            public void run() {
                synchronized (mHealthWarners) {
                    // A warning for a package with no registered warner is dropped.
                    HealthWarner healthWarner = mHealthWarners.get(packageNameFinal);
                    if (healthWarner != null) {
                        healthWarner.warn(warnCodeFinal, warnDescFinal);
                    }
                }
            }
        });
    }

    /**
     * Instance receiver registered by stopRecord. Replies whose type fails BroadcastUtil.isValid
     * or whose package name is empty are ignored. The DATA string is passed on unchanged, even if
     * null.
     */
    private final BroadcastReceiver mCollectorReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.alibaba.doraemon.health.collector.RESPONSE".equals(action)) {
                String dataStr = intent.getStringExtra("com.alibaba.doraemon.health.DATA");
                int type = intent.getIntExtra("com.alibaba.doraemon.health.TYPE", 0);
                String pkgName = intent.getStringExtra("com.alibaba.doraemon.health.PACKAGE");
                if (BroadcastUtil.isValid(type) && !TextUtils.isEmpty(pkgName)) {
                    RemoteModeImpl.getInstance().notifyData(context, type, pkgName, dataStr);
                }
            }
        }
    };
}
