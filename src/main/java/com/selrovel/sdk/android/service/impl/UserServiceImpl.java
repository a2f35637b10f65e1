/*
 * Sends user profile, avatar, invitation, password, phone and label requests to the server and
 * hands each reply to the caller's callback. Each method builds a new ServiceClientProxy for a URL
 * that APIUrls looks up by a "user.N" key. It fills the parameters with buildParam, inherited from
 * BaseService, and calls doGet, doPost, doPostWithFile or doHttpsPost with the caller's callback,
 * then returns the resulting ServiceTicket. The class keeps no state of its own, so the methods
 * can be called in any order. The exception is subscribe, which uses a fixed path, an empty
 * parameter map and a callback that discards the reply.
 */
package com.selrovel.sdk.android.service.impl;

import com.selrovel.openapi.model.EightPicUserPageVO;
import com.selrovel.openapi.model.UserCardVO;
import com.selrovel.openapi.model.UserPageVO;
import com.selrovel.openapi.model.UserProfileVO;
import com.selrovel.openapi.model.UserProfileWithRelationVO;
import com.selrovel.sdk.android.OAuthProvider;
import com.selrovel.sdk.android.service.UserService;
import com.selrovel.sdk.android.spi.http.Callback;
import com.selrovel.sdk.android.spi.http.ServiceTicket;
import com.selrovel.sdk.android.spi.http.impl.GeneralCallback;
import com.selrovel.sdk.android.spi.http.impl.ServiceClientProxy;
import com.selrovel.sdk.android.support.APIUrls;

import java.io.File;
import java.util.HashMap;

public class UserServiceImpl extends BaseService implements UserService {

    /**
     * The provider is only passed up to BaseService; this class reads no field of its own.
     */
    public UserServiceImpl(OAuthProvider authProvider) {
        super(authProvider);
    }

    @Override
    public ServiceTicket getUserProfile(String userId, Callback<UserProfileVO> callback) {
        // The callback's type parameter tells the proxy which model the reply is expected as, here
        // UserProfileVO.
        return new ServiceClientProxy(APIUrls.getURL("user.1")).
                doGet(buildParam("userId", userId), callback);
    }

    @Override
    public ServiceTicket updateUserProfile(String name, String gender, String birthday, String city, String company, String brief, Callback<UserProfileVO> callback) {
        // Each inner two-element array pairs a parameter name with its value, so all six profile
        // fields go in one POST.
        return new ServiceClientProxy(APIUrls.getURL("user.2")).
                doPost(buildParam(new Object[][] {{"name", name}, {"gender", gender}, {"birthday", birthday}, {"city", city}, {"company", company}, {"brief", brief}}), callback);
    }

    @Override
    public ServiceTicket getUserPage(String userId, Callback<UserPageVO> callback) {
        return new ServiceClientProxy(APIUrls.getURL("user.3")).
                doGet(buildParam("userId", userId), callback);
    }

    @Override
    public ServiceTicket uploadAvatar(File file, Callback<UserProfileVO> callback) {
        // buildParam() with no arguments adds no form fields of its own, so the request carries
        // only the file, under the part name "pic".
        return new ServiceClientProxy(APIUrls.getURL("user.4")).
                doPostWithFile(buildParam(), file, "pic", callback);
    }

    @Override
    public ServiceTicket updateUserProfile(String name, String gender, String birthday, String city, String company, String brief, File pic, Callback<UserProfileVO> callback) {
        // A null pic falls back to the plain POST overload. Both paths use the same "user.2" key
        // and the same six fields, and they differ only in whether a "pic" file part is attached.
        if (pic == null) {
            return this.updateUserProfile(name, gender, birthday, city, company, brief, callback);
        } else {
            return new ServiceClientProxy(APIUrls.getURL("user.2")).
                    doPostWithFile(buildParam(new Object[][] {{"name", name}, {"gender", gender}, {"birthday", birthday}, {"city", city}, {"company", company}, {"brief", brief}}), pic, "pic", callback);
        }
    }

