/*
 * Wraps the public-account endpoints: following and listing accounts, sending each kind of message
 * to an account, reading message history, menus and event links. Every method takes the same three
 * steps. It resolves a URL from a key through APIUrls, packs its arguments into a named parameter
 * map with the inherited buildParam, and passes the map and the callback to a new
 * ServiceClientProxy. It then returns the ServiceTicket from that proxy. No proxy or map is kept
 * between calls, and results reach the caller through the Callback, typed per endpoint.
 */
package com.selrovel.sdk.android.service.impl;

import com.selrovel.openapi.model.ClientFavoritePubMenuVO;
import com.selrovel.openapi.model.ClientListPubMenuVO;
import com.selrovel.openapi.model.ClientPubMenuVO;
import com.selrovel.openapi.model.ConversationVO;
import com.selrovel.openapi.model.LocationVO;
import com.selrovel.openapi.model.MessageVO;
import com.selrovel.openapi.model.PostVO;
import com.selrovel.openapi.model.PubAccountVO;
import com.selrovel.openapi.model.ResultCursorList;
import com.selrovel.openapi.model.ResultList;
import com.selrovel.sdk.android.OAuthProvider;
import com.selrovel.sdk.android.service.PublicPlatformService;
import com.selrovel.sdk.android.spi.http.Callback;
import com.selrovel.sdk.android.spi.http.ServiceTicket;
import com.selrovel.sdk.android.spi.http.impl.ServiceClientProxy;
import com.selrovel.sdk.android.support.APIUrls;

import java.io.File;
import java.util.List;
import java.util.Map;

public class PublicPlatformServiceImpl extends BaseService implements PublicPlatformService{

    /**
     * The OAuthProvider goes straight to BaseService; nothing else is set up here, so one instance
     * can serve any number of calls.
     */
    public PublicPlatformServiceImpl(OAuthProvider oAuthProvider) {
        super(oAuthProvider);
    }

    @Override
    public ServiceTicket get(String pubUid, Callback<PubAccountVO> callback) {
        // A new proxy is built on every call, so calls never share one; the key string is resolved
        // by APIUrls, and its meaning lives there.
        ServiceClientProxy proxy = new ServiceClientProxy(APIUrls.getURL("pubplatform.5"));
        Map<String, Object> params = buildParam(new Object[][]{{"pubUid", pubUid}});
        return proxy.doGet(params, callback);
    }

    @Override
    public ServiceTicket listFavorites(Long cursor, Callback<ResultCursorList<PubAccountVO>> callback) {
        ServiceClientProxy proxy = new ServiceClientProxy(APIUrls.getURL("pubplatform.1"));
        // cursor is a boxed Long and is handed to buildParam as given, so what buildParam does
        // with a null value decides what a first request sends.
        Map<String, Object> params = buildParam(new Object[][]{{"cursor", cursor}});
        return proxy.doGet(params, callback);
    }

    @Override
    public ServiceTicket listRecommends(long offset, Long size, Callback<ResultCursorList<PubAccountVO>> callback) {
        ServiceClientProxy proxy = new ServiceClientProxy(APIUrls.getURL("pubplatform.16"));
        // offset is a primitive long and so always has a value, while size is a boxed Long that
        // may be null; both go into the map unchanged.
        Map<String, Object> params = buildParam(new Object[][]{{"offset", offset}, {"size", size}});
        return proxy.doGet(params, callback);
    }

    @Override
    public ServiceTicket favorite(String pubUid, Callback<ClientFavoritePubMenuVO> callback) {
        // Both favorite overloads post to the same URL key; this one sends only pubUid.
        ServiceClientProxy proxy = new ServiceClientProxy(APIUrls.getURL("pubplatform.2"));
        Map<String, Object> params = buildParam(new Object[][]{{"pubUid", pubUid}});
        return proxy.doPost(params, callback);
    }

    @Override
    public ServiceTicket favorite(String pubUid, String user_data, Callback<ClientFavoritePubMenuVO> callback) {
        ServiceClientProxy proxy = new ServiceClientProxy(APIUrls.getURL("pubplatform.2"));
        // Same endpoint as the one-argument overload plus the user_data pair, whose key keeps its
        // underscore, unlike the camel-case keys around it.
        Map<String, Object> params = buildParam(new Object[][]{{"pubUid", pubUid}, {"user_data", user_data}});
        return proxy.doPost(params, callback);
    }

