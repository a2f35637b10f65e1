package com.selvanix.xiamisdk.oauth;

import android.content.Context;

import com.google.api.client.auth.oauth2.BearerToken;
import com.google.api.client.auth.oauth2.Credential;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpContent;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.selvanix.xiamisdk.data.ApiResponse;
import com.selvanix.xiamisdk.util.HttpUtil;
import com.selvanix.xiamisdk.util.JSONUtil;
import com.selvanix.xiamisdk.util.Log;
import com.selvanix.xiamisdk.util.Preferences;
import com.selvanix.xiamisdk.util.URLUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

/**
 * Signed calls to the music API. Every call names an API method ("Search.songs", "Songs.detail",
 * ...) and its parameters; the app key, a call id and a signature over the sorted parameters and the
 * app secret go with it. A stored third-party token is sent as access_token; a 401 answer ends the
 * call in {@link AuthExpiredException}.
 * <p>
 * The API address is the setting {@link #PREF_API_URL} in the SDK preferences.
 */
public class XiamiOAuth {

    /** Preference key of the API address. */
    public static final String PREF_API_URL = "xiami_api_url";
    public static final String DEFAULT_API_URL = "https://api.xiami.example/api";

    private static XiamiOAuth sInstance;

    private final Context mContext;
    private final String mApiKey;
    private final String mApiSecret;
    private final HttpTransport mTransport = new NetHttpTransport();
    private final SharedPreferencesCredentialStore mCredentialStore;

    private XiamiOAuth(Context context, String apiKey, String apiSecret) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mApiKey = apiKey;
        mApiSecret = apiSecret;
        mCredentialStore = new SharedPreferencesCredentialStore(mContext);
    }

    /**
     * One instance for the process; the keys of the first call are kept.
     */
    public static synchronized XiamiOAuth getInstance(Context context, String apiKey, String apiSecret) {
        if (sInstance == null) {
            sInstance = new XiamiOAuth(context, apiKey, apiSecret);
        }
        return sInstance;
    }

    public Context getContext() {
        return mContext;
    }

    public ApiResponse getResponse(String method, Map<String, Object> params)
            throws IOException, AuthExpiredException {
        return parse(execute(method, params, null));
    }

    public ApiResponse postResponse(String method, Map<String, Object> params, HttpContent content)
            throws IOException, AuthExpiredException {
        return parse(execute(method, params, content));
    }

    /**
     * The raw body of a GET call, for large answers read as a stream. The caller closes it.
     */
    public InputStream getResponseWithInputStream(String method, Map<String, Object> params)
            throws IOException, AuthExpiredException {
        HttpResponse response = execute(method, params, null);
        return response.isSuccessStatusCode() ? response.getContent() : null;
    }

    private ApiResponse parse(HttpResponse response) throws IOException {
        try {
            if (!response.isSuccessStatusCode()) {
                return ApiResponse.getFailedResponse("http " + response.getStatusCode());
            }
            InputStream is = response.getContent();
            if (is == null) {
                return ApiResponse.getFailedResponse("empty response");
            }
            ApiResponse resp = JSONUtil.createGson().fromJson(new InputStreamReader(is, "UTF-8"), ApiResponse.class);
            return resp != null ? resp : ApiResponse.getFailedResponse("empty response");
        } finally {
            response.disconnect();
        }
    }

    private HttpResponse execute(String method, Map<String, Object> params, HttpContent content)
            throws IOException, AuthExpiredException {
        Credential credential = loadCredential();
        HttpResponse response = send(method, params, content, credential);
        if (response.getStatusCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
            response.disconnect();
            throw new AuthExpiredException();
        }
        return response;
    }

    private HttpResponse send(String method, Map<String, Object> params, HttpContent content,
            Credential credential) throws IOException {
        TreeMap<String, Object> all = new TreeMap<String, Object>();
        if (params != null) {
            for (Map.Entry<String, Object> e : params.entrySet()) {
                if (e.getKey() != null && e.getValue() != null) {
                    all.put(e.getKey(), e.getValue());
                }
            }
        }
        all.put("method", method);
        all.put("api_key", mApiKey);
        all.put("call_id", System.currentTimeMillis());
        if (credential != null && credential.getAccessToken() != null) {
            all.put("access_token", credential.getAccessToken());
        }
        all.put("api_sig", sign(all));

        StringBuilder query = new StringBuilder();
        URLUtil.addQueryParams(all.entrySet(), query);
        String url = Preferences.getString(mContext, PREF_API_URL, DEFAULT_API_URL) + "?" + query.substring(1);
        Log.d(url);

        HttpRequest request = content == null
                ? mTransport.createRequestFactory().buildGetRequest(new GenericUrl(url))
                : mTransport.createRequestFactory().buildPostRequest(new GenericUrl(url), content);
        request.getHeaders().setUserAgent(HttpUtil.USER_AGENT);
        request.setSuppressUserAgentSuffix(true);
        request.setThrowExceptionOnExecuteError(false);
        return request.execute();
    }

    /** md5 of the sorted "keyvalue" pairs followed by the secret, in lower-case hex. */
    private String sign(TreeMap<String, Object> params) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Object> e : params.entrySet()) {
            sb.append(e.getKey()).append(e.getValue());
        }
        sb.append(mApiSecret);
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(sb.toString().getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private Credential loadCredential() throws IOException {
        Credential credential = new Credential(BearerToken.queryParameterAccessMethod());
        if (mCredentialStore.load(SharedPreferencesCredentialStore.USER_THIRD_PARTY, credential)) {
            return credential;
        }
        return null;
    }
}
