/*
 * Fetches the white-list result with a single GET to the "event.41" endpoint, sending only the
 * parameters that buildParam() produces with no arguments. The JSON response is passed to the
 * callback, and the call returns the request's ServiceTicket.
 */
package com.selrovel.sdk.android.service.impl;

import com.alibaba.fastjson.JSONObject;
import com.selrovel.sdk.android.OAuthProvider;
import com.selrovel.sdk.android.service.WhiteListService;
import com.selrovel.sdk.android.spi.http.Callback;
import com.selrovel.sdk.android.spi.http.ServiceTicket;
import com.selrovel.sdk.android.spi.http.impl.ServiceClientProxy;
import com.selrovel.sdk.android.support.APIUrls;

public class WhiteListServiceImpl extends BaseService implements WhiteListService {

    public WhiteListServiceImpl( OAuthProvider oAuthProvider) {
        super(oAuthProvider);
    }

    @Override
    public ServiceTicket getWhiteListResult( Callback<JSONObject> callback) {
        return new ServiceClientProxy(APIUrls.getURL("event.41")).doGet(buildParam(), callback);
    }

}
