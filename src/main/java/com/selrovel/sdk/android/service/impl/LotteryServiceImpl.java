/*
 * Posts an opaque data string to one of two fixed absolute URLs, one per method, rather than
 * resolving a key through APIUrls as the other services do.
 */
package com.selrovel.sdk.android.service.impl;

import com.selrovel.sdk.android.OAuthProvider;
import com.selrovel.sdk.android.service.LotteryService;
import com.selrovel.sdk.android.spi.http.Callback;
import com.selrovel.sdk.android.spi.http.ServiceTicket;
import com.selrovel.sdk.android.spi.http.impl.ServiceClientProxy;

import java.util.Map;

public class LotteryServiceImpl extends BaseService implements LotteryService {
    public LotteryServiceImpl(OAuthProvider oAuthProvider) {
        super(oAuthProvider);
    }

    @Override
    public ServiceTicket postLottery(String data, Callback<Map<String, Object>> callback) {
        // Uses the two-argument buildParam form with the key data, and the response arrives as a
        // raw Map.
        return new ServiceClientProxy("http://activity.example/get/luckydraw").doPost(buildParam("data", data), callback);
    }

    @Override
    public ServiceTicket completedLottery(String data, Callback<Callback.Void> callback) {
        return new ServiceClientProxy("http://activity.example/done/luckydraw").doPost(buildParam("data", data), callback);
    }

}
