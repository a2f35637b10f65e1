package com.selrovel.sdk.android.service;

import com.selrovel.openapi.model.LocationVO;
import com.selrovel.sdk.android.spi.http.Callback;
import com.selrovel.sdk.android.spi.http.ServiceTicket;

import java.util.List;
import java.util.Map;

/**
 * Every call answers a Map<String, Object>, so result keys are not checked at compile time. Most
 * parameters are Strings in long positional runs, so misordered arguments still compile. The
 * orders differ between methods: shareLinkMessage puts receivers before description, while
 * shareMediaMessage and shareImageMessage put description before receivers. Naming mixes
 * snake_case (source_url, thumb_img_url, media_data_url) with camelCase (sourceUrl, lyricUrl), so
 * match each signature as written. shareLinkPost and shareImagePost end with eventId, location and
 * region, but shareMediaPost takes none of these. Media durations are a boxed Double and may be
 * null. shareLink and shareLinkMessage both target private messages but take different argument
 * sets.
 */
public interface ExternalSharingService {

    /**
     * 获取所有可用的厂商分享渠道
     *
     * @param callback
     * @return
     */
    public ServiceTicket getShareChannelList(Callback<Map<String, Object>> callback);

    /**
     * 分享媒体链接到动态池
     *
     * @param title
     * @param content
     * @param link
     * @param image
     * @param sourceic
     * @param source
     * @param source_url
     * @param extMsg
     * @param cardCode
     * @param eventId
     * @param location
     * @param region
     * @param callback
     * @return
     */
    public ServiceTicket shareLinkPost(String title, String content, String link, String image, String sourceic, String source, String source_url, String extMsg, String cardCode, Long eventId, LocationVO location, String region, Callback<Map<String, Object>> callback);

    /**
     * 分享媒体文件到动态池
     *
     * @param title
     * @param content
     * @param mediaUrl
     * @param image
     * @param sourceic
     * @param source
     * @param source_url
     * @param lyricUrl
     * @param singer
     * @param extMsg
     * @param cardCode
     * @param mediaType
     * @param duration
     * @param album
     * @param callback
     * @return
     */
    public ServiceTicket shareMediaPost(String title, String content, String mediaUrl, String image, String sourceic,
                                        String source, String source_url, String lyricUrl, String singer, String extMsg,
                                        String cardCode, String mediaType, Double duration, String album, Callback<Map<String, Object>> callback);

    /**
     * 分享链接到私信
     *
     * @param title
     * @param link
     * @param description
     * @param image
     * @param callback
     * @return
     */
    public ServiceTicket shareLink(String title, String link, String description, String image, Callback<Map<String, Object>> callback);

    /**
     * 分享图片到动态池
     *
     * @param title
     * @param content
     * @param image
     * @param sourceic
     * @param source
     * @param source_url
     * @param extMsg
     * @param eventId
     * @param location
     * @param region
     * @param callback
     * @return
     */
    public ServiceTicket shareImagePost(String title, String content, String image, String sourceic, String source, String source_url, String extMsg, Long eventId, LocationVO location, String region, Callback<Map<String, Object>> callback);

    /**
     * 分享媒体文件到私信
     *
     * @param id
     * @param title
     * @param description
     * @param receivers
     * @param thumb_img_url
     * @param sourceUrl
     * @param sourceName
     * @param sourceIcUrl
     * @param media_data_url
     * @param singer
     * @param album
     * @param extMsg
     * @param cardCode
     * @param mediaType
     * @param duration
     * @param priority
     * @param lyricUrl
     * @param callback
     * @return
     */
    public ServiceTicket shareMediaMessage(String id, String title, String description, List<String> receivers, String thumb_img_url, String sourceUrl, String sourceName, String sourceIcUrl, String media_data_url, String singer, String album, String extMsg, String cardCode, String mediaType, Double duration, String priority, String lyricUrl, Callback<Map<String, Object>> callback);

    /**
     * 分享图片到私信
     *
     * @param title
     * @param description
     * @param receivers
     * @param thumb_img_url
     * @param sourceUrl
     * @param sourceName
     * @param sourceIcUrl
     * @param imageUrl
     * @param priority
     * @param extMsg
     * @param callback
     * @return
     */
    public ServiceTicket shareImageMessage(String title, String description, List<String> receivers, String thumb_img_url, String sourceUrl, String sourceName, String sourceIcUrl, String imageUrl, String priority, String extMsg, Callback<Map<String, Object>> callback);

    /**
     * 分享链接到私信
     *
     * @param id
     * @param title
     * @param receivers
     * @param description
     * @param thumb_img_url
     * @param sourceUrl
     * @param sourceName
     * @param sourceIcUrl
     * @param url
     * @param priority
     * @param extMsg
     * @param cardCode
     * @param callback
     * @return
     */
    public ServiceTicket shareLinkMessage(String id, String title, List<String> receivers, String description, String thumb_img_url, String sourceUrl, String sourceName, String sourceIcUrl, String url, String priority, String extMsg, String cardCode, Callback<Map<String, Object>> callback);


}