    @Override
    public ServiceTicket uploadCover(File pic, Callback<String> callback) {
        // Unlike uploadAvatar, the reply is delivered as a String rather than a profile model.
        return new ServiceClientProxy(APIUrls.getURL("user.5")).
                doPostWithFile(buildParam(), pic, "pic", callback);
    }

    @Override
    public ServiceTicket getUserCard(String userId, Callback<UserCardVO> callback) {
        return new ServiceClientProxy(APIUrls.getURL("user.6")).
                doGet(buildParam("userId", userId), callback);
    }

    @Override
    public ServiceTicket refreshScode(String userId, Callback<String> callback) {
        return new ServiceClientProxy(APIUrls.getURL("user.7")).
                doGet(buildParam("userId", userId), callback);
    }

    @Override
    public ServiceTicket updateExpressiveCode(String expressiveCode, Callback<Boolean> callback) {
        return new ServiceClientProxy(APIUrls.getURL("user.8")).
                doPost(buildParam("expressiveCode", expressiveCode), callback);
    }

    @Override
    public ServiceTicket getInvitationSlogan(int type, Callback<String> callback) {
        // The int type is passed to buildParam directly, while the setting service boxes its
        // numbers explicitly; both forms reach buildParam as objects.
        return new ServiceClientProxy(APIUrls.getURL("user.9")).
                doGet(buildParam("type", type), callback);
    }

    @Override
    public ServiceTicket getInvitationInvite(String inviteCode, Callback<String> callback) {
        // The server parameter is named "code", not "inviteCode", and this call is a POST even
        // though its name starts with get.
        return new ServiceClientProxy(APIUrls.getURL("user.10")).
                doPost(buildParam("code", inviteCode), callback);
    }

    @Override
    public ServiceTicket getPreInvite(Callback<Boolean> callback) {
        return new ServiceClientProxy(APIUrls.getURL("user.11")).
                doGet(buildParam(), callback);
    }

    @Override
    public ServiceTicket codeValidate(String code, Callback<Callback.Void> callback) {
        return new ServiceClientProxy(APIUrls.getURL("user.12")).
                doGet(buildParam("code", code), callback);
    }

    @Override
    public ServiceTicket setLwpassword(String lwPassword,
                                       Callback<Callback.Void> callback) {
        // Both password calls go through doHttpsPost, while every other call in this class uses
        // doGet, doPost or doPostWithFile.
        return new ServiceClientProxy(APIUrls.getURL("user.15")).
                doHttpsPost(buildParam("lwPassword", lwPassword), callback);
    }

    @Override
    public ServiceTicket updateLwpassword(String oldPassword, String newPassword, String utdid, String securityToken,
                                          Callback<Callback.Void> callback) {
        // The token is sent under the snake_case key "security_token", unlike the camelCase keys
        // beside it, and the name must stay exactly as written.
        return new ServiceClientProxy(APIUrls.getURL("user.16")).
                doHttpsPost(buildParam(new Object[][] {{"oldPassword", oldPassword}, {"newPassword", newPassword}, {"utdid", utdid}, {"security_token", securityToken}}), callback);
    }

    @Override
    public ServiceTicket sendCodeModifyPhone(String mobilePhone, String utdid, String securityToken,
                                             Callback<Callback.Void> callback) {
        // This call sends the same mobilePhone, utdid and security_token trio as modifyPhone, but
        // without smsCode.
        return new ServiceClientProxy(APIUrls.getURL("user.14")).
                doPost(buildParam(new Object[][] {{"mobilePhone", mobilePhone}, {"utdid", utdid}, {"security_token", securityToken}}), callback);
    }

    @Override
    public ServiceTicket modifyPhone(String mobilePhone,
                                     String smsCode,
                                     String utdid,
                                     String securityToken, Callback<Callback.Void> callback) {
        // The trio sent by sendCodeModifyPhone is repeated here, with smsCode added.
        return new ServiceClientProxy(APIUrls.getURL("user.17")).
                doPost(buildParam(new Object[][] {{"mobilePhone", mobilePhone}, {"smsCode", smsCode}, {"utdid", utdid}, {"security_token", securityToken}}), callback);
    }