    @Override
    public ServiceTicket unFavorite(String pubUid, Callback<Callback.Void> callback) {
        // The callback is typed to Callback.Void here, while favorite gets a
        // ClientFavoritePubMenuVO back.
        ServiceClientProxy proxy = new ServiceClientProxy(APIUrls.getURL("pubplatform.3"));
        Map<String, Object> params = buildParam(new Object[][]{{"pubUid", pubUid}});
        return proxy.doPost(params, callback);
    }

    @Override
    public ServiceTicket search(String key, int offset, Integer size,
                                Callback<List<PubAccountVO>> callback) {
        ServiceClientProxy proxy = new ServiceClientProxy(APIUrls.getURL("pubplatform.4"));
        // offset is a primitive int and always sent; size is a boxed Integer and may be null.
        Map<String, Object> params = buildParam(new Object[][]{
                {"key", key},
                {"offset", offset},
                {"size", size}});
        return proxy.doGet(params, callback);
    }

    @Override
    public ServiceTicket sendMessage(String pubUid, String content, File pic, Callback<Map<String, Object>> callback) {
        // The path depends only on pic. With a file, doPostWithFile sends the two parameters plus
        // the file under the part name pic to the getURL address. Without one, the address comes
        // from getHttpsURL and the request goes through doHttpsPost.
        if(pic != null) {
            ServiceClientProxy proxy = new ServiceClientProxy(APIUrls.getURL("pubplatform.6"));
            // pubUid is sent under the key receiverId, as in every send method here, not under
            // pubUid.
            Map<String, Object> params = buildParam(new Object[][]{{"receiverId", pubUid}, {"content", content}});
            return proxy.doPostWithFile(params, pic, "pic", callback);
        } else {
            // For example, sendMessage(uid, "hi", null, cb) lands here and sends only receiverId
            // and content, with no file part.
            ServiceClientProxy proxy = new ServiceClientProxy(APIUrls.getHttpsURL("pubplatform.6"));
            Map<String, Object> params = buildParam(new Object[][]{{"receiverId", pubUid}, {"content", content}});
            return proxy.doHttpsPost(params, callback);
        }
    }

    @Override
    public ServiceTicket sendAudioMessage(String pubUid, File audio, long duration,
                                          Callback<Map<String, Object>> callback) {
        // The file always goes through doPostWithFile under the part name audio, and duration is a
        // primitive long carried in the map; what a null audio does is left to the proxy.
        ServiceClientProxy proxy = new ServiceClientProxy(APIUrls.getURL("pubplatform.7"));
        Map<String, Object> params = buildParam(new Object[][]{{"receiverId", pubUid}, {"duration", duration}});
        return proxy.doPostWithFile(params, audio, "audio", callback);
    }

    @Override
    public ServiceTicket sendMagicFaceMessage(String pubUid, String categoryId, String faceId, Callback<Map<String, Object>> callback) {
        ServiceClientProxy proxy = new ServiceClientProxy(APIUrls.getURL("pubplatform.15"));
        // categoryId and faceId are passed through as strings next to receiverId; no file is
        // involved, so plain doPost is used.
        Map<String, Object> params = buildParam(new Object[][]{{"receiverId", pubUid},{"categoryId", categoryId},{"faceId", faceId}});
        return proxy.doPost(params, callback);
    }

    @Override
    public ServiceTicket sendNamecardMessage(String pubUid, String userId, Callback<Map<String, Object>> callback) {
        ServiceClientProxy proxy = new ServiceClientProxy(APIUrls.getURL("pubplatform.11"));
        Map<String, Object> params = buildParam(new Object[][]{{"receiverId", pubUid},{"userId", userId}});
        return proxy.doPost(params, callback);
    }

    @Override
    public ServiceTicket sendLocationMessage(String pubUid, LocationVO location, Callback<Map<String, Object>> callback) {
        ServiceClientProxy proxy = new ServiceClientProxy(APIUrls.getURL("pubplatform.12"));
        // The LocationVO object itself goes into the map, not its separate fields, so its encoding
        // is up to buildParam and the proxy.
        Map<String, Object> params = buildParam(new Object[][] { { "receiverId", pubUid }, { "location", location } });
        return proxy.doPost(params, callback);
    }

    @Override
    public ServiceTicket listSharedMessage(String pubUid, boolean forward, long cursor, Integer size, Callback<ResultCursorList<MessageVO>> callback) {
        ServiceClientProxy proxy = new ServiceClientProxy(APIUrls.getURL("pubplatform.8"));
        // forward and cursor are primitives and always present; size is boxed. This method and
        // listMessage build the same four keys and differ only in the URL key.
        Map<String, Object> params = buildParam(new Object[][]{
                {"pubUid", pubUid},
                {"forward", forward},
                {"size", size},
                {"cursor", cursor}});
        return proxy.doGet(params, callback);
    }
    
