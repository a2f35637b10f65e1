/*
 * Posts session keys or tokens to the /oauth/sso exchange endpoints under mApiHost and returns the
 * JSON reply as a map. Each Sync method builds a form parameter map, calls the inherited doPost
 * with a full URL, parses the body and wraps JSONException and IOException into ServiceException
 * with codes from ExceptionCode. Each Async method runs its Sync counterpart on a new thread and
 * reports through the LWAccountBridgeCallback. mApiHost is read at request time, so setApiHost
 * only affects requests started after it.
 */
package com.selrovel.account.bridge.service.impl;

import android.os.Handler;
import android.os.Message;

import com.selrovel.account.bridge.callback.LWAccountBridgeCallback;
import com.selrovel.account.bridge.exception.ExceptionCode;
import com.selrovel.account.bridge.exception.ServiceException;
import com.selrovel.account.bridge.net.BaseService;
import com.selrovel.account.bridge.service.TokenExchangeService;
import com.selrovel.account.bridge.utils.JsonHelper;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TokenExchangeServiceImpl extends BaseService implements TokenExchangeService {
    private static final int MESSAGE_TOP_SESSION_EXCHANGE_LW_TOKEN = 10;

    /**
     * Default host used until setApiHost replaces it; every Sync method builds its endpoint URL
     * from this value.
     */
    private String mApiHost = "https://auth.selrovel.com";

    /**
     * The no-argument Handler binds to the Looper of the thread constructing this service, so
     * construction needs a thread that has one.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                default:
                    super.handleMessage(msg);
            }
        }
    };

    public String getApiHost() {
        return mApiHost;
    }

    @Override
    public void setApiHost(String apiHost) {
        this.mApiHost = String.format("https://%1$s", apiHost);
    }

    @Override
    public Map<String, Object> getLWTokenByTopSessionSync(
            String topSessionkey, String appKey, String appSecret) throws ServiceException {
        Map<String, String> param = new HashMap<String, String>();
        param.put("session_key", topSessionkey);
        param.put("app_key", appKey);
        param.put("app_secret", appSecret);
        try {
            // The URL must be complete here because doPost adds no host; with the default host
            // this posts to the exchange_token.htm path under it.
            String result = doPost(String.format("%1$s/oauth/sso/exchange_token.htm", mApiHost), param);
            JSONObject jsonObject = new JSONObject(result);
            return JsonHelper.toMap(jsonObject);

        } catch (JSONException e) {
            e.printStackTrace();
            // Parse failures become JSON_EXCEPTION and I/O failures IO_EXCEPTION; a
            // ServiceException thrown by doResult passes through unchanged with its own code.
            throw new ServiceException(ExceptionCode.JSON_EXCEPTION, e.getMessage());
        } catch (IOException e) {
            e.printStackTrace();
            throw new ServiceException(ExceptionCode.IO_EXCEPTION, e.getMessage());
        }
    }

    @Override
    public void getLWTokenByTopSessionAsync(
            final String topSessionKey, final String appKey, final String appSecret,
            final LWAccountBridgeCallback callback) throws ServiceException {
        // With a null callback nothing happens: no thread is started and no request is sent.
        if (callback != null) {
            // One new thread per call, and the callback runs on that worker thread, not the
            // caller's, so a UI update from it must be posted back.
            new Thread() {
                @Override
                public void run() {
                    try {
                        callback.onSuccess(getLWTokenByTopSessionSync(topSessionKey, appKey, appSecret));
                    } catch (ServiceException e) {
                        // I/O and JSON failures arrive here as ServiceException too, so they reach
                        // onServiceException with IO_EXCEPTION or JSON_EXCEPTION as the code,
                        // description first and code second.
                        callback.onServiceException(e.getError_description(), e.getError());
                        e.printStackTrace();
                    }
                }
            }.start();
        }
    }

    @Override
    public Map<String, Object> getTopSessionByLWTokenSync(String lwToken, String appKey) throws ServiceException {
        Map<String, String> param = new HashMap<String, String>();
        param.put("app_key", appKey);
        param.put("access_token", lwToken);
        try {
            // Same flow as the token exchange, sending the token as access_token and returning the
            // whole reply as a map.
            String result = doPost(String.format("%1$s/oauth/sso/exchange_top_session_key.htm", mApiHost), param);
            JSONObject jsonObject = new JSONObject(result);
            return JsonHelper.toMap(jsonObject);

        } catch (JSONException e) {
            e.printStackTrace();
            throw new ServiceException(ExceptionCode.JSON_EXCEPTION, e.getMessage());
        } catch (IOException e) {
            e.printStackTrace();
            throw new ServiceException(ExceptionCode.IO_EXCEPTION, e.getMessage());
        }
    }

    @Override
    public void getTopSessionByLWTokenAsync(
            final String lwToken, final String appKey, final LWAccountBridgeCallback callback) throws ServiceException {
        if (callback != null) {
            new Thread() {
                @Override
                public void run() {
                    try {
                        callback.onSuccess(getTopSessionByLWTokenSync(lwToken, appKey));

                    } catch (ServiceException e) {
                        e.printStackTrace();
                        callback.onServiceException(e.getError_description(), e.getError());
                    }
                }
            }.start();
        }
    }

    @Override
    public Map<String, Object> getMTopSidByLWTokenSync(String lwToken, String appKey, String appName)
            throws ServiceException {
        Map<String, String> param = new HashMap<String, String>();
        param.put("access_token", lwToken);
        param.put("app_key", appKey);
        param.put("app_name", appName);
        param.put("deviceId", "62ac938cf8acb8al0274");
        param.put("imei", "kfa");
        param.put("imsi", "faf");
        param.put("ttid", "fdafa");
        try {
            String result = doPost(String.format("%1$s/oauth/sso/exchange_mTop_sid.htm", mApiHost), param);
            JSONObject jsonObject = new JSONObject(result);
            // Only the nested "value" object is converted; when the key is absent the method
            // returns null, so the async variant can pass null to onSuccess. A "value" that is not
            // an object throws JSONException, which is reported as JSON_EXCEPTION.
            if (jsonObject.has("value")) {
                jsonObject = jsonObject.getJSONObject("value");
                return JsonHelper.toMap(jsonObject);
            } else {
                return null;
            }

        } catch (JSONException e) {
            e.printStackTrace();
            throw new ServiceException(ExceptionCode.JSON_EXCEPTION, e.getMessage());
        } catch (IOException e) {
            e.printStackTrace();
            throw new ServiceException(ExceptionCode.IO_EXCEPTION, e.getMessage());
        }
    }

    @Override
    public void getMTopSidByLWTokenAsync(
            final String lwToken,
            final String appKey,
            final String appName,
            final LWAccountBridgeCallback callback) throws ServiceException {
        if (callback != null) {
            new Thread() {
                @Override
                public void run() {
                    try {
                        callback.onSuccess(getMTopSidByLWTokenSync(lwToken, appKey, appName));

                    } catch (ServiceException e) {
                        e.printStackTrace();
                        callback.onServiceException(e.getError_description(), e.getError());
                    }
                }
            }.start();
        }
    }


    @Override
    public Map<String, Object> getAlipaySessionUidByLWTokenSync(String lwToken, String deviceId)
            throws ServiceException {
        Map<String, String> param = new HashMap<String, String>();
        param.put("device_id", deviceId);
        param.put("access_token", lwToken);
        try {
            String result = doPost(String.format("%1$s/oauth/sso/exchange_alipay_session.htm", mApiHost), param);
            final JSONObject jsonObject = new JSONObject(result);

            HashMap<String, Object> rs=new HashMap<String, Object>();
            // get throws JSONException when "value" is missing, giving JSON_EXCEPTION. The value
            // is stored as it is, not run through JsonHelper, so a nested object stays a
            // JSONObject inside the single-entry map.
            rs.put("value",jsonObject.get("value"));
            return rs;

        } catch (JSONException e) {
            e.printStackTrace();
            throw new ServiceException(ExceptionCode.JSON_EXCEPTION, e.getMessage());
        } catch (IOException e) {
            e.printStackTrace();
            throw new ServiceException(ExceptionCode.IO_EXCEPTION, e.getMessage());
        }
    }


    @Override
    public void getAlipaySessionBuidByLWTokenAsync(
            final String lwToken, final String deviceId, final LWAccountBridgeCallback callback) throws ServiceException {
        if (callback != null) {
            new Thread() {
                @Override
                public void run() {
                    try {
                        // Same wrapper pattern as the other Async methods: no callback means no
                        // request, and any ServiceException goes to onServiceException.
                        callback.onSuccess(getAlipaySessionUidByLWTokenSync(lwToken, deviceId));

                    } catch (ServiceException e) {
                        e.printStackTrace();
                        callback.onServiceException(e.getError_description(), e.getError());

                    }
                }
            }.start();
        }
    }
}
