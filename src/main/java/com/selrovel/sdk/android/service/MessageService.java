/*
 * Declares the asynchronous client calls for conversations and messages. They cover creating,
 * joining, leaving and resetting conversations, sending many kinds of message content, listing and
 * acknowledging messages, and managing nicknames, address-book entries and magic faces. Every
 * method takes a Callback as its last parameter and returns a ServiceTicket, so each result
 * arrives through the callback rather than as a return value. Methods with Mini in the name, plus
 * sendShareMedia, sendLaiCardMessage and sendNamecard, report a Map<String, Object>; the other
 * send methods and shareImageMessage report a ConversationVO, and the batch senders report a
 * fastjson JSONObject. Most overloads differ in whether content is passed as a local File or as
 * URL strings.
 */
package com.selrovel.sdk.android.service;

import com.alibaba.fastjson.JSONObject;
import com.selrovel.lwsession.models.SessionUpdatesVO;
import com.selrovel.openapi.model.ConversationResultList;
import com.selrovel.openapi.model.ConversationVO;
import com.selrovel.openapi.model.LocationVO;
import com.selrovel.openapi.model.MessageMagicFacePackageVO;
import com.selrovel.openapi.model.MessageMagicFaceVO;
import com.selrovel.openapi.model.MessageResultCursorList;
import com.selrovel.openapi.model.MessageVO;
import com.selrovel.openapi.model.MessageVoipVO;
import com.selrovel.openapi.model.ResultList;
import com.selrovel.openapi.model.UserVO;
import com.selrovel.openapi.model.internal.LWSessionVO;
import com.selrovel.sdk.android.common.SessionSettingType;
import com.selrovel.sdk.android.spi.http.Callback;
import com.selrovel.sdk.android.spi.http.ServiceTicket;

import java.io.File;
import java.util.List;
import java.util.Map;

public interface MessageService {

    /**
     * Takes recipients as a list plus a title. In contrast, createOtoConversation names exactly
     * two users, and createSecretConversation takes a list but no title.
     */
    ServiceTicket createConversation(List<String> to, String title, Callback<ConversationVO> resultCallback);

    ServiceTicket createOtoConversation(String userId, String peerId, Callback<ConversationVO> resultCallback);

    ServiceTicket createSecretConversation(List<String> to, Callback<ConversationVO> resultCallback);

    /**
     * Unlike the group creators, this takes a single recipient String rather than a list, together
     * with extra text and a push title.
     */
    ServiceTicket createMomo(String content,String to, String extra, String pushTitle, Callback<ConversationVO> resultCallback);

    ServiceTicket removeMomo(String momoId, Callback<Callback.Void> resultCallback);

    /**
     * Has the longest parameter list in this interface. Width and height are Strings while
     * duration is a long, and allDisabled is the same int parameter that batchSend, batchSendText
     * and getShareUrl take.
     */
    ServiceTicket sendShareMedia(String type, String lwrn, List<String> receivers, String content, String extra, String pushTitle, String originUrl, String mediaUrl, String imageUrl, String title, int allDisabled, String width, String height, long duration, Callback<Map<String, Object>> callback);

    /**
     * The later sendMiniTestMessage overload has a different shape: after originUrl this one takes
     * int subAccountType and thumbUrl, where that one takes int width, int height and url.
     */
    ServiceTicket sendMiniTestMessage(String type, List<String> to, String content, String pushTitle, String originUrl, int subAccountType, String thumbUrl, Callback<Map<String, Object>> resultCallback);

    ServiceTicket getConversationBaseInfo(String conversationId,Callback<ConversationVO> resultCallback);

    /**
     * Unlike getConversationBaseInfo, this also takes participant ids for a one-to-one
     * conversation; listMessages and listUnreadMessages take the same kind of list.
     */
    ServiceTicket getConversation(String conversationId,List<String> participantIdsForOto,Callback<ConversationVO> resultCallback);

    ServiceTicket updateConversationTitle(String conversationId,String title,Callback<Callback.Void> resultCallback);

    ServiceTicket leaveConversation(String conversationId,Callback<Callback.Void> resultCallback);

    ServiceTicket comebackConversation(String conversationId,Callback<Callback.Void> resultCallback);

    ServiceTicket joinConversation(String conversationId,String inviteCode,Callback<ConversationVO> resultCallback);

    ServiceTicket quitConversation(String conversationId,Callback<Callback.Void> resultCallback);

    ServiceTicket addConversationParticipant(String conversationId,List<String> participants,Callback<Callback.Void> resultCallback);