    @Override
    public ServiceTicket sendCodeBindPhone(String mobilePhone, String utdid, String securityToken,
                                           Callback<Callback.Void> callback) {
        // Same parameter set as sendCodeModifyPhone; only the URL key "user.18" differs.
        return new ServiceClientProxy(APIUrls.getURL("user.18")).
                doPost(buildParam(new Object[][] {{"mobilePhone", mobilePhone}, {"utdid", utdid}, {"security_token", securityToken}}), callback);
    }

    @Override
    public ServiceTicket bindPhone(String mobilePhone, String smsCode, String utdid, String securityToken,
                                   Callback<Callback.Void> callback) {
        return new ServiceClientProxy(APIUrls.getURL("user.19")).
                doPost(buildParam(new Object[][] {{"mobilePhone", mobilePhone}, {"smsCode", smsCode}, {"utdid", utdid}, {"security_token", securityToken}}), callback);
    }

    @Override
    public ServiceTicket subscribe() {
        // The path is a fixed string rather than an APIUrls key, and it gets a bare empty HashMap
        // instead of buildParam. The empty onSuccess drops the reply, so the caller gets only the
        // ticket back.
        return new ServiceClientProxy("/subscribe").doLwpRequest(new HashMap<String,Object>(),new GeneralCallback<Callback.Void>() {
            @Override
            public void onSuccess(Void response) {

            }
        });
    }


    /**
     * 获取用户完整信息
     */
    @Override
    public ServiceTicket getUserProfileWithRelationVO(String userId, Callback<UserProfileWithRelationVO> callback) {
        // The same single userId parameter as getUserProfile is sent, but to "user.20", and the
        // reply is read as UserProfileWithRelationVO.
        return new ServiceClientProxy(APIUrls.getURL("user.20")).
                doGet(buildParam("userId", userId), callback);
    }

    @Override
    public ServiceTicket uploadAvatar(String url, Callback<UserProfileVO> callback) {
        // This overload sends an already uploaded image URL as the form field "pic" in a plain
        // POST to "user.21", not as a file to "user.4".
        return new ServiceClientProxy(APIUrls.getURL("user.21")).
                doPost(buildParam("pic", url), callback);
    }

    @Override
    public ServiceTicket uploadCover(String url, Callback<String> callback) {
        // Same pattern as the URL avatar overload, with key "user.22" and a String reply.
        return new ServiceClientProxy(APIUrls.getURL("user.22")).
                doPost(buildParam("pic", url), callback);
    }

    @Override
    public ServiceTicket getEightPicUserPage(String userId, int source, String eventId, Callback<EightPicUserPageVO> callback) {
        // userId is sent under the key "uid", and the pairs are in a different order from the
        // method's arguments. The names, not the positions, must match the server.
        return new ServiceClientProxy(APIUrls.getURL("user.23")).
                doGet(buildParam(new Object[][] {{"uid", userId}, {"eventId", eventId}, {"source", source}}), callback);
    }

    @Override
    public ServiceTicket updateExtraPic(String pics, Callback<Callback.Void> callback) {
        return new ServiceClientProxy(APIUrls.getURL("user.24")).
                doPost(buildParam("pics", pics), callback);
    }

    @Override
    public ServiceTicket addUserLabels(String userLables, Callback<Callback.Void> callback) {
        // The key is spelled "userLables" and must stay that way. Adding and removing labels send
        // the same single field and differ only in their URL key.
        return new ServiceClientProxy(APIUrls.getURL("user.25")).
                doPost(buildParam("userLables", userLables), callback);
    }

    @Override
    public ServiceTicket delUserLabels(String userLables, Callback<Callback.Void> callback) {
        return new ServiceClientProxy(APIUrls.getURL("user.26")).
                doPost(buildParam("userLables", userLables), callback);
    }

}
