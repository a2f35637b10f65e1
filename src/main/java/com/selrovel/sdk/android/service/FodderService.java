package com.selrovel.sdk.android.service;

import com.selrovel.openapi.model.FodderCategoryVO;
import com.selrovel.openapi.model.FodderVO;
import com.selrovel.sdk.android.spi.http.Callback;
import com.selrovel.sdk.android.spi.http.ServiceTicket;

import java.util.List;

/**
 * 素材服务。
 * <p/>
 */
public interface FodderService {


    /**
     * 获取素材包列表
     *
     * @param userId
     * @param callback
     * @return
     */
    public ServiceTicket list(String userId, Callback<String> callback);

    /**
     * 获取素材包分类
     *
     * @return
     */
    public ServiceTicket categoryList(String userId, Callback<List<FodderCategoryVO>> callback);


    /**
     * 获取素材包内的素材列表
     *
     * @param fodderId
     * @param lang
     * @param cursor
     * @param limit
     * @param sort
     * @param callback
     * @return
     */
    public ServiceTicket fodderList(String fodderId, int lang, long cursor, int limit, int sort, Callback<List<FodderVO>> callback);


    /**
     * 执行动作，当素材使用成功后，调用该接口记录使用数量
     * 此举会影响该素材的热度
     *
     * @param fodderId
     * @param userId
     * @param callback
     * @return
     */
    public ServiceTicket addUseCount(int fodderId, String userId, Callback<Void> callback);


    /**
     * 添加下载次数，当素材下载成功后，调用该接口记录下载次数
     * 此举会影响该素材的热度
     *
     * @param fodderId
     * @param userId
     * @param callback
     * @return
     */
    public ServiceTicket addDownloadCount(int fodderId, String userId, Callback<Void> callback);

}