    ServiceTicket kickParticipant(String conversationId,String participant,Callback<Callback.Void> resultCallback);

    ServiceTicket setAnnouncement(String conversationId,String announcement,Callback<Callback.Void> resultCallback);

    ServiceTicket removeConversation(String conversationId,Callback<Callback.Void> resultCallback);

    /**
     * asOfTime is a boxed Long, so passing null compiles here.
     */
    ServiceTicket resetConversation(String conversationId,Long asOfTime,Callback<Callback.Void> resultCallback);

    /**
     * All ids travel in one String rather than a List, as with batchSend's toIds.
     */
    ServiceTicket resetConversations(String conversationIds,Callback<Callback.Void> resultCallback);

    /**
     * Pages by start offset and count. The result is a ConversationResultList, whereas
     * getUnreadConversations returns a plain ResultList.
     */
    ServiceTicket getConversations(int start,int count,Callback<ConversationResultList<ConversationVO>> resultCallback);

    ServiceTicket getUnreadConversations(int start, int count, Callback<ResultList<ConversationVO>> resultCallback);

    /**
     * Reports a ConversationVO rather than the Map used by the Mini senders, and takes the media
     * as a File.
     */
    ServiceTicket sendDoobleMessage(String type, List<String> receivers, String text, String url, String title, File media, Callback<ConversationVO> resultCallback);

    ServiceTicket sendAudioMessage(String type, List<String> receivers, String text, String tips, String title, File body, long duration, Callback<ConversationVO> resultCallback);

    ServiceTicket sendImageMessage(String type, List<String> receivers, String text, String tips, String title, File body, Callback<ConversationVO> resultCallback);

    /**
     * The four sendMiniAudioMessage overloads split on the fifth argument. It is a File here and
     * in the bgUrl variant, and a String URL in the other two. A bare null in that position is
     * ambiguous between same-arity overloads, so the caller must cast it.
     */
    ServiceTicket sendMiniAudioMessage(String type, List<String> to, String content, String pushTitle, File data, long duration, Callback<Map<String, Object>> resultCallback);

    /**
     * This overload of sendMiniImageMessage takes a File. The two later overloads take URL strings
     * instead, and the longer one adds originUrl, size, width and height.
     */
    ServiceTicket sendMiniImageMessage(String type, List<String> to, String content, String pushTitle, File data, Callback<Map<String, Object>> resultCallback);

    ServiceTicket sendMiniNamecardMessage(String type, List<String> to, String content, String pushTitle, String extra, Callback<Map<String, Object>> resultCallback);

    ServiceTicket sendMiniLocationMessage(String type, List<String> to, String content, String pushTitle, LocationVO locationVO, Callback<Map<String, Object>> resultCallback);

    /**
     * Carries both an image URL and an expression id. sendMagicFaceMessage takes the same pair but
     * reports a ConversationVO.
     */
    ServiceTicket sendMiniMagicFaceMessage(String type, List<String> to, String content, String pushTitle, String imgUrl, String openImgIdStr, Integer expressionId, String faceTitle, Callback<Map<String, Object>> resultCallback);

    /**
     * Both Voip senders take a MessageVoipVO; they differ only in the final String, which is
     * voipTypeStr here and voipTitle in the next method.
     */
    ServiceTicket sendMiniVoipMessage(String type, List<String> to, String textContent, MessageVoipVO voipVO, String voipTypeStr, Callback<Map<String, Object>> resultCallback);

    ServiceTicket sendMiniVoipVoiceMessage(String type, List<String> to, String textContent, MessageVoipVO voipVO, String voipTitle, Callback<Map<String, Object>> resultCallback);

    ServiceTicket sendMagicFaceMessage(String type, List<String> receivers, String textContent, String content, String title, String imgUrl, Integer expressionId, Callback<ConversationVO> resultCallback);

    /**
     * Although its name lacks Mini, it still reports a Map. Its single link is passed as a title
     * and URL pair.
     */
    ServiceTicket sendLaiCardMessage(String type, List<String> receivers, String content, String extra, String pushTitle, String link01Title, String link01URL, Callback<Map<String, Object>> resultCallback);

    ServiceTicket getMessage(final String messageId,Callback<MessageVO> resultCallback);

    /**
     * Cursor paging anchored at createdAt with itemCount items, where lookBackward chooses the
     * side of the anchor. This differs from the start and count paging of getConversations.
     * listUnreadMessages takes the same arguments.
     */
    ServiceTicket listMessages(String conversationId,List<String> participantIdsForOtoConversation,boolean lookBackward,long createdAt,int itemCount,Callback<MessageResultCursorList<MessageVO>> resultCallback);

