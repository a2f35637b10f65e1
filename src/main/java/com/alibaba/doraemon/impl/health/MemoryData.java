/*
 * Plain holder for one memory sample: a time label and native, total and Dalvik memory values.
 */
package com.alibaba.doraemon.impl.health;

public class MemoryData {
    public String time;
    public double memNative;
    public double memTotal;
    public double memDalvik;
}
