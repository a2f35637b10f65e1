package com.selrovel.sdk.android.service;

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
import com.selrovel.sdk.android.spi.http.Callback;
import com.selrovel.sdk.android.spi.http.ServiceTicket;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * Public-account operations. Every call returns a ServiceTicket and delivers its result through
 * the Callback passed last, so the returned ticket is never the result itself.
 */
public interface PublicPlatformService {
    /**
     * 关注某个公共账号
     */
    public ServiceTicket favorite(String userId, Callback<ClientFavoritePubMenuVO> callback);

    /**
     * 关注某个公共账号
     *
     * @param userId
     * @param src    推荐来源
     */
    public ServiceTicket favorite(String userId, String src, Callback<ClientFavoritePubMenuVO> callback);

    /**
     * 공식 계정 목록
     *
     * @param cursor 페이지 처리를 위해 사용하는 커서
     */
    public ServiceTicket listFavorites(Long cursor, Callback<ResultCursorList<PubAccountVO>> callback);

    /**
     * 추천 공식 계정 목록을 가져옵니다.
     *
     * @param userId
     * @param cursor
     */
    public ServiceTicket listRecommends(long userId, Long cursor, Callback<ResultCursorList<PubAccountVO>> callback);

    /**
     * 지정한 공식 계정 정보를 가져옵니다.
     *
     * @param userId 사용자 id
     */
    public ServiceTicket get(String userId, Callback<PubAccountVO> callback);

    /**
     * 미리 정의된 메뉴 목록을 가져옵니다.
     *
     * @param userId
     * @param menuVersion
     */
    public ServiceTicket getMenu(String userId, int menuVersion, Callback<ClientPubMenuVO> callback);

    /**
     * 공식 계정에 메뉴 클릭 또는 페이지 보기를 보고합니다.
     *
     * @param userId
     * @param eventId
     * @param type    반응 유형
     */
    public ServiceTicket clickMenuButton(String userId, String eventId, String type, Callback<Map<String, Object>> callback);

    /**
     * 공식 계정 이벤트 id 가져오기
     *
     * @param userId
     */
    public ServiceTicket getEventId(String userId, Callback<Map<String, String>> callback);

    /**
     * 이벤트 id에 대응하는 공식 계정 가져오기
     *
     * @param userId
     */
    public ServiceTicket getPubIdByEventId(String userId, Callback<Map<String, String>> callback);

    /**
     * 구독 알림 상태 가져오기
     *
     * @param userId
     */
    public ServiceTicket getSubscribeTipStatus(String userId, Callback<Boolean> callback);

    /**
     * 구독 알림 상태 업데이트
     *
     * @param userId
     * @param needTip
     */
    public ServiceTicket updateSubscribeTipStatus(String userId, Boolean needTip, Callback<Boolean> callback);

    /**
     * message 메시지 목록 얻기
     * @param id 공식 계정 Id
     * @param order 정렬 순서
     * @param start 커서
     * @param count 각 페이지에 표시되는 항목 수
     * @param caller 콜백
     * @return ServiceTicket
     */
    public ServiceTicket listMessage(String id, boolean order, long start, Integer count,
                                     Callback<ResultCursorList<MessageVO>> caller);

    /**
     *
     * 지정한 message 메시지 얻기
     * @param userId 사용자 Id
     * @param messageId messageId
     * @param callback 콜백
     * @return ServiceTicket
     */
    public ServiceTicket getMessage(String userId, int messageId, Callback<Map<String, Object>> callback);

    /**
     * 읽지 않은 메시지 목록 얻기
     * @param caller 콜백
     * @return ServiceTicket
     */
    public ServiceTicket listUnreadMessages(Callback<ResultList<ConversationVO>> caller);

    /**
     * 공식 계정에 수신 확인을 보낸다.
     * @param id 공식 계정 Id
     * @param receiptId 해당 messageId
     * @param caller 콜백
     * @return ServiceTicket
     */
    public ServiceTicket messageReceived(String id, String receiptId, Callback<Callback.Void> caller);

    /**
     * 공식 계정에 message를 보낸다
     */
    public ServiceTicket sendMessage(String id, String ticket, File file, Callback<Map<String, Object>> caller);

    /**
     * Sends a location instead of a file. The result type matches the other send methods, so one
     * handler can serve all of them.
     */
    public ServiceTicket sendLocationMessage(String id, LocationVO lc, Callback<Map<String, Object>> caller);

    /**
     * Unlike the other send methods, this one takes both userId and whisperId, and passes the
     * video as a ticket plus its size rather than as a File.
     */
    public ServiceTicket sendVideoMessage(String userId, String whisperId, String ticket, long videoSize,
                                         Callback<Map<String, Object>> caller);

    /**
     * audioSize is passed separately from the File, so the caller must keep the two consistent.
     */
    public ServiceTicket sendAudioMessage(String id, File file, long audioSize,
                                         Callback<Map<String, Object>> caller);

    public ServiceTicket sendMagicFaceMessage(String id, String magicId, String magicKey, Callback<Map<String, Object>> caller);

    public ServiceTicket sendNamecardMessage(String id, String ticket, Callback<Map<String, Object>> caller);

    /**
     * Takes the same eventId and type pair as clickMenuButton, plus a url.
     */
    public ServiceTicket sendEventButtonMessage(String id, String eventId, String type, String url, Callback<Map<String, Object>> caller);

    /**
     * 공식 계정 메시지를 개인 메시지로 공유
     * @param type 공유 유형
     * @param userIds 공유 대상
     */
    public ServiceTicket shareMessage2PrivateMsg(String id, List<String> userIds, String memo, int type,
                                                Callback<Map<String, Object>> caller);

    /**
     * The result is a single ConversationVO even though userIds can list several recipients.
     */
    public ServiceTicket sendNamecard2PrivateMsg(String id, List<String> userIds, String ticket, String memo,
                                                Callback<ConversationVO> caller);

    /**
     * Returns a PostVO rather than the untyped map that shareMessage2PrivateMsg returns.
     */
    public ServiceTicket shareMessage2Post(String id, int type, String ticket, String memo,
                                          List<String> circleIds, Callback<PostVO> caller);

    /**
     * Counterpart of favorite. It takes the account id and carries no value on success.
     */
    public ServiceTicket unFavorite(String id, Callback<Callback.Void> caller);

    /**
     * count is a boxed Long here, while the other paging counts are Integer or int.
     */
    public ServiceTicket listSharedPubAccount(String userId, Long count, int range, Callback<ResultCursorList<PubAccountVO>> caller);

    /**
     * Same parameter shape as listMessage, so both can share paging code.
     */
    public ServiceTicket listSharedMessage(String id, boolean order, long start, Integer count,
                                           Callback<ResultCursorList<MessageVO>> caller);

    /**
     * userId is a long here, while getMenu takes it as a String.
     */
    public ServiceTicket getListMenu(long userId, int menuVersion, Callback<ClientListPubMenuVO> callback);

    /**
     * start is a boxed Integer, and the result is a plain List with no cursor, unlike the other
     * listing calls.
     */
    public ServiceTicket search(String userId, int sort, Integer start, Callback<List<PubAccountVO>> callback);

}
