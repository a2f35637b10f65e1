/*
 * Adds HTTPS post variants to ServiceClient: one returns the result typed by TypeInfo or throws,
 * and the other reports through a Callback and returns a ServiceTicket.
 */
package com.selrovel.sdk.android.spi.http;

import com.selrovel.sdk.android.common.TypeInfo;
import com.selrovel.sdk.android.exception.NetworkException;
import com.selrovel.sdk.android.exception.ServiceException;
import com.selrovel.sdk.android.spi.ServiceClient;

import java.util.Map;

/**
 * Service client with HTTPS post requests.
 */
public interface HttpServiceClient extends ServiceClient {

    public <T> T doHttpsPost(Map<String, Object> requestParams, TypeInfo type)
            throws NetworkException, ServiceException;

    public <T> ServiceTicket doHttpsPost(Map<String, Object> requestParams, Callback<T> callback);

}
