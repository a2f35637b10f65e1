/*
 * Sends a signed GET over the LWP channel. get adds the access token when OAuth is enabled and
 * adds signature parameters unless the URL is an OAuth URL or exactly "/subscribe". It then builds
 * the request and hands it to executeLwp. The request is sent only if the channel is available,
 * the host is in lwpDomains, the request is not multipart form data, LWP is not shut down, and the
 * URL matches an API or page rule. If any of these fails, or sending throws, get returns null.
 * Signing rewrites the caller's map: it trims String values and adds _s_, _v_ and _c_.
 */
package unnamed;

import android.net.Uri;
import android.net.http.AndroidHttpClient;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.selrovel.protocol.android.LWPService;
import com.selrovel.sdk.android.Selrovel;
import com.selrovel.sdk.android.common.ClassUtil;
import com.selrovel.sdk.android.spi.http.HttpClientFactory;
import com.selrovel.sdk.android.spi.http.impl.HttpRequestHelper;
import com.selrovel.sdk.android.spi.http.impl.LWPClient;
import com.selrovel.sdk.android.spi.oauth.OAuthToken;
import com.selrovel.sdk.android.support.APIUrls;
import com.selrovel.sdk.android.support.Settings;
import com.taobao.securityjni.SecretUtil;
import com.taobao.securityjni.tools.DataContext;

import java.io.IOException;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;

/**
 * Signed API request sent over the LWP channel.
 */
public class LwpHttpRequest {

    /**
     * Keys left out of the sorted value list: the signature outputs themselves and the access
     * token, which goes into the signed prefix instead.
     */
    private static final List<String> skipSignKeys = Arrays.asList("_s_", "_v_", "_t_", "access_token", "_c_");

    /**
     * Comma-separated domain list from Settings, read once when the class loads; hosts must match
     * an entry exactly.
     */
    static final List<String> lwpDomains = Arrays.asList(Settings.getLwpDomains().split(","));
    private static final HttpClient lwpClient = new LWPClient();
    private HttpClient readClient;
    private HttpClient writeClient;
    private String url;
    private boolean oauthEnabled;
    /**
     * When positive, sent as a retry-count header on the request.
     */
    private int retryCount = 0;

    public LwpHttpRequest(String url, boolean enableOAuthFilter, int retryCount) {
        this.url = url;
        this.oauthEnabled = enableOAuthFilter;
        readClient = HttpClientFactory.getReadClient();
        writeClient = HttpClientFactory.getWriteClient();
        this.retryCount = retryCount;
    }

    private String getAccessToken() {
        OAuthToken oAuthToken = Selrovel.currentOAuthProvider().getOAuthToken();
        return oAuthToken != null ? oAuthToken.getAccess_token() : null;
    }

    /**
     * Puts access_token into the caller's map only when OAuth is enabled and a token exists.
     */
    private void appendAccessToken(Map<String, Object> params) {
        if (oauthEnabled) {
            String accessToken = getAccessToken();
            if (accessToken != null)
                params.put("access_token", accessToken);
        }
    }

    /**
     * Flattens a value into trimmed, non-empty strings; nulls and blanks add nothing. Collections
     * and arrays add each element; any other object adds its JSON text.
     */
    private static void collectSignValues(Object value, List<String> values) {
        if (value == null) {
            return;
        }
        // Strings and primitive wrappers each add one trimmed value.
        if (value instanceof String || ClassUtil.isPrimitiveOrWrapper(value.getClass())) {
            String tmp = value.toString().trim();
            if (!"".equals(tmp)) {
                values.add(tmp);
            }
        } else if (Collection.class.isAssignableFrom(value.getClass())) {
            // Elements are added by toString without recursion; for example, ["b", " ", null, "a
            // "] adds "b" and "a".
            Collection tmp = (Collection) value;
            for (Object tmpIn : tmp) {
                if (tmpIn == null || tmpIn.toString().trim().equals("")) {
                    continue;
                }
                values.add(tmpIn.toString().trim());
            }
        } else if ((value.getClass()).isArray()) {
            // Uses reflection so primitive arrays such as int[] work as well as object arrays.
            for (int i = 0; i < Array.getLength(value); i++) {
                Object tmpIn = Array.get(value, i);
                if (tmpIn == null || String.valueOf(tmpIn).trim().equals("")) {
                    continue;
                }
                values.add(String.valueOf(tmpIn).trim());
            }
        } else {
            // Maps and other objects add their whole JSON text as one value.
            String tmpIn = String.valueOf(JSON.toJSONString(value));
            if (tmpIn == null || "".equals(tmpIn.trim())) {
                return;
            }
            values.add(tmpIn.trim());
        }
    }

