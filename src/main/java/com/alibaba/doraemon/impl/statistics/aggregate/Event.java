package com.alibaba.doraemon.impl.statistics.aggregate;

/**
 * An event of a module, timed from its creation.
 */
public abstract class Event {
    public String mModuleName;
    public String mEventName;
    public long   mStart;

    public Event(String module, String event) {
        mModuleName = module;
        mEventName = event;
        mStart = System.currentTimeMillis();
    }
}
