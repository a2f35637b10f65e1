/*
 * Reports network traffic from two sources as category-4 data for LocalModeImpl. The first source
 * is a local "TRAFFIC_EVENT" broadcast, reported as request info. The second is any number of
 * per-module NetworkMonitor instances, reported as other info tagged with the module name.
 * mMonitors keeps every monitor that has been added, across start/stop cycles. mNetEventListeners
 * holds only the wrappers attached during the current recording, so stopRecord can detach exactly
 * those. All public methods are synchronized on the collector, which keeps the two maps and
 * mIsStart consistent.
 */
package com.alibaba.doraemon.impl.health.collector;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.alibaba.doraemon.Doraemon;
import com.alibaba.doraemon.DoraemonLog;
import com.alibaba.doraemon.health.NetworkMonitor;
import com.alibaba.doraemon.impl.health.LocalModeImpl;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class NetworkCollector {

    private static final String TAG = "NetworkCollector";

    public static final int TYPE_NETWORK_REQUEST_INFO   = 806363153;
    public static final int TYPE_NETWORK_OTHER_INFO     = 806361476;

    Context mContext;

    private boolean mIsStart;

    /**
     * Keyed by module name. Adding a monitor under an existing name replaces the entry.
     */
    private HashMap<String, NetworkMonitor> mMonitors = new HashMap<String, NetworkMonitor>();

    private HashMap<String, NetEventListenerWrapper> mNetEventListeners = new HashMap<String, NetEventListenerWrapper>();

    /**
     * A missing TX or RX extra is reported as 0.
     */
    private BroadcastReceiver mRequestListener = new BroadcastReceiver() {
        @Override
        public void onReceive(android.content.Context context, Intent intent) {
            long txDataLen = intent.getLongExtra("TRAFFIC_TX", 0);
            long rxDataLen = intent.getLongExtra("TRAFFIC_RX", 0);
            String url = intent.getStringExtra("TRAFFIC_URL");

            DoraemonLog.d(TAG, "Request txDataLen="+txDataLen + " rxDataLen="+rxDataLen + " url="+url);


            JSONObject data = new JSONObject();
            try {
                data.put("rxDataLen", rxDataLen);
                data.put("txDataLen", txDataLen);
                data.put("url", url);

                LocalModeImpl.getInstance(mContext).notifyData(4, TYPE_NETWORK_REQUEST_INFO, data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    public NetworkCollector(Context context) {
        mContext = context;
    }

    public synchronized void startRecord() {
        if ( !mIsStart ) {
            Set<Map.Entry<String, NetworkMonitor>> entrys = mMonitors.entrySet();

            // Each known monitor gets a new wrapper, which is also stored so that stopRecord can
            // remove that same instance.
            if ( entrys.size() > 0 ) {
                for ( Map.Entry<String, NetworkMonitor> entry : entrys ) {
                    String module = entry.getKey();
                    NetworkMonitor monitor = entry.getValue();

                    NetEventListenerWrapper wrapper = new NetEventListenerWrapper(mContext, module);

                    monitor.setNetworkListener(wrapper);
                    mNetEventListeners.put(module, wrapper);
                }
            }

            // Registration and unregistration both take the LocalBroadcastManager from
            // Doraemon.getContext(), so they act on the same manager.
            LocalBroadcastManager.getInstance(Doraemon.getContext()).registerReceiver(mRequestListener,
                    new IntentFilter("TRAFFIC_EVENT"));

            mIsStart = true;
        }
    }

    public synchronized void stopRecord() {
        Set<Map.Entry<String, NetworkMonitor>> entrys = mMonitors.entrySet();

        if ( entrys.size() > 0 ) {
            for ( Map.Entry<String, NetworkMonitor> entry : entrys ) {
                String module = entry.getKey();
                NetworkMonitor monitor = entry.getValue();
                // The wrapper is taken out of the map before it is detached. A module added while
                // recording was stopped has no wrapper, and gets null here.
                NetEventListenerWrapper wrapper = mNetEventListeners.remove(module);
                monitor.removeNetworkListener(wrapper);
            }
            // The map should already be empty after the removals above; clearing it also drops any
            // entries left for modules that are no longer listed.
            mNetEventListeners.clear();
        }

        LocalBroadcastManager.getInstance(Doraemon.getContext()).unregisterReceiver(mRequestListener);

        mIsStart = false;
    }

    public synchronized void addNetworkMonitor(String moduleName, NetworkMonitor monitor) {
        mMonitors.put(moduleName, monitor);

        // If recording is already running, the new monitor is attached immediately, so it starts
        // reporting without a restart.
        if ( mIsStart ) {
            NetEventListenerWrapper wrapper = new NetEventListenerWrapper(mContext, moduleName);
            monitor.setNetworkListener(wrapper);
            mNetEventListeners.put(moduleName, wrapper);
        }
    }

    /**
     * Bound to one module name, which it adds as "moduleName" to every report. This lets the same
     * data type carry traffic from several monitors.
     */
    static class NetEventListenerWrapper implements NetworkMonitor.NetEventListener {

        String module;
        Context context;

        public NetEventListenerWrapper(Context context, String module) {
            this.context = context;
            this.module = module;
        }

        @Override
        public void onRequest(long txDataLen, long rxDataLen, String url) {
            DoraemonLog.d("NetEventListenerWrapper", module + " txDataLen="+txDataLen + " rxDataLen="+rxDataLen + " url="+url);

            JSONObject data = new JSONObject();
            try {
                data.put("moduleName", module);
                data.put("rxDataLen", rxDataLen);
                data.put("txDataLen", txDataLen);
                data.put("url", url);

                LocalModeImpl.getInstance(context).notifyData(4, TYPE_NETWORK_OTHER_INFO, data);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

}
