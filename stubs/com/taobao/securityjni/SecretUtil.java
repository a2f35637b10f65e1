// Stand-in for the security library's class com.taobao.securityjni.SecretUtil (the maker's
// security library, not fetched; it signs requests with keys kept in its native code). Here a
// signature is an HMAC-SHA1 of the data, keyed with the token secret and the app key the caller
// puts in the DataContext, in Base64.
package com.taobao.securityjni;

import android.content.ContextWrapper;
import android.util.Base64;

import com.taobao.securityjni.tools.DataContext;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class SecretUtil {

    public SecretUtil(ContextWrapper context) {
    }

    /** The signature of the data with the token secret and the context's app key. */
    public String getSelrovelSign(String data, String tokenSecret, DataContext context) {
        if (data == null) {
            return null;
        }
        String appKey = context != null && context.extData != null ? new String(context.extData) : "";
        return sign(data, (tokenSecret != null ? tokenSecret : "") + "&" + appKey);
    }

    /** The signature of the map's keys and values, in their order, with the context's app key. */
    public String getExternalSign(LinkedHashMap<String, String> params, DataContext context) {
        if (params == null) {
            return null;
        }
        StringBuilder data = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            data.append(entry.getKey()).append(entry.getValue() != null ? entry.getValue() : "");
        }
        String appKey = context != null && context.extData != null ? new String(context.extData) : "";
        return sign(data.toString(), appKey);
    }

    private static String sign(String data, String key) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(("k" + key).getBytes("UTF-8"), "HmacSHA1"));
            return Base64.encodeToString(mac.doFinal(data.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        }
    }
}
