package com.selrovel.sdk.android.service;

import com.selrovel.openapi.model.AddFriendsVO;
import com.selrovel.openapi.model.ConnectionVO;
import com.selrovel.openapi.model.FriendStrangerMessageVO;
import com.selrovel.openapi.model.PersonVO;
import com.selrovel.openapi.model.ResultList;
import com.selrovel.openapi.model.SystemRecommendFriendVO;
import com.selrovel.openapi.model.UserVO;
import com.selrovel.sdk.android.spi.http.Callback;
import com.selrovel.sdk.android.spi.http.ServiceTicket;

import java.util.List;

/**
 * Friend, circle and blacklist operations. Circle ids arrive in different forms depending on the
 * method: one String in requestFriend and addEventMemberToCircle, a single circleId in
 * addFriendsToCircle, and a List in addFriendToCircles. Callers must format them per method.
 */
public interface RelationshipService {
    /**
     * 친구 추가
     *
     * @param userId 친구로 추가할 사용자 id
     */
    public ServiceTicket requestFriend(String userId, String remark,
                                    String circleIds, Callback<Callback.Void> callback);

    /**
     * 친구를 분류에 추가
     *
     * @param friendIds
     * @param circleId
     */
    public ServiceTicket addFriendsToCircle(List<String> friendIds, String circleId,
                                            Callback<AddFriendsVO> callback);

    /**
     *친구 분류 삭제 (여러 개 삭제)
     *
     * @param friendIds
     * @param circleId
     */
    public ServiceTicket removeFriendsFromCircle(List<String> friendIds, String circleId,
                                                 Callback<Callback.Void> callback);

    /**
     * 친구를 여러 분류에 추가
     *
     * @param friendIds 친구 ID
     * @param source    분류 목록
     * @param callback callback 함수
     */
    public ServiceTicket addFriendToCircles(String friendIds, List<String> source,
                                            Callback<ConnectionVO> callback);

    /**
     * 상대방과 친구 관계를 맺는다.
     * @param friendId 상대편 id
     * @param remark 상대에 대한 메모
     */
    public ServiceTicket establishFriend(String friendId, String remark, Callback<Callback.Void> caller);

    /**
     * 일괄 삭제 친구
     * @param userIds 친구 ID 목록
     */
    public ServiceTicket removeFriends(List<String> userIds, Callback<Callback.Void> caller);

    /**
     *
     * 여러 사용자를 블랙 리스트로 옮깁니다.
     * @param userIds list<string>블랙 리스트에 있을 사용자 목록
     * @param caller 콜백
     * @return ServiceTicket
     */
    public ServiceTicket moveFriendsToBlacklist(List<String> userIds, Callback<Callback.Void> caller);

    /**
     * 친구 별표 표시
     * @param friendId 친구 id
     * @param isLabel 별표 여부
     */
    public ServiceTicket markFriendStar(String friendId, Boolean isLabel, Callback<Callback.Void> caller);

    /**
     * 블랙 리스트에서 일괄 삭제
     * @param userIds 사용자 ID로 구성된 목록
     * @param caller 콜백
     * @return ServiceTicket
     */
    public ServiceTicket removeUsersFromBlacklist(List<String> userIds, Callback<Callback.Void> caller);

    /**
     * 블랙 리스트 가져오기
     * @param page 페이지
     * @param count 각 페이지에 표시되는 항목 수
     * @param caller 콜백
     * @return ServiceTicket
     */
    public ServiceTicket getFriendBlacklist(int page, int count,
                                            Callback<ResultList<ConnectionVO>> caller);

    /**
     *
     * 친구 목록을 얻다
     */
    public ServiceTicket getFriends(String userId, String type, int page, int count,
                                    Callback<ResultList<ConnectionVO>> callback);

    /**
     * 팔로우 목록을 얻다
     */
    public ServiceTicket getFollowings(Callback<ResultList<UserVO>> callback);

    /**
     * 분류에 따라 친구 목록을 가져옵니다.
     *
     * @param circleId
     */
    public ServiceTicket getFriendsInCircle(String circleId, int page, int count,
                                            Callback<ResultList<ConnectionVO>> callback);

    /**
     * 하나 이상의 UID 사용자에 대한 연결 정보를 가져옵니다.
     *
     * @param friendsIds
     */
    public ServiceTicket getConnections(List<String> friendsIds, Callback<List<ConnectionVO>> caller);

    /**
     * 지정한 사용자의 연결 정보를 가져오다
     *
     * @param userId
     */
    public ServiceTicket getConnection(String userId, Callback<ConnectionVO> callback);

    /**
     * 공통 친구 목록을 가져옵니다.
     *
     * @param userId
     * @param page
     * @param count
     */
    public ServiceTicket getCommonFriends(String userId, int page, int count,
                                          Callback<ResultList<ConnectionVO>> callback);

    /**
     * 낯선 사람에게 message 보내기
     *
     * @param userId
     * @param message
     */
    public ServiceTicket postMessageToStranger(String userId, String message, Callback<Callback.Void> callback);

    /**
     * 낯선 사람의 message 가져오기
     *
     * @param userId
     */
    public ServiceTicket pullMessageForStranger(String userId, Callback<ResultList<FriendStrangerMessageVO>> callback);

    /**
     * 추천 친구 목록을 가져오다.
     *
     * @param count
     */
    public ServiceTicket getRecommandPersons(int count, Callback<List<PersonVO>> callback);

    /**
     * mayknow 트리거
     */
    public ServiceTicket triggerMayKnow(Callback<Callback.Void> callback);

    /**
     * 추천된 사람을 없애다.
     */
    public ServiceTicket removeRecommandPerson(List<String> userId, Callback<Callback.Void> callback);

    /**
     * 메모와 함께 친구 추가
     *
     * @param userId
     */
    public ServiceTicket addFriendWithRemark(String userId, String remark, Callback<Callback.Void> callback);

    /**
     * circleIds is one String, as in requestFriend, not a List. The result type matches
     * addFriendsToCircle.
     */
    public ServiceTicket addEventMemberToCircle(String userId, String eventId, String circleIds,
                                                Callback<AddFriendsVO> caller);

    /**
     * ts is passed as a String, not a number. w and h are plain ints.
     */
    public ServiceTicket getSystemRecommendFriends(String ts, int w, int h,
                                                   Callback<ResultList<SystemRecommendFriendVO>> caller);

    /**
     * Takes a single user id, whereas removeRecommandPerson takes a list.
     */
    public ServiceTicket ignoreSystemRecommendFriend(String userId, Callback<Callback.Void> caller);
}
