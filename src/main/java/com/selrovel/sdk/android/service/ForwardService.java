package com.selrovel.sdk.android.service;

import com.selrovel.sdk.android.spi.http.Callback;
import com.selrovel.sdk.android.spi.http.ServiceTicket;

import java.util.List;
import java.util.Map;

/**
 * 转发相关接口
 */
public interface ForwardService {

    /**
     * 转发2到好友
     * @param receivers
     * @param content
     * @param title
     * @param image
     * @param entranceUrl
     * @param callback
     * @return
     */
    public ServiceTicket shareMessage2Friend(String receiver, List<String> receivers, String content, String title,
                                             String image, String entranceUrl, Callback<Map<String, Object>> callback);

    /**
     * 转发2到动态池
     * @param groupIds
     * @param content
     * @param title
     * @param image
     * @param entranceUrl
     * @param callback
     * @return
     */
    public ServiceTicket shareMessage2Post(String receiver,List<String> groupIds, String content, String title,
                                           String image, String entranceUrl, Callback<Map<String, Object>> callback);
}
