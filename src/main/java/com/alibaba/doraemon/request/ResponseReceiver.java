package com.alibaba.doraemon.request;

/**
 * Hears one request: its start, its download progress and its end with the response.
 */
public interface ResponseReceiver {

    public void onRequestStarted(Request request);

    public void onProgressChange(Request request, long totalSize, long downloadSize);

    public void onRequestFinsh(Request request, Response response);
}