    ServiceTicket listUnreadMessages(String conversationId, List<String> participantIdsForOtoConversation,boolean lookBackward,long createdAt,int itemCount,Callback<MessageResultCursorList<MessageVO>> resultCallback);

    ServiceTicket readMessage(String messageId,Callback<MessageVO> result);

    ServiceTicket getInvitor(String inviteCode,Callback<UserVO> resultCallback);

    /**
     * 朋友申请验证添加忽略的消息处理
     */
    ServiceTicket deleteBackAck(String messageId, Callback<Callback.Void> callback);

    ServiceTicket ackMessageStoreChange(String messageId,Callback<Callback.Void> resultCallback);

    ServiceTicket clearConversation(String conversationId,boolean delAudio,Callback<Callback.Void> resultCallback);

    ServiceTicket removeMessage(String messageId,String messageStoreMode,boolean fromRemoteDialog,Callback<Callback.Void> resultCallback);

    ServiceTicket changeMessageSaveState(String messageId,String action,boolean needLocalMessage,Callback<MessageVO> resultCallback);

    ServiceTicket openInviteLimit(String inviteCode,Callback<Callback.Void> resultCallback);

    ServiceTicket closeInviteLimit(String inviteCode,Callback<Callback.Void> resultCallback);

    ServiceTicket exitBurnReportEnter(String messageId,Callback<Callback.Void> resultCallback);

    ServiceTicket refreshScode(String popup,Callback<String> resultCallback);

    /**
     * Read time is a long in both directions: reportReadTime sends it, and this method returns it
     * through a Callback<Long>.
     */
    ServiceTicket getReceiverReadTime(String messageId,Callback<Long> resultCallback);

    ServiceTicket reportReadTime(String messageId,long readTime,Callback<Callback.Void> resultCallback);

    ServiceTicket drawlucky(String conversationId, String messageId, Callback<Callback.Void> resultCallback);

    ServiceTicket sendMiniImageMessage(String type, List<String> to, String content, String pushTitle, String thumbUrl, String url,
                                       Callback<Map<String, Object>> resultCallback);

    ServiceTicket sendMiniImageMessage(String type, List<String> to, String content, String pushTitle, String originUrl, String thumbUrl,
                                       String url, long size, String width, String height,
                                       Callback<Map<String, Object>> resultCallback);

    ServiceTicket sendMiniTestMessage(String type, List<String> to, String content, String pushTitle, String originUrl,
                                      int width, int height, String url,
                                      Callback<Map<String, Object>> resultCallback);

    ServiceTicket sendMiniDoobleMessage(String type, List<String> to, String content, String pushTitle, File lwfile,
                                        Callback<Map<String, Object>> resultCallback);

    ServiceTicket sendMiniAudioMessage(String type, List<String> to, String content, String pushTitle, String url,
                                       long duration, Callback<Map<String, Object>> resultCallback);

    ServiceTicket voiceRecognize(String messageId, String filePath, Callback<String> resultCallback);

    ServiceTicket sendMiniDynamicImageMessage(String type,List<String> to,String content,String pushTitle,String url,String keyword,Long width,String height,Callback<Map<String, Object>> resultCallback);

    ServiceTicket sendMiniVideoMessage(String type,List<String> to,String content,String pushTitle,String url,String previewUrl,Long duration,String title,Callback<Map<String, Object>> resultCallback);

    ServiceTicket sendNamecardMessage(String type, List<String> receivers, String text, String tips, String url, Callback<ConversationVO> resultCallback);

    /**
     * Unlike sendNamecardMessage, recipients come as one uids String and the result is a Map.
     */
    ServiceTicket sendNamecard(String type, String uids, String text, String tips, String title, String url, String imageUrl, String openId,Callback<Map<String, Object>> resultCallback);

    ServiceTicket shareImageMessage(String type, List<String> receivers, String text, String tips, String url, Callback<ConversationVO> resultCallback);

    ServiceTicket shareMiniImageMessage(String type, List<String> to, String content, String pushTitle, String url, Callback<Map<String, Object>> resultCallback);
    /**
     * messageType is a String and pushType an int, the same int-typed pushType that
     * PostService.addPostWithVideo takes.
     */
    ServiceTicket sendMiniTextMessage(String type,List<String> to,String content,String pushTitle,String messageType,int pushType,Callback<Map<String, Object>> resultCallback);