    @Override
    public ServiceTicket listMessage(String targetId, boolean forward, long cursor,
                                     Integer size, Callback<ResultCursorList<MessageVO>> callback) {
        ServiceClientProxy proxy = new ServiceClientProxy(APIUrls.getURL("pubplatform.9"));
        // targetId is sent under the key pubUid, so the server receives it as the account id.
        Map<String, Object> params = buildParam(new Object[][]{
                {"pubUid", targetId},
                {"forward", forward},
                {"size", size},
                {"cursor", cursor}});
        return proxy.doGet(params, callback);
    }

    @Override
    public ServiceTicket listUnreadMessages(Callback<ResultList<ConversationVO>> callback) {
        ServiceClientProxy proxy = new ServiceClientProxy(APIUrls.getURL("pubplatform.14"));
        // The no-argument buildParam is used because the endpoint needs nothing from the caller
        // but the callback.
        Map<String, Object> params = buildParam();
        return proxy.doGet(params, callback);
    }

    @Override
    public ServiceTicket getMessage(String msgId, int index, Callback<Map<String, Object>> callback) {
        ServiceClientProxy proxy = new ServiceClientProxy(APIUrls.getURL("pubplatform.10"));
        // index is a primitive int, so it is always sent together with msgId.
        Map<String, Object> params = buildParam(new Object[][] { { "msgId", msgId }, { "index", index } });
        return proxy.doGet(params, callback);
    }

    @Override
    public ServiceTicket shareMessage2Post(String msgId, int index, String content, String scope,
                                           List<String> circleIds, Callback<PostVO> callback) {
        // This URL key comes from the post group rather than pubplatform. msgId and index pick the
        // message as in getMessage, and circleIds goes into the map as a List.
        ServiceClientProxy proxy = new ServiceClientProxy(APIUrls.getURL("post.21"));
        Map<String, Object> params = buildParam(new Object[][]{{"msgId", msgId}, {"content", content},
                {"scope", scope}, {"index", index}, {"circleIds", circleIds}});
        return proxy.doPost(params,callback);
    }

    @Override
    public ServiceTicket shareMessage2PrivateMsg(String conversationId, List<String> receiverId,
                                             String msgId, int index, Callback<Map<String, Object>> callback) {
        // This key is from the message group; receiverId is a List, while conversationId is a
        // single string passed alongside it.
        ServiceClientProxy proxy = new ServiceClientProxy(APIUrls.getURL("message.46"));
        Map<String, Object> params = buildParam(new Object[][]{
                {"msgId", msgId},
                {"index", index},
                {"conversationId", conversationId},
                {"receiverId", receiverId}});
        return proxy.doPost(params, callback);
    }

    @Override
    public ServiceTicket sendNamecard2PrivateMsg(String conversationId, List<String> receiverId,
                                             String pubUid, String flag, Callback<ConversationVO> callback) {
        ServiceClientProxy proxy = new ServiceClientProxy(APIUrls.getURL("message.43"));
        // pubUid is sent under the key userId here, and flag is passed on unchanged.
        Map<String, Object> params = buildParam(new Object[][]{
                {"conversationId", conversationId},
                {"receiverId", receiverId},
                {"flag", flag},
                {"userId", pubUid}});
        return proxy.doPost(params, callback);
    }

    @Override
    public ServiceTicket messageReceived(String pubUid, String messageId, Callback<Callback.Void> callback){
        // Posts the pair pubUid and messageId; the Callback.Void type means the caller gets no
        // result object.
        ServiceClientProxy proxy = new ServiceClientProxy(APIUrls.getURL("pubplatform.13"));
        Map<String, Object> params = buildParam(new Object[][]{{"pubUid", pubUid}, {"messageId", messageId}});
        return proxy.doPost(params,callback);
    }

    @Override
    public ServiceTicket listSharedPubAccount(String friendId, Long cursor, int size, Callback<ResultCursorList<PubAccountVO>> callback) {
        // The pairs are built into a local array first and then passed on; friendId goes out under
        // the key fid.
        Object[][] param = {{"fid", friendId}, {"cursor", cursor}, {"size", size}};
        ServiceClientProxy proxy = new ServiceClientProxy(APIUrls.getURL("pubplatform.17"));
        Map<String, Object> params = buildParam(param);
        return proxy.doGet(params, callback);
    }

