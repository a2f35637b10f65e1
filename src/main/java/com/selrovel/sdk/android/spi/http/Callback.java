/*
 * Declares the hooks a request reports through: a gate before execution, progress updates,
 * success, service or network errors, and a closing hook.
 */
package com.selrovel.sdk.android.spi.http;

import com.selrovel.sdk.android.exception.NetworkException;
import com.selrovel.sdk.android.exception.ServiceException;

import java.util.Map;

public interface Callback<T> {

    /**
     * Returning false stops the request; CallbackAdapter also returns false when the session is
     * cancelled or no callback is set.
     */
    public boolean onPreExecute(ServiceTicket ticket, Map<String, Object> requestParams,
            Map<String, String> requestHeader);

    public void onProgressUpdate(Integer... progress);

    public void onSuccess(T result);

    public void onServiceException(ServiceException exception);

    public void onNetworkException(NetworkException exception);

    public void onPostExecute();
    
    /**
     * The constructor is private, so instance() hands out the one shared Void object.
     */
    public final static class Void {

        static volatile Void   instance = new Void();

        private Void() {

        }

        public static Void instance() {
            return instance;
        }
    }

}
