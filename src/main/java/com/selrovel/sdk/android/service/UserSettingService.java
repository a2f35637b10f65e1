package com.selrovel.sdk.android.service;

import com.selrovel.openapi.model.UserVO;
import com.selrovel.sdk.android.spi.http.Callback;
import com.selrovel.sdk.android.spi.http.ServiceTicket;

import java.util.List;

/**
 * 사용자 설정
 */
public interface UserSettingService {

    /**
     * 친구에게만 공개 설정
     *
     * @param hiSafe
     * @param callback
     */
    public ServiceTicket onlySmFriend(boolean hiSafe, Callback<Callback.Void> callback);

    /**
     * 친구에게만 공개 여부 조회
     *
     * @param userId
     * @param caller
     */
    public ServiceTicket isOnlySmFriend(String userId, Callback<Boolean> caller);

    /**
     * 낯선 사람에게 피드 공유 허용 설정
     *
     * @param sendUserPost
     */
    public ServiceTicket sharePost2Stranger(boolean sendUserPost, Callback<Callback.Void> caller);

    /**
     * 설정 차단 피드
     *
     * @param blockPostShare
     * @param callback
     */
    public ServiceTicket blockPostShare(boolean blockPostShare, Callback<Callback.Void> callback);

    /**
     * 요구 차단 피드
     *
     * @param callback
     */
    public ServiceTicket isBlockPostShare(String userId, Callback<Boolean> callback);

    /**
     * 설정 차단 검색
     *
     * @param callback
     */
    public ServiceTicket blockSearch(boolean bloSearch, Callback<Callback.Void> callback);

    /**
     * 사용자를 블랙 리스트에 올리세요.
     *
     * @param callback
     */
    public ServiceTicket blockUser(List<String> userIds, Callback<Callback.Void> callback);

    /**
     * 사용자 블랙 리스트 해제
     *
     * @param userId
     * @param callback
     */
    public ServiceTicket unblockUser(String userId, Callback<Callback.Void> callback);

    /**
     * 사용자를 숨기다.
     *
     * @param callback
     */
    public ServiceTicket hideUser(List<String> userIds, Callback<Callback.Void> callback);

    /**
     * 사용자 숨김 해제
     *
     * @param userId
     * @param callback
     */
    public ServiceTicket unHideUser(String userId, Callback<Callback.Void> callback);

    /**
     * 블랙 리스트 사용자 목록 가져오기
     *
     * @param page
     * @param count
     * @param callback
     */
    public ServiceTicket getBlockUserList(int page, int count, Callback<List<UserVO>> callback);

    /**
     *  숨긴 사용자 목록 가져오기
     *
     * @param page
     * @param count
     * @param callback
     */
    public ServiceTicket getHideUserList(int page, int count, Callback<List<UserVO>> callback);

    /**
     * 문자 공유 템플릿을 가져오다.
     *
     * @param callback
     */
    public ServiceTicket getSmsTextTemplate(Callback<String> callback);

}