    /**
     * This is the URL-based overload of sendMiniDoobleMessage; the other overload takes a File.
     */
    ServiceTicket sendMiniDoobleMessage(String type, List<String> receivers, String text, String tips, String url, String webUrl, Callback<Map<String, Object>> resultCallback);

    /**
     * Recipients come as one toIds String. batchSendText is the same call without title and url,
     * and getShareUrl takes the same content fields but no recipients. All three report a
     * JSONObject.
     */
    ServiceTicket batchSend(String toIds, String text, String pushTitle, String imgUrl, String lwmediaId, String title, String url, int allDisabled, Callback<JSONObject> callback);

    ServiceTicket batchSendText(String toIds, String text, String pushTitle, String imgUrl, String lwmediaId, int allDisabled, Callback<JSONObject> callback);

    ServiceTicket getShareUrl(String title, String text, String imgUrl, String lwmediaId, String url, int allDisabled, Callback<JSONObject> callback);

    /**
     * Here since is a long and at is a String, whereas getGroupChatAddressList takes its at as a
     * long.
     */
    ServiceTicket getAgg(String at, long since, Callback<SessionUpdatesVO> resultCallback);

    ServiceTicket sendMiniAudioMessage(String type, List<String> receivers, String text, String tips, File body, long duration, String bgUrl, Callback<Map<String, Object>> resultCallback);

    /**
     * Each call sets one setting: settingType picks which one and open gives its boolean state.
     * syncSessionSettings takes only the title.
     */
    ServiceTicket updateSessionSetting(String title, String text, SessionSettingType settingType, boolean open, Callback<Map<String, Object>> callback);

    ServiceTicket syncSessionSettings(String title, Callback<Map<String, Object>> callback);

    /**
     * 给会话先关人员设置别名
     */
    ServiceTicket setNickname(String openId, String nickname, Callback<Callback.Void> callback);

    /**
     * 去掉别名
     */
    ServiceTicket removeNickname(String openId, Callback<Callback.Void> callback);

    /**
     * 会话相关人员所设置的别名列表
     */
    ServiceTicket listNicknames(String conversationId, Callback<Map<String, String>> callback);

    /**
     * TA的别名
     */
    ServiceTicket getNickname(String openId, Callback<String> callback);

    ServiceTicket sendMiniAudioMessage(String type, List<String> to, String text, String pushTitle, String audioUrl, long duration, String backgroundUrl, Callback<Map<String, Object>> resultCallback);

    ServiceTicket messageSynced(String messageId ,Callback<Callback.Void> callback);

    ServiceTicket getMyFacesPackage(Callback<List<MessageMagicFacePackageVO>> callback);

    /**
     * groupId is a boxed Integer. This method reports MessageMagicFaceVO items, while
     * getMyFacesPackage reports MessageMagicFacePackageVO items.
     */
    ServiceTicket listMagicFaces(Integer groupId, Callback<List<MessageMagicFaceVO>> callback);

    /**
     * This is the only acknowledgement that takes isBatchId; messageSynced and
     * messageReadAckReceived take just the id.
     */
    ServiceTicket messageReceived(String messageId ,boolean isBatchId, Callback<Callback.Void> callback);

    ServiceTicket messageReadAckReceived(String messageId ,Callback<Callback.Void> callback);

    /**
     * Reports internal LWSessionVO entries rather than the ConversationVO list that
     * listFromAddressbook returns.
     */
    ServiceTicket getGroupChatAddressList(long at, int count, Callback<List<LWSessionVO>> result);

    ServiceTicket listFromAddressbook(Callback<List<ConversationVO>> callback);

    /**
     * Saving takes a title along with the conversation id, while removeFromAddressbook takes only
     * the id.
     */
    ServiceTicket saveToAddressbook(String conversationId, String title, Callback<Callback.Void> callback);

    ServiceTicket removeFromAddressbook(String conversationId, Callback<Callback.Void> callback);

    ServiceTicket sendMiniLinkMessage(String type, List<String> receivers, String content, String pushTitle, String originUrl, String imgUrl, String description, String text, String url, String title, Callback<Map<String, Object>> resultCallback);

    /**
     * This is the only send method whose first parameter is lwrn rather than type; templateId is a
     * boxed Integer.
     */
    ServiceTicket sendMiniCustomEmotionMessage(String lwrn, String type, List<String> to, String content, String pushTitle, String desc, String imgUrl, Integer templateId, Callback<Map<String, Object>> resultCallback);
}
