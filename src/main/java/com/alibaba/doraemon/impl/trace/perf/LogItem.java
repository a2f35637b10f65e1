package com.alibaba.doraemon.impl.trace.perf;

/**
 * The samples of one monitor point gathered since the last flush: their sum and how many.
 */
public class LogItem {
    public double sum;
    public int    count;
}
