package com.alibaba.doraemon.request;

/**
 * How many times a request is tried, and how long each try may wait for the server.
 */
public interface RetryPolicy {

    public int getRetryCount();

    public int getCurrentTimeout();
}
