package com.alibaba.doraemon.monitor;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The calls recorded for one type of system resource.
 */
public class CallStatistics {

    /** One recorded call: when, which method, called from where, with which arguments. */
    public static class Record {
        public long     mCallTime;
        public String   mMethod;
        public String   mCaller;
        public String[] mParams;
    }

    public int          mType;

    public List<Record> mRecords = new CopyOnWriteArrayList<Record>();
}
