package com.alibaba.doraemon.impl.request;

import com.alibaba.doraemon.image.memory.PooledByteBuffer;

import java.util.Map;

/**
 * What BasicNetwork got from the server. data is null when the body was stored in a cache client
 * instead of memory; errorCode is one of BasicNetwork.Content's codes.
 */
public class NetworkResponse {

    public final int statusCode;

    public final boolean isSuccess;

    public final PooledByteBuffer data;

    public final int errorCode;

    public final Map<String, String> headers;

    public NetworkResponse(int statusCode, boolean isSuccess, PooledByteBuffer data, int errorCode,
            Map<String, String> headers) {
        this.statusCode = statusCode;
        this.isSuccess = isSuccess;
        this.data = data;
        this.errorCode = errorCode;
        this.headers = headers;
    }
}
