/*
 * Base Callback with empty hooks and an onPreExecute that returns true, so a subclass need
 * implement only onSuccess, and the request proceeds unless onPreExecute is overridden.
 */
package com.selrovel.sdk.android.spi.http.impl;

import com.selrovel.sdk.android.exception.NetworkException;
import com.selrovel.sdk.android.exception.ServiceException;
import com.selrovel.sdk.android.spi.http.Callback;
import com.selrovel.sdk.android.spi.http.ServiceTicket;

import java.util.Map;

public abstract class GeneralCallback<T> implements Callback<T> {

    @Override
    public abstract void onSuccess(T result);

    @Override
    public void onPostExecute() {
    }

    @Override
    public void onProgressUpdate(Integer... progress) {
    }

    @Override
    public boolean onPreExecute(ServiceTicket ticket, Map<String, Object> requestParams,
            Map<String, String> requestHeader) {
        // CallbackAdapter returns this value as its own result, so true lets the request go ahead.
        return true;
    }

    @Override
    public void onServiceException(ServiceException exception) {

    }

    @Override
    public void onNetworkException(NetworkException exception) {
    }
}
