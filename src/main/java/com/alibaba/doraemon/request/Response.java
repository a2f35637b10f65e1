package com.alibaba.doraemon.request;

import java.util.Map;

/**
 * Result of a request. The body is closed once the receiver's onRequestFinsh returns.
 */
public interface Response {

    public boolean isSuccess();

    public String getErrorDescription();

    public int getStatusCode();

    public Map<String, String> getResponseHeaders();

    public String getResponseHeader(String key);

    public RequestInputStream getResponseBody();

    public long dataLength();
}
