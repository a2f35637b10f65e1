/*
 * Forwards every hook except onSuccess to an inner Callback and does nothing when that callback is
 * null. onSuccess stays abstract, and the inner callback's onSuccess is never called here, so a
 * subclass must forward success itself if the inner callback should see it.
 */
package com.selrovel.sdk.android.spi.http.impl;

import com.selrovel.sdk.android.exception.NetworkException;
import com.selrovel.sdk.android.exception.ServiceException;
import com.selrovel.sdk.android.spi.http.Callback;
import com.selrovel.sdk.android.spi.http.ServiceTicket;

import java.util.Map;

public abstract class GeneralCallbackWrapper<T> implements Callback<T> {

    /**
     * May be null; each forwarding method then returns without doing anything.
     */
    private Callback<T> callback;

    public GeneralCallbackWrapper(Callback<T> callback) {
        this.callback = callback;
    }

    @Override
    public abstract void onSuccess(T result);

    @Override
    public boolean onPreExecute(ServiceTicket ticket, Map<String, Object> requestParams,
            Map<String, String> requestHeader) {
        // With no inner callback this returns true so the request proceeds, matching
        // GeneralCallback's default.
        return callback != null ? callback.onPreExecute(ticket, requestParams, requestHeader) : true;
    }

    @Override
    public void onProgressUpdate(Integer... progress) {
        if (callback != null) {
            callback.onProgressUpdate(progress);
        }
    }

    @Override
    public void onServiceException(ServiceException exception) {
        if (callback != null) {
            callback.onServiceException(exception);
        }
    }

    @Override
    public void onNetworkException(NetworkException exception) {
        if (callback != null) {
            callback.onNetworkException(exception);
        }
    }

    @Override
    public void onPostExecute() {
        if (callback != null) {
            callback.onPostExecute();
        }
    }
}
