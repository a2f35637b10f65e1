/*
 * Fetches a URL check list from the server and checks a single URL against it. Every request is a
 * POST through a new ServiceClientProxy that returns a ticket, and the JSON result is delivered to
 * the callback.
 */
package com.selrovel.sdk.android.service.impl;

import com.alibaba.fastjson.JSONObject;
import com.selrovel.sdk.android.OAuthProvider;
import com.selrovel.sdk.android.service.WhiteListCheckService;
import com.selrovel.sdk.android.spi.http.Callback;
import com.selrovel.sdk.android.spi.http.ServiceTicket;
import com.selrovel.sdk.android.spi.http.impl.ServiceClientProxy;
import com.selrovel.sdk.android.support.APIUrls;

import java.util.Map;

public class WhiteListCheckServiceImpl extends BaseService implements WhiteListCheckService {

    public WhiteListCheckServiceImpl( OAuthProvider oAuthProvider) {
        super(oAuthProvider);
    }

    @Override
    public ServiceTicket getWhiteList( Callback<JSONObject> callback) {
        return new ServiceClientProxy(APIUrls.getURL("url_check.1")).doPost(buildParam(), callback);
    }

    @Override
    public ServiceTicket checkUrl( String url,  String hander,  Callback<JSONObject> callback) {
        // The handler entry is added to the map returned by buildParam, so that map must accept
        // further puts.
        Map<String, Object> param = buildParam("url", url);
        param.put("handler", hander);
        return new ServiceClientProxy(APIUrls.getURL("url_check.2")).doPost(param, callback);
    }

    @Override
    public ServiceTicket checkUrlAndExtra( String url,  String hander,  String extra,  Callback<JSONObject> callback) {
        // Sends the same request to the same "url_check.2" endpoint as checkUrl, with one more
        // "extra" entry.
        Map<String, Object> param = buildParam("url", url);
        param.put("handler", hander);
        param.put("extra", extra);
        return new ServiceClientProxy(APIUrls.getURL("url_check.2")).doPost(param, callback);
    }
}
