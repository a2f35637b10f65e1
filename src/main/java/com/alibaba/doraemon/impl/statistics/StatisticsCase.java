package com.alibaba.doraemon.impl.statistics;

/**
 * A custom duration case: what it is called, the event it is logged under and when it started.
 * mtype 0 starts at the case, 1 at the page's resume, 2 at the fragment's switch.
 */
public class StatisticsCase {
    public int    mtype;
    public String mCaseName;
    public int    mEventId;
    public String mEventName;
    public String mActionName;
    public long   mStartTime;
}
