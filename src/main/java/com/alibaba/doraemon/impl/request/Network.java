package com.alibaba.doraemon.impl.request;

/**
 * Performs a request against the network.
 */
public interface Network {

    public NetworkResponse performRequest(VolleyRequest<?> request) throws VolleyError;
}
