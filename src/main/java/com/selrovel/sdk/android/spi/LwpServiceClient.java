package com.selrovel.sdk.android.spi;

import com.selrovel.sdk.android.spi.http.Callback;
import com.selrovel.sdk.android.spi.http.ServiceTicket;

import java.util.Map;

/**
 * Define service client for lwp messaging service.
 */
public interface LwpServiceClient {

    /**
     * Execute a lwp request.
     * 
     * @param requestParams
     *            request data.
     * @param callback a callback listener to monitor the request state.
     * @return a service ticket that used to cancel/redo the request.
     */
    public <T> ServiceTicket doLwpRequest(Map<String, Object> requestParams, Callback<T> callback);
}
