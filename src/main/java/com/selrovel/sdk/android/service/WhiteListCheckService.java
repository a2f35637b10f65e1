/*
 * Declares URL whitelist checks and whitelist retrieval, each answering with a fastjson JSONObject
 * through its callback and returning a ServiceTicket.
 */
package com.selrovel.sdk.android.service;

import com.alibaba.fastjson.JSONObject;
import com.selrovel.sdk.android.spi.http.Callback;
import com.selrovel.sdk.android.spi.http.ServiceTicket;

public interface WhiteListCheckService {
    /**
     * 화이트 리스트 검사
     * 
     * @param url
     *            검사할 URL
     */
    @Deprecated
    public ServiceTicket checkUrl(String url, String sshortFormat, final Callback<JSONObject> callback);

    /**
     * Adds a pageId to the url and short format that the deprecated checkUrl takes.
     */
    public ServiceTicket checkUrlAndExtra(String url, String shortFormat, String pageId, Callback<JSONObject> callback);

    public ServiceTicket getWhiteList(final Callback<JSONObject> callback);
}
