package android.taobao.apirequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import unnamed.TextUtil;

/**
 * The parameters of a request and the URL built from them.
 */
public class ApiRequest {

    protected HashMap<String, String> params = new HashMap<String, String>();

    public void addParams(String key, String val) {
        if (key != null && val != null) {
            params.put(key, val);
        }
    }

    /**
     * The base URL followed by the parameters, in key order, each value URL-encoded; the app
     * secret ("appSecret") only signs and is left out.
     */
    public String generalRequestUrl(String baseUrl) {
        StringBuilder url = new StringBuilder(baseUrl);
        char sep = baseUrl.indexOf('?') < 0 ? '?' : '&';
        boolean first = baseUrl.endsWith("?") || baseUrl.endsWith("&");
        TreeMap<String, String> sent = new TreeMap<String, String>(params);
        sent.remove("appSecret");
        for (Map.Entry<String, String> e : sent.entrySet()) {
            if (!first) {
                url.append(sep);
            }
            first = false;
            sep = '&';
            url.append(e.getKey()).append('=').append(encode(e.getValue()));
        }
        return url.toString();
    }

    /**
     * The sign of the parameters with the app secret, which is among them under "appSecret" and
     * is not signed as a parameter itself.
     */
    public String getSign(String baseUrl) {
        TreeMap<String, String> signed = new TreeMap<String, String>(params);
        String appSecret = signed.remove("appSecret");
        return TextUtil.sign(signed, appSecret);
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }
}
