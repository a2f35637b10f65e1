/*
 * Wraps a caller's Callback for one request and checks the shared SessionStatus in every hook, so
 * nothing reaches the caller once the session is cancelled. Before sending, it sets a Client-OS
 * header, adds If-None-Match from a stored ETag for eligible GET requests, and puts the OAuth
 * access token into an Authorization Bearer header. After success it stores the response ETag with
 * the result. On OAuth-related service errors it calls the provider's lifecycle listener instead
 * of the caller.
 */
package com.selrovel.sdk.android.spi.http.impl;

import android.os.Build;

import com.selrovel.sdk.android.ETagProvider;
import com.selrovel.sdk.android.Selrovel;
import com.selrovel.sdk.android.exception.NetworkException;
import com.selrovel.sdk.android.exception.ServiceException;
import com.selrovel.sdk.android.spi.SessionStatus;
import com.selrovel.sdk.android.spi.http.Callback;
import com.selrovel.sdk.android.spi.http.ServiceTicket;
import com.selrovel.sdk.android.support.SystemUtil;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;

public class CallbackAdapter<T> implements Callback<T> {

    private Callback<T>    callback;
    private SessionStatus  sessionStatus;
    /**
     * Reruns the whole request; it is handed to the OAuth lifecycle listener on token errors so
     * the listener can retry.
     */
    private Selrovel.RedoTask       redoTask;
    private String         url;
    private String         method;
    /**
     * Response headers from setHeaders; onSuccess searches them for an ETag, so they must be set
     * before onSuccess or no ETag is stored.
     */
    private Header[]       headers;

    public CallbackAdapter(String url, String method, Callback<T> callback,
            Selrovel.RedoTask redoTask, SessionStatus sessionStatus) {

        this.url = url;
        this.method = method;
        this.callback = callback;
        this.redoTask = redoTask;
        this.sessionStatus = sessionStatus;
    }

    public void setHeaders(Header[] headers) {
        this.headers = headers;
    }

    @Override
    public boolean onPreExecute(ServiceTicket ticket, Map<String, Object> requestParams,
            Map<String, String> requestHeader) {

        // These checks run before any header is touched, so a cancelled session or a missing
        // callback stops the request with nothing added.
        if (sessionStatus.isCancelled()) {
            return false;
        }

        if (callback == null) {
            return false;
        }

        if (SystemUtil.isYunOSSystem()) {
            requestHeader.put("Client-OS", "Lemur");
        } else {
            requestHeader.put("Client-OS", Build.MODEL);
        }

        // ETags apply only to GET, compared case-insensitively, with an ETagSupportCallback whose
        // enableETag needs every configured ETag parameter present with an equal string value. For
        // example, eTagParams {page="1"} matches requestParams page=1 as an Integer, because
        // String.valueOf gives "1". The cache id is then the URL plus the hashCode of those
        // parameters.
        if ("get".equalsIgnoreCase(method) && callback instanceof ETagSupportCallback) {
            @SuppressWarnings("unchecked")
            ETagSupportCallback<T> cb = (ETagSupportCallback<T>) callback;
            boolean enable = cb.enableETag(requestParams);
            if (enable) {
                cb.setEtagId(url);
                ETagProvider.ETag<?> etag = cb.load();
                // If-None-Match is sent only when a stored ETag exists and has a key.
                if (etag != null && etag.getKey() != null) {
                    requestHeader.put("If-None-Match", etag.getKey());
                }
            }
        }

        // When the parameters lack a token, it comes from the current OAuth provider; the map is
        // created if null so that doOnPreExecute has a token to move.
        if (requestParams == null || requestParams.get("access_token") == null) {
            if (Selrovel.currentOAuthProvider().getOAuthToken() != null) {
                if (requestParams == null) {
                    requestParams = new HashMap<String, Object>();
                }
                requestParams.put("access_token",
                        Selrovel.currentOAuthProvider().getOAuthToken().getAccess_token());
                return doOnPreExecute(ticket, requestParams, requestHeader);
            } else {
                // With no token, the session is suspended and the listener gets a redo task that
                // resumes the session before rerunning the request; execution then falls through
                // to return false, so this attempt is not sent.
                this.sessionStatus.suspend();
                Selrovel.currentOAuthProvider().getOAuthLifcycleListener()
                        .onAccessTokenExpired(new Selrovel.RedoTask() {

                            @Override
                            public void redo() {
                                sessionStatus.resume();
                                redoTask.redo();
                            }
                        });
            }
        } else {
            return doOnPreExecute(ticket, requestParams, requestHeader);
        }

        return false;
    }

