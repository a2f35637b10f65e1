package com.selrovel.sdk.android.service;

import com.selrovel.openapi.model.PostVO;
import com.selrovel.openapi.model.cloudalbum.CloudAlbumAuthResult;
import com.selrovel.openapi.model.cloudalbum.CloudPhotoListResult;
import com.selrovel.sdk.android.spi.http.Callback;
import com.selrovel.sdk.android.spi.http.ServiceTicket;

import java.util.List;
import java.util.Map;

/**
 * 云相册
 */
public interface CloudAlbumService {

    /**
     * 用户打开云相册时，首先需要判定是否已经获取相册的访问权限，是否
     * 能获取相册的URL列表，这个接口接返回是否鉴权通过，和URL列表
     */
    public ServiceTicket auth(String fodderCloudalbumId, Callback<CloudAlbumAuthResult> callback);

    /**
     * 判定是否已经设置密码
     *
     * @param fodderCloudalbumId
     * @param callback
     * @return
     */
    public ServiceTicket getPassword(String fodderCloudalbumId, Callback<String> callback);

    /**
     * 设置密码
     *
     * @param fodderCloudalbumId
     * @param passwd
     * @param callback
     * @return
     */
    public ServiceTicket updatePassword(String fodderCloudalbumId, String passwd, Callback<Boolean> callback);

    /**
     * 浏览相册的图片
     *
     * @param fodderCloudalbumId
     * @param albumId
     * @param page
     * @param size
     * @param callback
     * @return
     */
    public ServiceTicket listPhoto(String fodderCloudalbumId, String albumId, long page, int size, Callback<CloudPhotoListResult> callback);

    /**
     * 将相册的图片分享到私信
     *
     * @param fodderCloudalbumId
     * @param fodderId
     * @param content
     * @param attachments
     * @param fodderSource
     * @param callback
     */
    public ServiceTicket sharePhoto2PrivateMsg(String fodderCloudalbumId, List<String> attachments, String fodderId, String fodderSource,
                                               String content, Integer shareSource, String receivers, String tags,
                                               Callback<Map<String, Object>> callback);
    /**
     * 将相册的图片添加到动态池
     *
     * @param fodderCloudalbumId
     * @param fodderId
     * @param content
     * @param receivers
     * @param callback
     */
    public ServiceTicket sharePhoto2Post(String fodderCloudalbumId, String fodderId, String content, String receivers, Callback<PostVO> callback);

}
