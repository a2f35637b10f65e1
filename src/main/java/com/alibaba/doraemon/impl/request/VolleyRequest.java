package com.alibaba.doraemon.impl.request;

import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.doraemon.request.CacheClient;
import com.alibaba.doraemon.request.Request;
import com.alibaba.doraemon.request.RetryPolicy;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * The engine's side of a request: URL, method, body, retry policy, cache settings and the
 * listeners its result is delivered to. T is the type of the parsed result.
 */
public abstract class VolleyRequest<T> {

    public interface Method {
        int GET = 0;
        int POST = 1;
    }

    private static final String DEFAULT_PARAMS_ENCODING = "UTF-8";

    private String mUrl;

    private String mRedirectUrl;

    private int mMethod = Method.GET;

    protected VolleyResponse.Listener<T> mListener;

    protected VolleyResponse.ErrorListener mErrorListener;

    private RetryPolicy mRetryPolicy;

    private boolean mShouldCache = true;

    private volatile boolean mCanceled = false;

    private boolean mResponseDelivered = false;

    private boolean mSurpportRange = true;

    private String mCacheKey;

    private CacheClient mCacheClient;

    private Cache.Entry mCacheEntry;

    private Request mRequest;

    private long mStartTime;

    public void setUrl(String url) {
        mUrl = url;
        mRedirectUrl = null;
    }

    /** The URL to fetch: where the server redirected to, else the URL set. */
    public String getUrl() {
        return mRedirectUrl != null ? mRedirectUrl : mUrl;
    }

    public String getOriginUrl() {
        return mUrl;
    }

    public void setRedirectUrl(String redirectUrl) {
        mRedirectUrl = redirectUrl;
    }

    public void setMethod(int method) {
        mMethod = method;
    }

    public int getMethod() {
        return mMethod;
    }

    public void setListener(VolleyResponse.Listener<T> listener) {
        mListener = listener;
    }

    public void setErrorListener(VolleyResponse.ErrorListener listener) {
        mErrorListener = listener;
    }

    public void setRetryPolicy(RetryPolicy retryPolicy) {
        mRetryPolicy = retryPolicy;
    }

    public RetryPolicy getRetryPolicy() {
        return mRetryPolicy;
    }

    /** Milliseconds a try may wait for the server. */
    public int getTimeoutMs() {
        return mRetryPolicy == null ? DefaultRetryPolicy.DEFAULT_TIMEOUT_MS : mRetryPolicy.getCurrentTimeout();
    }

    public void setShouldCache(boolean shouldCache) {
        mShouldCache = shouldCache;
    }

    public boolean shouldCache() {
        return mShouldCache;
    }

    public void setCacheKey(String key) {
        mCacheKey = key;
    }

    /** The key set, else the URL as set. */
    public String getCacheKey() {
        return mCacheKey != null ? mCacheKey : mUrl;
    }

    public void setCacheClient(CacheClient client) {
        mCacheClient = client;
    }

    public CacheClient getCacheClient() {
        return mCacheClient;
    }

    public Cache.Entry getCacheEntry() {
        return mCacheEntry;
    }

    public void setCacheEntry(Cache.Entry entry) {
        mCacheEntry = entry;
    }

    public void setRequest(Request request) {
        mRequest = request;
    }

    /** The Request of the public API this one runs for. */
    public Request getRequest() {
        return mRequest;
    }

    public void setStartTime(long startTime) {
        mStartTime = startTime;
    }

    public long getStartTime() {
        return mStartTime;
    }

    public boolean isSurpportRange() {
        return mSurpportRange;
    }

    public void setSurpportRange(boolean surpportRange) {
        mSurpportRange = surpportRange;
    }

    public void cancel() {
        mCanceled = true;
    }

    public boolean isCanceled() {
        return mCanceled;
    }

    public void markDelivered() {
        mResponseDelivered = true;
    }

    public boolean hasHadResponseDelivered() {
        return mResponseDelivered;
    }

    public void addMarker(String tag) {
        VolleyLog.v("%s %s", tag, getUrl());
    }

    public void finish(String tag) {
        addMarker(tag);
    }

    /** Traffic of the request is counted under the hash of its host. */
    public int getTrafficStatsTag() {
        String url = getUrl();
        if (!TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            if (uri != null) {
                String host = uri.getHost();
                if (host != null) {
                    return host.hashCode();
                }
            }
        }
        return 0;
    }

    /** Extra headers of the request; none unless a subclass adds some. */
    public Map<String, String> getHeaders() throws AuthFailureError {
        return new HashMap<String, String>();
    }

    /** Form parameters of the body; none unless a subclass adds some. */
    protected Map<String, String> getParams() throws AuthFailureError {
        return null;
    }

    public String getBodyContentType() {
        return "application/x-www-form-urlencoded; charset=" + DEFAULT_PARAMS_ENCODING;
    }

    /** The parameters, form encoded; null when there are none. */
    public byte[] getPostBody() throws AuthFailureError {
        Map<String, String> params = getParams();
        if (params != null && params.size() > 0) {
            return encodeParameters(params, DEFAULT_PARAMS_ENCODING);
        }
        return null;
    }

    public byte[] getBody() throws AuthFailureError {
        return getPostBody();
    }

    private byte[] encodeParameters(Map<String, String> params, String paramsEncoding) {
        StringBuilder encodedParams = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (encodedParams.length() > 0) {
                    encodedParams.append('&');
                }
                encodedParams.append(URLEncoder.encode(entry.getKey(), paramsEncoding));
                encodedParams.append('=');
                encodedParams.append(URLEncoder.encode(entry.getValue(), paramsEncoding));
            }
            return encodedParams.toString().getBytes(paramsEncoding);
        } catch (UnsupportedEncodingException uee) {
            throw new RuntimeException("Encoding not supported: " + paramsEncoding, uee);
        }
    }

    protected abstract VolleyResponse<T> parseNetworkResponse(NetworkResponse response);

    /** A subclass may turn a network error into a more precise one. */
    protected VolleyError parseNetworkError(VolleyError volleyError) {
        return volleyError;
    }

    protected abstract void deliverResponse(int statusCode, T response, long length, Map<String, String> headers);

    public void deliverError(VolleyError error) {
        if (mErrorListener != null) {
            mErrorListener.onErrorResponse(error);
        }
    }

    public void deliverProgress(long totalSize, long downloadSize) {
        if (mListener != null) {
            mListener.onProgressChange(totalSize, downloadSize);
        }
    }
}
