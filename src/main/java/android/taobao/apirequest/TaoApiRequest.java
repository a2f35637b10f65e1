/*
 * Builds signed request URLs for the API gateway on top of ApiRequest. Callers add URL params and
 * data params, then call generalRequestUrl. That method appends device and app identifiers, folds
 * the data params into one JSON "data" param, signs the whole param map, strips internal keys and
 * hands off to the superclass to format the URL. The ISign and the IMEI/IMSI values are static and
 * shared by every instance, so init and setISign should run before any request is built.
 * resetParams clears both maps so that one instance can be reused.
 */
package android.taobao.apirequest;

import android.content.Context;
import android.taobao.common.SDKConfig;
import android.taobao.common.SDKConstants;
import android.taobao.common.i.ISign;
import android.taobao.deviceid.DeviceIDManager;
import android.text.TextUtils;

import com.taobao.statistic.TBS;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import unnamed.DeviceInfo3;
import unnamed.Logger4;

/**
 * 淘宝SDK适用的API请求，实现了安全与授权的处理
 */
public class TaoApiRequest extends ApiRequest {

    private static ISign mSign;
    protected HashMap<String, String> dataParams = new HashMap<String, String>();
    private static String imei;
    private static String imsi;

    public static void init(Context context) {
        // Until this runs, imei and imsi stay null and are passed as null to addParams in
        // generalRequestUrl.
        imei = DeviceInfo3.getImei(context);
        imsi = DeviceInfo3.getImsi(context);
    }

    public void addParams(Object[] urlParams) {
        if (urlParams != null) {
            for (int i = 0; i < urlParams.length; i++) {
                // Each element must be a Map.Entry with a String key and value, or the cast throws
                // ClassCastException.
                this.addParams(((Map.Entry<String, String>) urlParams[i]).getKey(),
                        ((Map.Entry<String, String>) urlParams[i]).getValue());
            }
        }
    }

    public void addDataParam(Object[] dataParams) {
        if (dataParams != null) {
            for (int i = 0; i < dataParams.length; i++) {
                this.addDataParam(((Map.Entry<String, String>) dataParams[i]).getKey(),
                        ((Map.Entry<String, String>) dataParams[i]).getValue());
            }
        }
    }

    public void addDataParam(Map<String, String> urlParams) {
        if (urlParams != null) {
            // This goes through the Object[] overload, which hands each entry to the two-string
            // form, where null keys or values are dropped.
            this.addDataParam(urlParams.entrySet().toArray());
        }
    }

    /**
     * 添加data中使用的参数
     */
    public void addDataParam(String key, String value) {
        if (key != null && value != null) {
            dataParams.put(key, value);
        }
    }

    public void resetParams() {
        params.clear();
        dataParams.clear();
    }

    @Override
    public String generalRequestUrl(String baseUrl) {
        return generalRequestUrl(baseUrl, true);
    }

    public String generalRequestUrl(String baseUrl, boolean needsign) {

        this.addParams("ttid", SDKConfig.getInstance().getGlobalTTID());
        this.addParams("imei", imei);
        this.addParams("imsi", imsi);
        String deviceId = DeviceIDManager.getInstance().getLocalDeviceID(
                SDKConfig.getInstance().getGlobalContext(),
                SDKConfig.getInstance().getGlobalAppkey());
        if (!TextUtils.isEmpty(deviceId)) {
            this.addParams("deviceId", deviceId);
        }

        if (dataParams.size() > 0) {
            // Data params are serialized before signing so that the signature covers the resulting
            // "data" value.
            processDataParam();
        }

        if (needsign) {
            Date currentTime = new Date();
            long timestamp = currentTime.getTime() / 1000;
            // A "t" already set by the caller or by an earlier call is kept, so repeated calls
            // sign the same time value.
            if (!params.containsKey("t")) {
                this.addParams("t", String.valueOf(currentTime.getTime()));
            }

            this.addParams("appKey", SDKConfig.getInstance().getGlobalAppkey());
            String oldWaySign = null;
            String apiName = params.get("api");
            String sign = null;
            if (mSign != null) {
                sign = mSign.getSign(params);
                if (TextUtils.isEmpty(SDKConfig.getInstance().getGlobalAppSecret())) {
                    oldWaySign = sign;
                } else {
                    // appSecret is put into params only so that the inherited getSign can include
                    // it, and it is removed again before the URL is built.
                    this.addParams("appSecret", SDKConfig.getInstance().getGlobalAppSecret());

                    oldWaySign = getSign(baseUrl);
                    String errorMsg = null;
                    // When both signs exist, the old-style sign wins and any mismatch is logged
                    // and sent as a statistics event. A missing custom sign falls back to the old
                    // one, a missing old sign keeps the custom one, and if both are missing the
                    // sign becomes null.
                    if (TextUtils.isEmpty(sign) && TextUtils.isEmpty(oldWaySign)) {
                        errorMsg = "api=" + apiName + "  two signs value are null ";
                        sign = null;
                    } else if (TextUtils.isEmpty(sign)) {
                        errorMsg = "api=" + apiName + " customSign is null --- oldSign==" + oldWaySign;
                        sign = oldWaySign;
                    } else if (TextUtils.isEmpty(oldWaySign)) {
                        errorMsg = "api=" + apiName + " old sign is null --- customSign==" + sign;
                    } else if (!oldWaySign.equals(sign)) {
                        // 不相等才报
                        errorMsg = "  customSign != old sign  api=" + apiName + "----customSign==" + sign + "---old Sign==" + oldWaySign;
                        sign = oldWaySign;
                    } else {
                        sign = oldWaySign;
                    }
                    if (!TextUtils.isEmpty(errorMsg)) {
                        Logger4.error("tag_sign", errorMsg);
                        TBS.Ext.commitEvent("tag_sign", SDKConstants.ID_PAGE_SIGN_STAT, errorMsg);
                    }
                }

            } else {
                // With neither an ISign nor an app secret, no sign is computed and a null sign is
                // added below.
                if (TextUtils.isEmpty(SDKConfig.getInstance().getGlobalAppSecret())) {
                    Logger4.error("tag_sign", "必须提供继承ISign接口的加签对象或者Appsecret");
                } else {
                    Logger4.debug("tag_sign", "old sign method with appsecret ");
                    this.addParams("appSecret", SDKConfig.getInstance().getGlobalAppSecret());

                    oldWaySign = this.getSign(baseUrl);
                    sign = oldWaySign;
                }
            }

            super.addParams("sign", sign);
        }

        if (params.containsKey("appSecret")) {
            params.remove("appSecret");
        }

        if (!params.containsKey("v")) {
            // The version defaults to "*" when the caller set none.
            params.put("v", "*");
        }

        if (params.containsKey("ecode")) {
            params.remove("ecode");
        }

        return super.generalRequestUrl(baseUrl);
    }

    protected void processDataParam() {
        // 把参数进行拼装
        org.json.JSONObject jso = new org.json.JSONObject(dataParams);
        String jsoStr = jso.toString();

        super.addParams("data", jsoStr);
    }


    /**
     * 允许提供Isign的设置，安全使用
     */
    public static void setISign(ISign sign) {
        TaoApiRequest.mSign = sign;
    }
}