    /**
     * Signs values only, never keys. Each non-null, non-skipped value is flattened, the list is
     * sorted, and each item is joined with a leading "&". For example, {id: 7, name: " bob ", _t_:
     * 123} gives "&7&bob". A null or empty map gives "".
     */
    private static String buildSignString(Map<String, Object> params) {
        String sp = "";
        if (params != null && params.size() != 0) {
            List<String> extPars = new ArrayList<String>();
            Iterator<Map.Entry<String, Object>> it = params.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, Object> paramEntry = it.next();
                if (paramEntry.getValue() == null) {
                    continue;
                }
                // 去除空格
                if (paramEntry.getValue() instanceof String) {
                    // Trims the caller's String value in place, so the value sent matches the
                    // value signed.
                    paramEntry.setValue(((String) paramEntry.getValue()).trim());
                }
                if (skipSignKeys.contains(paramEntry.getKey())) {
                    continue;
                }
                LwpHttpRequest.collectSignValues(paramEntry.getValue(), extPars);
            }
            if (extPars.size() > 0) {
                // Sorts with String natural order, so "10" sorts before "9".
                Collections.sort(extPars);
                StringBuffer stb = new StringBuffer();
                for (String s : extPars) {
                    if ((s == null) || (s.trim().equals("")))
                        continue;
                    stb.append("&").append(s.trim());
                }
                sp = stb.toString();
            }
        }
        return sp;
    }

    private void addSignParams(Map<String, Object> params) {
        boolean signEnable = !APIUrls.isOauthUrl(url) &&
                !url.equals("/subscribe");

        if (signEnable) {
            StringBuilder sb = new StringBuilder();
            // The signed text is the app key literal, then the token if present, the URL path and
            // "3", each followed by "&", then the value string. For example, with token "t", path
            // "/a/b" and values "&7&bob", it reads key&t&/a/b&3&7&bob.
            sb.append("<APP_KEY>").append("&");
            String token = getAccessToken();
            if (!TextUtils.isEmpty(token)) {
                sb.append(getAccessToken()).append("&");
            }
            sb.append(APIUrls.getPath(url)).append("&").
                    append("3").append(buildSignString(params));
            SecretUtil su = new SecretUtil(Selrovel.getApplication());
            DataContext data = new DataContext();
            data.extData = "<APP_KEY>".getBytes();
            // Null when there is no OAuth token.
            String signKey = getSignTokenSecret();
            String signKeyValue = su.getSelrovelSign(sb.toString(), signKey, data);
            // A null signature becomes "", so _s_ is always added whenever signing runs.
            if (signKeyValue == null) {
                signKeyValue = "";
            }
            // Added after signing; because these keys are in skipSignKeys, signing the same map
            // again ignores them.
            params.put("_s_", signKeyValue);
            params.put("_v_", "3");
            params.put("_c_", "<APP_KEY>");
        }
    }

    public String getSignTokenSecret() {
        OAuthToken oAuthToken = Selrovel.currentOAuthProvider().getOAuthToken();
        return oAuthToken != null ? oAuthToken.getSign_token_secret() : null;
    }

    /**
     * The order is token, signature, build, send. Any Exception thrown while building or sending
     * leaves the result null.
     */
    public HttpResponse get(Map<String, Object> params) {
        HttpResponse httpResponse = null;
        appendAccessToken(params);
        addSignParams(params);
        try {
            HttpUriRequest request = HttpRequestHelper.createHttpGet(url, params);
            httpResponse = executeLwp(readClient, request);
        } catch (Exception e) {
        }
        return httpResponse != null ? httpResponse : null;
    }

    static boolean isLwpRequest(HttpUriRequest req) {
        if (lwpDomains.contains(req.getURI().getHost())) {
            if (req instanceof HttpEntityEnclosingRequest) {
                HttpEntityEnclosingRequest request = (HttpEntityEnclosingRequest) req;
                // 不支持multipart的
                return !request.getEntity().getContentType().getValue().contains("multipart/form-data;");
            }
            return true;
        }
        return false;
    }

    private HttpResponse executeLwp(HttpClient httpClient, HttpUriRequest httpUriRequest) {
        HttpResponse httpResponse = null;

        // Adds the gzip accept header before the channel checks, so the request carries it even
        // when it is not sent.
        AndroidHttpClient.modifyRequestToAcceptGzipResponse(httpUriRequest);
        if (LWPService.lws_available&&LwpHttpRequest.isLwpRequest(httpUriRequest) && !Settings.isLwpShutdown() && (LwpUrlRules.isApiUrl(url) || LwpUrlRules.isPageUrl(url))) {
            long startTime = System.currentTimeMillis();
            httpResponse = executeWithRetry(lwpClient, httpUriRequest);
            // A timing event with the elapsed milliseconds and the host is recorded only for 200
            // or 304 responses.
            if (httpResponse != null && (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK ||
                    httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_NOT_MODIFIED)) {
                StatsTracker.commitPageEvent("Page_H5", 62090, LwpUrlRules.toTrackingName(httpUriRequest.getURI().toString()),
                        System.currentTimeMillis() - startTime, Uri.parse(httpUriRequest.getURI().toString()).getHost());
            }
        }
        return httpResponse;
    }

    private HttpResponse executeWithRetry(HttpClient httpClient, HttpUriRequest httpUriRequest) {
        HttpResponse httpResponse = null;
        // The header goes on the request object itself, so it stays there for any later use of
        // that request.
        if (retryCount > 0) {
            httpUriRequest.setHeader("retry-count", retryCount + "");
        }
        try {
            // Makes a single attempt; an IOException is logged and null is returned.
            httpResponse = httpClient.execute(httpUriRequest);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return httpResponse;
    }
}