    private boolean doOnPreExecute(ServiceTicket ticket, Map<String, Object> requestParams,
            Map<String, String> requestHeader) {

        if (sessionStatus.isCancelled()) {
            return false;
        }

        if (callback == null) {
            return false;
        }

        // Move the access token from the parameters into the Authorization header.
        requestHeader.put("Authorization", "Bearer " + requestParams.get("access_token"));
        // The caller's onPreExecute then sees parameters without the token and the header already
        // set, and its return value decides whether the request proceeds.
        requestParams.remove("access_token");

        return callback.onPreExecute(ticket, requestParams, requestHeader);
    }

    @Override
    public void onProgressUpdate(Integer... progress) {

        if (sessionStatus.isCancelled()) {
            return;
        }

        if (callback == null) {
            return;
        }
        callback.onProgressUpdate(progress);
    }

    @Override
    public void onSuccess(T result) {

        if (sessionStatus.isCancelled()) {
            return;
        }

        if (callback == null) {
            return;
        }

        // Takes the first header named ETag, matched case-insensitively; if headers were never set
        // nothing is stored, and ETagSupportCallback.store skips a null header, so a response
        // without an ETag leaves the earlier entry in place.
        if (callback instanceof ETagSupportCallback) {
            @SuppressWarnings("unchecked")
            ETagSupportCallback<T> cb = (ETagSupportCallback<T>) callback;
            Header etagHeader = null;
            if (headers != null) {
                for (Header header : headers) {
                    if (header.getName().equalsIgnoreCase("ETag")) {
                        etagHeader = header;
                        break;
                    }
                }
                cb.store(etagHeader, result);
            }
        }

        // The caller's onSuccess runs only after the ETag and result are stored.
        callback.onSuccess(result);
    }

    @Override
    public void onServiceException(ServiceException exception) {

        if (sessionStatus.isCancelled()) {
            return;
        }

        if (callback == null) {
            return;
        }

        String error = exception.getError();

        // invalid_request and expired_token first notify the factory's AccessTokenListener if one
        // exists, then ask the OAuth listener to handle expiry with redoTask. The other listed
        // codes go only to the lifecycle listener, and for all of them the caller's
        // onServiceException is not called. For example, "invalid_grant" triggers
        // onRefreshTokenExpired and the caller hears nothing.
        if ("invalid_request".equals(error) || "expired_token".equals(error)) {
            if (Selrovel.getServiceClientFactory() != null 
                    && Selrovel.getServiceClientFactory().getAccessTokenListener() != null) {
                Selrovel.getServiceClientFactory().getAccessTokenListener().onAccessTokenInvalid();
            }
            Selrovel.currentOAuthProvider().getOAuthLifcycleListener()
                    .onAccessTokenExpired(redoTask);
        } else if ("invalid_grant".equals(error)) {
            Selrovel.currentOAuthProvider().getOAuthLifcycleListener().onRefreshTokenExpired();
        } else if ("invalid_token".equals(error)) {
            Selrovel.currentOAuthProvider().getOAuthLifcycleListener().onAccessTokenInvalid();
        } else if ("user_in_black_list".equals(error)){
            Selrovel.currentOAuthProvider().getOAuthLifcycleListener().userInBlackList();
        } else if ("user_blocked".equals(error)){
            Selrovel.currentOAuthProvider().getOAuthLifcycleListener().userBlocked();
        } else {
            callback.onServiceException(exception);
        }
    }

    @Override
    public void onNetworkException(NetworkException exception) {

        if (sessionStatus.isCancelled()) {
            return;
        }

        if (callback == null) {
            return;
        }

        callback.onNetworkException(exception);
    }

    @Override
    public void onPostExecute() {

        if (sessionStatus.isCancelled()) {
            return;
        }

        if (callback == null) {
            return;
        }

        callback.onPostExecute();
    }
}
