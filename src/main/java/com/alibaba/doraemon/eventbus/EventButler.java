package com.alibaba.doraemon.eventbus;

import com.alibaba.doraemon.impl.eventbus.EventMonitorTask;

/**
 * Artifact "EVENTBUTLER": dispatches events (Intents, Messages) and tells its monitors about each.
 */
public interface EventButler {

    public void registerEventMonitor(EventMonitorTask monitor);

    public void unregisterEventMonitor(EventMonitorTask monitor);
}
