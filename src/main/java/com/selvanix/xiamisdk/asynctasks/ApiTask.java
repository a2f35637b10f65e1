/*
 * Base for background calls to the Xiami API: it holds the method name, parameters and OAuth
 * client, and reports loading start and end to an optional listener on the UI thread. After
 * execution it calls onRefreshTokenExpired if the background work flagged an expired token. The
 * GET and POST subclasses call backgroundPrepare first in doInBackground and pass the response to
 * parse.
 */
package com.selvanix.xiamisdk.asynctasks;

import android.os.AsyncTask;

import com.selvanix.xiamisdk.data.ApiResponse;
import com.selvanix.xiamisdk.oauth.XiamiOAuth;

import java.util.HashMap;
import java.util.Map;

public abstract class ApiTask<Params, Progress, Result> extends
        AsyncTask<Params, Progress, Result> {

    public interface OnLoadChangeListener {
        public void onLoadChanged(boolean isLoading);
    }

    String mMethod;
    XiamiOAuth mApi;
    Map<String, Object> mParams;
    OnLoadChangeListener mListener;
    /**
     * Written in doInBackground and read in onPostExecute; AsyncTask makes that hand-off visible
     * across the two threads.
     */
    boolean refreshTokenExpired = false;//the refresh token is expired. when it's true, onRefreshTokenExpired() is called after execution

    public ApiTask(XiamiOAuth api, String method, Map<String, Object> params) {
        this.mMethod = method;
        this.mApi = api;
        this.mParams = params;
    }
    
    
    public ApiTask(XiamiOAuth api, String method) {
        this(api,method,null);
    }

    protected abstract boolean isNetworkAllow();

    public void setOnLoadChangeListener(OnLoadChangeListener l) {
        this.mListener = l;
    }

    protected XiamiOAuth getOAuth() {
        return mApi;
    }

    /**
     * True only for a non-empty string of lowercase ASCII letters and whitespace: "network error"
     * passes, "Network error" and "" do not, and null gives false.
     */
    protected final static boolean isNoChinese(String s) {
        return s == null ? false : s.matches("[a-z\\s]+");
    }

    protected void setParams(Map<String, Object> params) {
        this.mParams = params;
    }

    /**
     * Creates the map on first use; a map passed to the constructor is written into directly.
     */
    protected void putParams(String key, Object value) {
        if (mParams == null)
            mParams = new HashMap<String, Object>();
        mParams.put(key, value);
    }

    @Override
    protected void onPreExecute() {
        if (mListener != null)
            mListener.onLoadChanged(true);
        super.onPreExecute();
    }

    protected abstract Result parse(ApiResponse resp);

    protected void backgroundPrepare() {

    }

    /**
     * Called after execution if the refresh token has expired.<br>
     * Should be implemented by subClass if the expired refresh token needs a
     * certain respond.<br>
     */
    protected abstract void onRefreshTokenExpired();

    @Override
    protected void onPostExecute(Result result) {
        super.onPostExecute(result);

        if (mListener != null)
            mListener.onLoadChanged(false);

        if (refreshTokenExpired)
            onRefreshTokenExpired();
    };

}
