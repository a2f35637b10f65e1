package com.alibaba.doraemon.impl.eventbus;

import com.alibaba.doraemon.eventbus.EventButler;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EventButlerImpl implements EventButler {

    private final List<EventMonitorTask> mMonitors = new CopyOnWriteArrayList<EventMonitorTask>();

    @Override
    public void registerEventMonitor(EventMonitorTask monitor) {
        if (monitor != null && !mMonitors.contains(monitor)) {
            mMonitors.add(monitor);
        }
    }

    @Override
    public void unregisterEventMonitor(EventMonitorTask monitor) {
        mMonitors.remove(monitor);
    }
}
