package com.alibaba.doraemon.impl.eventbus;

/**
 * Watches the events the EventButler dispatches: when one is sent, before and after it runs, and
 * when it is cleared without running.
 */
public abstract class EventMonitorTask {

    public abstract void onEventStart(Object event);

    public abstract void onBeforeEventExecute(Object event);

    public abstract void onAfterEventExecute(Object event);

    public abstract void onEventClear(Object event);
}
