package com.alibaba.doraemon.monitor;

/**
 * Told of each call to a watched system resource. Types: 1 sensor, 2 alarm, 4 wake lock.
 */
public interface SystemResListener {

    public void onSystemResCalled(int type, String methodName, StackTraceElement stack, Object... params);
}
