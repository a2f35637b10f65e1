package com.selrovel.sdk.android.spi.oauth;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The token the OAuth server answers: access and refresh tokens, their lifetime, the signing
 * secret, and the "attach" map of extra login facts (newAccount, joinFrom, newRegistered, ...).
 */
public class OAuthToken {

    private String access_token;
    private String refresh_token;
    private String expires_in;
    private Map<String, Object> attach;
    private String sign_token_secret;
    private String sign_token_time;

    public OAuthToken() {
    }

    /**
     * attach is the JSON text of the attach object, as the authorize page hands it on.
     */
    public OAuthToken(String access_token, String refresh_token, String expires_in, String attach,
            String sign_token_secret, String sign_token_time) {
        this.access_token = access_token;
        this.refresh_token = refresh_token;
        this.expires_in = expires_in;
        this.attach = parseAttach(attach);
        this.sign_token_secret = sign_token_secret;
        this.sign_token_time = sign_token_time;
    }

    private static Map<String, Object> parseAttach(String attach) {
        if (attach == null || attach.length() == 0) {
            return null;
        }
        Map<String, Object> map = new HashMap<String, Object>();
        try {
            JSONObject json = new JSONObject(attach);
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, json.get(key));
            }
        } catch (JSONException e) {
            return null;
        }
        return map;
    }

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public String getRefresh_token() {
        return refresh_token;
    }

    public void setRefresh_token(String refresh_token) {
        this.refresh_token = refresh_token;
    }

    public String getExpires_in() {
        return expires_in;
    }

    public void setExpires_in(String expires_in) {
        this.expires_in = expires_in;
    }

    public Map<String, Object> getAttach() {
        return attach;
    }

    public void setAttach(Map<String, Object> attach) {
        this.attach = attach;
    }

    public String getSign_token_secret() {
        return sign_token_secret;
    }

    public void setSign_token_secret(String sign_token_secret) {
        this.sign_token_secret = sign_token_secret;
    }

    public String getSign_token_time() {
        return sign_token_time;
    }

    public void setSign_token_time(String sign_token_time) {
        this.sign_token_time = sign_token_time;
    }
}
