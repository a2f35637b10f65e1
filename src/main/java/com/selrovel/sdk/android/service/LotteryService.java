package com.selrovel.sdk.android.service;

import com.selrovel.sdk.android.spi.http.Callback;
import com.selrovel.sdk.android.spi.http.ServiceTicket;

import java.util.Map;

/**
 * rpc红包纯接口
 *
 */
public interface LotteryService {

    /**
     * 完成红包动态
     */
    ServiceTicket completedLottery(String id, Callback<Callback.Void> cb);

    /**
     * 获取lottery
     */
    ServiceTicket postLottery(String id, Callback<Map<String, Object>> cb);
}
