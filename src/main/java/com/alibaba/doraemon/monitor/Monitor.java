package com.alibaba.doraemon.monitor;

/**
 * Artifact "MONITOR": watches the calls the app makes to system resources. The type is a mask of
 * SystemResListener's types (255 for all).
 */
public interface Monitor {

    public void addSystemResListener(int types, SystemResListener listener);

    public void removeSystemResListener(int types, SystemResListener listener);
}
