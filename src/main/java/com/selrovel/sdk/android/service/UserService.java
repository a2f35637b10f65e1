package com.selrovel.sdk.android.service;

import com.selrovel.openapi.model.EightPicUserPageVO;
import com.selrovel.openapi.model.UserCardVO;
import com.selrovel.openapi.model.UserPageVO;
import com.selrovel.openapi.model.UserProfileVO;
import com.selrovel.openapi.model.UserProfileWithRelationVO;
import com.selrovel.sdk.android.spi.http.Callback;
import com.selrovel.sdk.android.spi.http.ServiceTicket;

import java.io.File;

public interface UserService {
    /**
     * The only method here without a Callback, so nothing is reported back to a listener for it.
     */
    ServiceTicket subscribe();

    /**
     * 개인 정보 얻기
     *
     * @param callback
     */
    public ServiceTicket getUserProfile(String userId, Callback<UserProfileVO> callback);

    /**
     * 사용자 페이지 정보
     *
     * @param callback 콜백
     */
    public ServiceTicket getUserPage(String userId, Callback<UserPageVO> callback);


    /**
     * The parameter named ticket is the Callback, not a ServiceTicket.
     */
    public ServiceTicket getUserProfileWithRelationVO(String id, Callback<UserProfileWithRelationVO> ticket);

    /**
     * 업데이트
     *
     * @param callback
     */

    public ServiceTicket updateUserProfile(String nickname, String gender, String birthday, String sign,
                                          String area, String signature, File picture, Callback<UserProfileVO> callback);

    /**
     * 업데이트
     *
     * @param callback
     */
    public ServiceTicket updateUserProfile(String nickname, String gender, String birthday, String sign,
                                           String area, String signature, Callback<UserProfileVO> callback);



    public ServiceTicket refreshScode(String lcode, Callback<String> callback);

    /**
     * File overload; the String overload below takes the avatar in a different form. Both report a
     * UserProfileVO.
     */
    public ServiceTicket uploadAvatar(File avatar, Callback<UserProfileVO> callback);

    public ServiceTicket uploadAvatar(String avatar, Callback<UserProfileVO> callback);

    /**
     * Unlike uploadAvatar, the cover overloads report only a String.
     */
    public ServiceTicket uploadCover(File cover, Callback<String> callback);

    public ServiceTicket uploadCover(String cover, Callback<String> callback);


    /**
     * Takes a url String rather than a File.
     */
    public ServiceTicket updateExtraPic(String url, Callback<Callback.Void> callback);

    /**
     * labels is a single String, not a list; delUserLabels takes the same form.
     */
    public ServiceTicket addUserLabels(String labels, Callback<Callback.Void> callback);



    /**
     * Same String form as addUserLabels.
     */
    public ServiceTicket delUserLabels(String labels, Callback<Callback.Void> callback);

    /**
     * 8장 사진 사용자 페이지 가져오기
     */
    public ServiceTicket getEightPicUserPage(String name, int start, String ref,
                                             Callback<EightPicUserPageVO> caller);

    public ServiceTicket updateExpressiveCode(String serial, Callback<Boolean> callback);

    public ServiceTicket getInvitationInvite(String channel, Callback<String> callback);

    /**
     * width is the only input; the result is a String.
     */
    public ServiceTicket getInvitationSlogan(int width, Callback<String> callback);
    
    /**
     * Takes no input besides the callback and reports a Boolean.
     */
    public ServiceTicket getPreInvite(Callback<Boolean> caller);

    /**
     * 사용자 카드 가져오기
     *
     * @param caller
     */
    public ServiceTicket getUserCard(String user, Callback<UserCardVO> caller);


    /**
     * 비밀 번호 설정
     *
     * @param password
     */
    public ServiceTicket setLwpassword(String password, Callback<Callback.Void> callback);

    /**
     * 비밀 번호 수정
     *
     * @param oldPwd
     * @param newPwd
     * @param code
     * @param operate
     * @param callback
     */
    public ServiceTicket updateLwpassword(String oldPwd, String newPwd, String code, String operate, Callback<Callback.Void> callback);


    /**
     * 휴대폰 번호 바인딩 인증 코드 확인
     *
     */
    public ServiceTicket codeValidate(String code, Callback<Callback.Void> caller);

    /**
     * 휴대폰 번호 변경
     */
    public ServiceTicket modifyPhone(String oldPhone, String newPhone, String code,
                                     String opType, Callback<Callback.Void> caller);


    /**
     * 휴대폰 번호 변경 인증 코드 전송
     */
    public ServiceTicket sendCodeModifyPhone(String phone, String type, String opType, Callback<Callback.Void> callback);

    /**
     * 휴대폰 번호 바인딩 인증 코드 전송
     *
     * @param code
     * @param caller
     */
    public ServiceTicket sendCodeBindPhone(String phone, String code, String opType, Callback<Callback.Void> caller);

    /**
     * 휴대폰 번호 바인딩
     *
     * @param phone
     * @param code
     * @param lockType
     * @param token
     * @param caller
     */
    public ServiceTicket bindPhone(String phone, String code, String lockType, String token, Callback<Callback.Void> caller);
}
