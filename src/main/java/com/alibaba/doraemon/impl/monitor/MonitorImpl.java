package com.alibaba.doraemon.impl.monitor;

import android.content.Context;

import com.alibaba.doraemon.monitor.Monitor;
import com.alibaba.doraemon.monitor.SystemResListener;

/**
 * Hands listeners to the monitor of each system resource type named in the mask. Wake locks (type
 * 4) are watched through WacklockMonitor.
 */
public class MonitorImpl implements Monitor {

    private static final int TYPE_WAKELOCK = 4;

    private final WacklockMonitor mWacklockMonitor;

    public MonitorImpl(Context context) {
        mWacklockMonitor = new WacklockMonitor(context);
    }

    @Override
    public void addSystemResListener(int types, SystemResListener listener) {
        if ((types & TYPE_WAKELOCK) != 0) {
            mWacklockMonitor.addSystemResListener(listener);
        }
    }

    @Override
    public void removeSystemResListener(int types, SystemResListener listener) {
        if ((types & TYPE_WAKELOCK) != 0) {
            mWacklockMonitor.removeSystemResListener(listener);
        }
    }
}