    @Override
    public ServiceTicket sendVideoMessage(String pubUid, String video, String thumbnail, long duration, Callback<Map<String, Object>> callback) {
        ServiceClientProxy proxy = new ServiceClientProxy(APIUrls.getURL("pubplatform.20"));
        // video and thumbnail are strings, not files, so they travel as ordinary parameters
        // through doPost, unlike the audio upload.
        Map<String, Object> params = buildParam(new Object[][]{{"receiverId", pubUid}, {"video", video},
                {"thumbnail", thumbnail}, { "duration", duration}});
        return proxy.doPost(params, callback);
    }

    @Override
    public ServiceTicket getMenu(String pubUid, int version, Callback<ClientPubMenuVO> callback) {
        ServiceClientProxy proxy = new ServiceClientProxy(APIUrls.getURL("pubplatform.18"));
        // version is a primitive int and always sent with pubUid.
        Map<String, Object> params = buildParam(new Object[][]{{"pubUid", pubUid}, {"version", version}});
        return proxy.doGet(params, callback);
    }

    @Override
    public ServiceTicket clickMenuButton(String pubUid, String key, String name, Callback<Map<String, Object>> callback) {
        ServiceClientProxy proxy = new ServiceClientProxy(APIUrls.getURL("pubplatform.19"));
        // The button is identified by key and name, and the account id goes under receiverId, as
        // in the send methods.
        Map<String, Object> params = buildParam(new Object[][]{{"receiverId", pubUid},{"key", key}, {"name", name}});
        return proxy.doPost(params, callback);
    }

    @Override
    public ServiceTicket getListMenu(long cursor, int size, Callback<ClientListPubMenuVO> callback) {
        ServiceClientProxy proxy = new ServiceClientProxy(APIUrls.getURL("pubplatform.21"));
        // Both cursor and size are primitives here, so neither can be left out.
        Map<String, Object> params = buildParam(new Object[][]{{"cursor", cursor}, {"size", size}});
        return proxy.doGet(params, callback);
    }

    @Override
    public ServiceTicket getEventId(String pubUid, Callback<Map<String, String>> callback) {
        ServiceClientProxy proxy = new ServiceClientProxy(APIUrls.getURL("pubplatform.22"));
        // The two-argument buildParam builds a single pair; this method sends pub_uid and
        // getPubIdByEventId sends event_id in snake case, while the subscribe-tip methods use
        // eventId.
        Map<String, Object> params = buildParam("pub_uid", pubUid);
        return proxy.doGet(params, callback);
    }

    @Override
    public ServiceTicket getPubIdByEventId(String eventId, Callback<Map<String, String>> callback) {
        ServiceClientProxy proxy = new ServiceClientProxy(APIUrls.getURL("pubplatform.23"));
        Map<String, Object> params = buildParam("event_id", eventId);
        return proxy.doGet(params, callback);
    }

    @Override
    public ServiceTicket sendEventButtonMessage(String pubUid, String buttonKey, String event, String eventKey, Callback<Map<String, Object>> callback) {
        ServiceClientProxy proxy = new ServiceClientProxy(APIUrls.getURL("pubplatform.24"));
        // buttonKey goes out under the key key, and event and eventKey are passed through
        // unchanged.
        Map<String, Object> params = buildParam(new Object[][]{{"receiverId", pubUid}, {"key", buttonKey}, {"event", event}, {"eventKey", eventKey}});
        return proxy.doPost(params, callback);
    }

    @Override
    public ServiceTicket getSubscribeTipStatus(String eventId, Callback<Boolean> callback) {
        ServiceClientProxy proxy = new ServiceClientProxy(APIUrls.getURL("pubplatform.25"));
        Map<String, Object> params = buildParam("eventId", eventId);
        return proxy.doGet(params, callback);
    }

    @Override
    public ServiceTicket updateSubscribeTipStatus(String eventId, Boolean isRcv, Callback<Boolean> callback) {
        ServiceClientProxy proxy = new ServiceClientProxy(APIUrls.getURL("pubplatform.26"));
        // Both values go out through doGet, the same call that getSubscribeTipStatus uses to read
        // this status; isRcv is a boxed Boolean and may be null.
        Map<String, Object> params = buildParam(new Object[][]{{"eventId", eventId}, {"isRcv", isRcv}});
        return proxy.doGet(params, callback);
    }
}
