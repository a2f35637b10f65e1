package com.selrovel.sdk.android.service.impl;

import com.selrovel.sdk.android.OAuthProvider;
import com.selrovel.sdk.android.spi.http.Callback;
import com.selrovel.sdk.android.spi.http.ServiceTicket;
import com.selrovel.sdk.android.spi.http.impl.ServiceClientProxy;
import com.selrovel.sdk.android.support.APIUrls;

import java.util.List;

/**
 * 批量发送消息的服务.
 * 
 */
public class BatchMessageService extends BaseService {

    /**
     * @param authProvider auth provider
     */
    public BatchMessageService(OAuthProvider authProvider) {
        // A null provider is rejected by BaseService.
        super(authProvider);
    }

    /**
     * 批量发送文本消息.
     * 
     * @param uuid UUID 格式字符串
     * @param receiverIds 多个接收者ID
     * @param content 文本内容
     * @param callback 回调
     * @return 异步任务
     */
    public ServiceTicket batchSendTextMessage(String uuid, List<String> receiverIds, String content,
            Callback<Callback.Void> callback) {
        // Batch sends resolve their URLs through getIMURL, not getURL as the other services do.
        ServiceClientProxy<Callback.Void> dtsClient = new ServiceClientProxy<Callback.Void>(APIUrls
                .getIMURL("message.64"));
        // The whole receiver list goes in as one value under the singular key receiverId. How the
        // list is encoded is left to the client proxy.
        return dtsClient.doPost(buildParam(new Object[][] {{"uuid", uuid},
                {"receiverId", receiverIds},
                {"content", content}}),
                callback);
    }

    /**
     * 批量发送视频消息.
     * 
     * @param uuid UUID 格式字符串
     * @param receiverIds 多个接收者ID
     * @param content 文本内容
     * @param thumbnailUrl 视频缩略图地址
     * @param videoUrl 视频地址
     * @param duration 播放时长
     * @param callback 回调
     * @return 异步任务
     */
    public ServiceTicket batchSendVideoMessage(String uuid, List<String> receiverIds,
            String content, String thumbnailUrl, String videoUrl, Long duration,
            Callback<Callback.Void> callback) {
        // Java names and wire keys differ here: thumbnailUrl is sent as thumbnail and videoUrl as
        // video. The server reads the wire keys, so rename only the Java side.
        ServiceClientProxy<Callback.Void> dtsClient = new ServiceClientProxy<Callback.Void>(APIUrls
                .getIMURL("message.65"));
        return dtsClient.doPost(buildParam(new Object[][] {{"uuid", uuid},
                {"receiverId", receiverIds},
                {"content", content},
                {"thumbnail", thumbnailUrl},
                {"video", videoUrl},
                {"duration", duration}}),
                callback);
    }

    /**
     * 批量发送音频消息.
     * 
     * @param uuid UUID 格式字符串
     * @param receiverIds 多个接收者ID
     * @param content 文本内容
     * @param audioUrl 音频地址
     * @param durtaion 播放时长 
     * @param callback 回调
     * @return 异步任务
     */
    public ServiceTicket batchSendAudioMessage(String uuid, List<String> receiverIds,
            String content, String audioUrl, Long durtaion, Callback<Callback.Void> callback) {
        ServiceClientProxy<Callback.Void> dtsClient = new ServiceClientProxy<Callback.Void>(APIUrls
                .getIMURL("message.66"));
        // audioUrl is sent as audio. The durtaion argument is sent under the key duration.
        return dtsClient.doPost(buildParam(new Object[][] {{"uuid", uuid},
                {"receiverId", receiverIds},
                {"content", content},
                {"audio", audioUrl},
                {"duration", durtaion}}),
                callback);
    }

    /**
     * 批量发送图片消息.
     *
     * @param uuid UUID 格式字符串
     * @param receiverIds 多个接收者ID
     * @param content 文本内容
     * @param originalUrl 原图地址
     * @param thumbnailUrl 缩略图地址
     * @param callback 回调
     * @return 异步任务
     */
    public ServiceTicket batchSendImageMessage(String uuid, List<String> receiverIds, String
            content, String originalUrl, String thumbnailUrl, Callback<Callback.Void> callback) {
        ServiceClientProxy<Callback.Void> dtsClient = new ServiceClientProxy<Callback.Void>(APIUrls
                .getIMURL("message.67"));
        // originalUrl is sent as picture and thumbnailUrl as thumbnail.
        return dtsClient.doPost(buildParam(new Object[][] {{"uuid", uuid},
                {"receiverId", receiverIds},
                {"content", content},
                {"picture", originalUrl},
                {"thumbnail", thumbnailUrl}}),
                callback);
    }

    /**
     * 批量发送 laicard 消息.
     * @param uuid UUID 格式字符串
     * @param receiverIds 多个接收者ID
     * @param avatarUrl 卡片头像地址
     * @param mixImageUrl 合成图片地址
     * @param cardModelId 卡片模型ID
     * @param callback 回调
     * @return 异步任务
     */
    public ServiceTicket batchSendLaicardMessage(String uuid, List<String> receiverIds,
            String avatarUrl, String mixImageUrl, String cardModelId,
            Callback<Callback.Void> callback) {
        ServiceClientProxy<Callback.Void> dtsClient = new ServiceClientProxy<Callback.Void>(APIUrls
                .getIMURL("message.68"));
        // This request has no content field. The card is described only by avatarUrl, mixImageUrl
        // and cardModelId.
        return dtsClient.doPost(buildParam(new Object[][] {{"uuid", uuid},
                {"receiverId", receiverIds},
                {"avatarUrl", avatarUrl},
                {"mixImageUrl", mixImageUrl},
                {"cardModelId", cardModelId}}),
                callback);
    }
}
