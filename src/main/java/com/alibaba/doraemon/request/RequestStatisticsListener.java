package com.alibaba.doraemon.request;

/**
 * Hears the traffic and the results of every request; tag is the request URL.
 */
public interface RequestStatisticsListener {

    public void onRequestTraffic(long txDataLen, long rxDataLen, String tag);

    public void onRequestSuccess(long size, long duration, String tag);

    public void onRequestFailed(long httpErrCode, long duration, String tag, String errMsg);

    public void onHitCacheSuccess(String tag);

    public void onHitCacheFailed(String tag);
}
