package com.alibaba.doraemon.request;

import com.alibaba.doraemon.Priority;

import java.util.Map;

/**
 * One HTTP or local-file request (artifact "REQUEST", a new one for each lookup). It is composed
 * with the setters, then start() queues it; the ResponseReceiver hears its start, progress and
 * end. Requests of one URL are merged while one of them runs.
 */
public interface Request {

    public void start();

    public boolean cancel(boolean force);

    public boolean isCanceled();

    public Request setRequestUrl(String url);

    public Request setRequestParam(String key, String value);

    public Request setRequestParams(Map<String, String> params);

    public Request setRequestBody(byte[] body);

    public Request setRequestPolicy(RetryPolicy policy);

    public boolean isCacheable();

    public Request setCacheable(boolean enable);

    public Request setPriority(Priority priority);

    public Request setTag(int key, Object tag);

    public Object getTag(int key);

    public void addReqest2Group(String strGroup);

    public void removeReqFromGroup(String strGroup);

    public void cancelGroupRequest(boolean mayInterruptIfRunning);

    public void pauseGroupRequset();

    public void resumeGroupRequest();

    public void setUrlRewriter(UrlRewriter urlRewriter);

    public void pauseRequset();

    public void resumeRequest();

    public Request markHugeDownload();

    public boolean isHugeDownload();

    public String getCacheKey();

    public Request setReadCacheOnly(boolean cacheOnly);

    public boolean isReadCacheOnly();

    public Request setCacheKey(String key);

    public Request setResponseReceiver(ResponseReceiver receiver);

    public String getRequestUrl();

    public Request setCacheClient(CacheClient client);

    public Priority getPriority();

    public void registerStatisticsListener(RequestStatisticsListener listener);

    public void unregisterStatisticsListener(RequestStatisticsListener listener);
}
