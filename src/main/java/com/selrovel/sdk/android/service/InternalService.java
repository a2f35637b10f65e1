/*
 * Declares the SDK's internal RPC calls as one interface, so it holds no state and fixes no order
 * of calls. Every method except getCmnsConnectInfo returns a ServiceTicket, takes a Callback as
 * its last parameter, and the Callback's type parameter sets the reply's shape: Callback.Void when
 * no payload comes back, raw JSONObject when the reply is left untyped, and the model classes or
 * the ResultValue, ResultList and ResultCursorList wrappers otherwise. getCmnsConnectInfo alone
 * returns its CmnsVO directly and reports failure by throwing NetworkException or ServiceException
 * instead of through a callback.
 */
package com.selrovel.sdk.android.service;

import com.alibaba.fastjson.JSONObject;
import com.selrovel.emotion.vo.EmoiPackage;
import com.selrovel.openapi.model.ConnectionVO;
import com.selrovel.openapi.model.EventVO;
import com.selrovel.openapi.model.FeedVO;
import com.selrovel.openapi.model.LocationVO;
import com.selrovel.openapi.model.PersonVO;
import com.selrovel.openapi.model.PostVO;
import com.selrovel.openapi.model.ResultCursorList;
import com.selrovel.openapi.model.ResultList;
import com.selrovel.openapi.model.ResultValue;
import com.selrovel.openapi.model.UnreadRemindVO;
import com.selrovel.openapi.model.UserProfileVO;
import com.selrovel.openapi.model.UserVO;
import com.selrovel.openapi.model.VenueVO;
import com.selrovel.openapi.model.internal.AddressBookResult;
import com.selrovel.openapi.model.internal.AddressBookVO;
import com.selrovel.openapi.model.internal.BannerVO;
import com.selrovel.openapi.model.internal.ClientVersionVO;
import com.selrovel.openapi.model.internal.CmnsVO;
import com.selrovel.openapi.model.internal.ContactFriendResultVO;
import com.selrovel.openapi.model.internal.LWSessionAggregationVO;
import com.selrovel.openapi.model.internal.LWSessionVO;
import com.selrovel.openapi.model.internal.RemindSettingsVO;
import com.selrovel.sdk.android.exception.NetworkException;
import com.selrovel.sdk.android.exception.ServiceException;
import com.selrovel.sdk.android.model.JSONArrayResult;
import com.selrovel.sdk.android.spi.http.Callback;
import com.selrovel.sdk.android.spi.http.ServiceTicket;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * rpc内部接口
 */
public interface InternalService {

    /**
     * The single boolean is the whole request. The Callback.Void reply carries no payload, so the
     * call yields no value for the caller to read back.
     */
    ServiceTicket setAutoAddContactFriends(boolean setFlag,
                                    Callback<Callback.Void> cb);
    /**************************** API内部实现，建议不要使用 ****************************/
    ServiceTicket bindHavanaToSelrovel(String phone,
                               String code,
                               Callback<Callback.Void> cb);

    /**
     * Has the same parameter list (phone, code) as bindHavanaToSelrovel, so calling the wrong one
     * still compiles. The method name alone selects which of the two is invoked. Both arguments
     * are Strings, so swapping phone and code also compiles unnoticed.
     */
    ServiceTicket bindSelrovelToHanava(String phone,
                               String code,
                               Callback<Callback.Void> cb);
    /**
     * h5透传请求
     *
     * @param url
     * @param cb
     * @return
     */
    ServiceTicket h5RequestServer(String url, Map<String, Object> params, Callback<JSONObject> cb);

    /**
     * Takes nothing but the callback. The reply is a raw JSONObject, so the compiler checks none
     * of its field names or types, and each caller must read and convert the fields itself.
     */
    ServiceTicket alipayAuthSign(Callback<JSONObject> cb);

    /**
     * The partnerId String is the only input. Like the other Alipay calls here, its reply is an
     * untyped JSONObject rather than a model class.
     */
    ServiceTicket alipayBind(String partnerId, Callback<JSONObject> cb);

    /**
     * Takes no arguments, so whatever default it binds comes entirely from the server side. The
     * reply is again a raw JSONObject.
     */
    ServiceTicket bindDefaultAlipay(Callback<JSONObject> cb);

    /**
     * Takes no arguments and returns the user information as an untyped JSONObject, so a change in
     * the server's field names shows up only when the caller reads the object.
     */
    ServiceTicket getAlipayUserInfo(Callback<JSONObject> cb);

    /**
     * Takes no arguments, unlike unbindAlipay, which takes a partnerId and a verifyId. Only the
     * method name selects between the two unbind calls.
     */
    ServiceTicket alipayUnbind(Callback<JSONObject> cb);

    /**
     * Both identifiers are plain Strings, and unbindAlipay takes the same two in the same order. A
     * swapped partnerId and verifyId, or a call to the wrong one of the pair, still compiles.
     */
    ServiceTicket bindNewAlipay(String partnerId, String verifyId, Callback<JSONObject> cb);

    /**
     * Same parameter list as bindNewAlipay (partnerId, verifyId, JSONObject callback), so the name
     * alone decides whether a binding is added or removed.
     */
    ServiceTicket unbindAlipay(String partnerId, String verifyId, Callback<JSONObject> cb);

    /**
     * Unlike the Alipay calls above it, the reply is typed. It is the same UserProfileVO returned
     * by updateAliasName and listed by listSelrovelUserforhavana.
     */
    ServiceTicket getTaobaoProfile(Callback<UserProfileVO> cb);

    /**
     * 获取订单支付宝支付决策
     *
     * @param cb
     * @param orderId
     * @return
     */
    ServiceTicket getPayParams(String orderId, String channel, Callback<ResultValue<String>> cb);
    /**
     * 获取全局拦截配置
     *
     * @param cb
     * @return
     */
    ServiceTicket getAuthInfo(Callback<ResultValue<String>> cb);

    /***********************************日常 API **********************************************/
    /**
     * 是否弱密码
     *
     * @param cb
     * @param password
     * @return
     */
    ServiceTicket isWeakPassword(String password,
                                Callback<ResultValue<Boolean>> cb);

    /**
     * 获取版本更新信息
     *
     * @param cb
     * @param type
     * @param packageName
     * @return
     */
    ServiceTicket getVersion(String type, String packageName,
                             Callback<ClientVersionVO> cb);
    /**
     * 获取动态版本更新信息
     *
     * @param cb
     * @param type
     * @param packageName
     * @return
     */
    ServiceTicket getDynamicVersion(String type, String packageName,
                             Callback<ClientVersionVO> cb);

    /**
     * 获取红包气泡缓存数据
     *
     * @param cb
     * @return
     */
    ServiceTicket getlwGift(Callback<JSONObject> cb);

    /**
     * mtop 请求
     *
     * @param params
     * @param cb
     * @return
     */
    ServiceTicket requestMtop(Object[][] params,
                              Callback<JSONObject> cb);

    /**
     * 发送乐玩 Push 回执
     *
     * @param lpnMid
     * @param cb
     * @return
     */
    ServiceTicket lpnReceived(String lpnMid, Callback<Callback.Void> cb);

    /**
     * Getting time
     */
    ServiceTicket getTimestamp(String accessKeyId,
                               String signature,
                               String signatureNonce,
                               String signatureVersion,
                               String timestamp,
                               Callback<JSONObject> cb);

    /**
     * 绑定手机号
     */
    ServiceTicket bindUserMobile(String mobile,
                                                     String captcha,
                                                     Callback<Callback.Void> cb);

    /************ 绑定 ***************/
    @Deprecated
    ServiceTicket bindMobile(String mobile, String captcha, Callback<Callback.Void> cb);

    /**
     * The reply is a bare Boolean, whereas isWeakPassword, isShowAlipayGift and subscribe wrap
     * theirs in ResultValue<Boolean>. Code that handles one style of boolean reply cannot take the
     * other unchanged.
     */
    ServiceTicket isBindMobile(Callback<Boolean> cb);

    /**
     * 是否已经绑定邮箱和手机
     */
    ServiceTicket isBindAccount(Callback<Boolean> cb);


    /**
     * Do validate code
     */
    ServiceTicket checkLoginPhone(String mobile, String code, String username, Callback<JSONObject> cb);

    /**
     * Send reset login phone code
     */
    ServiceTicket sendResetPhoneCode(String countryCode, String mobile, String username, Callback<Callback.Void> cb);

    /**
     * Validate Reset Login Phone Code
     */
    ServiceTicket validateResetPhoneCode(String countryCode, String mobile, String code, String username, Callback<JSONObject> cb);

    /**
     * Send register phone code
     */
    ServiceTicket sendRegisterPhoneCode(String mobile, Callback<Callback.Void> cb);


    /**
     * Validate Phone Code
     */
    ServiceTicket validateRegisterPhoneCode(String mobile, String otc, Callback<JSONObject> cb);

    /**
     * Do reset password
     */
    ServiceTicket findPassword(String countryCode,
                               String mobile,
                               String newpass,
                               Callback<Callback.Void> cb);

    /**
     * 登陆后，绑定手机
     *
     * @param cb
     * @return
     */
    ServiceTicket loginBindPhone(String mobile, String code, Callback<JSONObject> cb);

    /**************** 邮件相关 *****************/

    /**
     * 发送认证邮件
     *
     * @param email		邮箱
     */
    ServiceTicket sendVerifyEmail(String email, Callback<ClientVersionVO> cb);

    /**************** 消息，通信相关 **************/
    /**
     * 同步设备
     *
     * @param deviceId 设备id
     */
    ServiceTicket deviceSync(String deviceId, Callback<Callback.Void> cb);

    /**
     * 注册设备
     */
    ServiceTicket didRegister(String deviceId, String token, Callback<Callback.Void> cb);

    /**
     * 注销设备
     */
    ServiceTicket didUnregister(String deviceId, Callback<Callback.Void> cb);

    /**
     * 删除消息
     *
     * @param uid 消息id
     */
    ServiceTicket lwSessionDelete(String conversationId, String uid, Callback<Callback.Void> cb);

    /**
     * 获取对话消息
     */
    ServiceTicket getSession(String cid,
                       boolean reverse,
                       Callback<LWSessionVO> cb);

    /**
     * 获取对话列表
     * @param reverse
     * @param sinceId
     * @param cb
     * @return
     */
    ServiceTicket listSession(boolean reverse,
                              Long sinceId,
                              Callback<List<LWSessionVO>> cb);

    /**
     * 获取聚合的对话列表
     *
     * @param reverse
     * @param since
     * @param cb
     * @return
     */
    ServiceTicket getAggregationSession(boolean reverse,
                                        Long since,
                                        Callback<LWSessionAggregationVO> cb);

    /**
     * 获取对话消息（根据所有者uid和对话readerUid）
     */
    ServiceTicket getSessionByConverstartId(String cid,
                                      String readerUid,
                                      Callback<LWSessionVO> cb);

    /**
     * Get Lpn Config
     */
    ServiceTicket getUnreadRemindForSettings(Callback<UnreadRemindVO> cb);

    /**
     * 获取手机提醒设置
     */
    ServiceTicket getMobileRemindSettings(Callback<RemindSettingsVO> cb);

    /**
     *: 设置notify
     */
    ServiceTicket updateOpenMyFriendSettings(boolean openMyFriend, Callback<Callback.Void> cb);

    /**
     *: 设置notify
     */
    ServiceTicket updateOpenMyConcernedPubAccountSettings(boolean openMyConcernedPubAccount, Callback<Callback.Void> cb);

    /**
     *: 设置notify
     */
    ServiceTicket updateOpenMyJoinedEventSettings(boolean openMyJoinedEvent, Callback<Callback.Void> cb);

    /**
     *: 设置notify
     */
    ServiceTicket updateUserShareAuthoritySettings(boolean allowShareFeeds, boolean allowLikeFeeds, boolean allowCommentFeeds, Callback<Callback.Void> cb);

    /**
     *: 设置notify
     */
    ServiceTicket updateMobileRemindSettings(boolean isNotify,
                                          boolean isSound,
                                          boolean isVibre,
                                          Callback<Callback.Void> cb);
    /**
     * 清空 momo 列表
     * @param cb
     * @return
     */
    ServiceTicket clearMomoList(Callback<Callback.Void> cb);
    /**
     * 清空群成员
     * @param gid
     * @param cb
     * @return
     */
    ServiceTicket clearGroupMember(int gid,
                                   Callback<Callback.Void> cb);

    /**
     * 广告
     */
    ServiceTicket getConfigsByType(String type, Callback<List<BannerVO>> cb);

    /**
     * 是否展示支付宝礼包
     * @param cb
     * @return
     */
    ServiceTicket isShowAlipayGift(Callback<ResultValue<Boolean>> cb);

    /**
     * 获取表情包更新状态
     * 返回最晚更新时间戳
     * @param cb
     * @return 返回最晚更新的时间戳
     */
    ServiceTicket getLatestEmotionPackageTime(Callback<ResultValue<Long>> cb);

    /**
     * 获取表情包列表
     * @param lastTime 上次拉取的时间戳
     * @param maxNum 最多一次抓取数量
     * @param all 是否拉取全部数据
     * @param cb
     * @return
     */
    ServiceTicket getEmotionPackageList(long lastTime,
                                        int maxNum,
                                        boolean all,
                                        Callback<List<EmoiPackage>> cb);
    /**
     * 反馈
     */
    ServiceTicket getFeedbacks(Boolean unreadOnly,
                               Long cursor,
                               Integer count,
                               Callback<ResultCursorList<FeedVO>> cb);
    /**
     * 上报崩溃
     */

    ServiceTicket reportCrash(String json,
                               Callback<Callback.Void> cb);
    /**
     * 反馈
     */
    ServiceTicket addFeedback(String content,
                              File image,
                              Callback<PostVO> cb);

    /**
     * 查询发现页面首页各模块的UI配置，数据，数据更新时间等信息
     *
     * @param cb
     * @return
     */
    ServiceTicket discoryHome(Callback<JSONObject> cb);

    /**
     * 通讯录
     */
    /**
     * 上传通讯录词条
     *
     * @param locate
     * @return
     */
    ServiceTicket withAddressBook(String locate, String appKey,Callback<String> cb);
    /**
     * 上传通讯录
     *
     * @return
     */
    ServiceTicket uploadAddressBook(String content,String token,Long cursor,Callback<Callback.Void> cb);


    /**
     * 上传通讯录
     *
     * @return
     */
    ServiceTicket syncAddressBook(String token, Long cursor, Boolean forceRefresh, Callback<AddressBookVO> cb);

    /**
     * 增量上传通讯录
     *
     * @return
     */
    ServiceTicket incrementAddressBook(String phones, String addFriends,Callback<Callback.Void> cb);

    /**
     * 是否上传通讯录
     *
     * @return
     */
    ServiceTicket hasUploadedAddressBook(Callback<Boolean> cb);


    /**
     * The API is named by a String and its arguments go in a Map<String, Object>. Neither the
     * target nor the parameter names and types are checked at compile time, and a misspelt key
     * fails only when the request runs. The useLegacyToken flag is passed alongside these
     * arguments.
     */
    ServiceTicket forTestRpc(String api, boolean useLegacyToken, Map<String, Object> params, Callback<JSONObject> cb);

    /**
     * 获取设备id
     * @param cb
     * @return
     */
    ServiceTicket getDeviceId(String appKey, String appVersion, String channel, String osVersion, String deviceModel, String brand, String local, String extra, String signature, Callback<JSONObject> cb);

    /**
     * 校验上传内容是否需要加水印
     */
    ServiceTicket validateCount(Integer type,
                               Callback<JSONObject> cb);


    /**
     * 获取水印列表
     */
    ServiceTicket getWatermarkList(String uid, String brandUid,
                                   Callback<JSONObject> cb);

    /**
     * 获取隐私设置
     * @param cb
     * @return
     */
    ServiceTicket getPrivacySettings(String uid, Callback<Map<String, Boolean>> cb);


    /**
     * get eggList
     * @param uid
     * @param cb
     * @return
     */
    ServiceTicket getEggList(String uid, Callback<JSONObject> cb);


    /**
     * 推荐的人
     * @param pagesize
     * @param getall
     * @return
     */
    ServiceTicket getRecommandPersons(Integer pagesize,
                                      boolean getall,
                                      Callback<List<PersonVO>> cb);

    /**
     * 通讯录好友
     * @param cb
     * @return
     */
    ServiceTicket listAddressBookFriend(Callback<List<PersonVO>> cb);

    /**
     * The boxed Long cursor admits null, while the primitive int count does not.
     * getFriendGroupMapping takes the same (Long cursor, int count) pair. Both reply with a
     * JSONArrayResult rather than a typed list, so callers must convert each element themselves.
     */
    ServiceTicket listFriends(Long cursor,
                              int count,
                              Callback<JSONArrayResult> cb);

    /**
     * 获取好友分组映射
     */
    ServiceTicket getFriendGroupMapping(Long cursor,
                                        int count,
                                        Callback<JSONArrayResult> cb);
    /**
     * 批量请求用户信息接口
     * @param uids
     * @param gids
     * @param cb
     * @return
     */
    ServiceTicket listUserByUidsAndGids(List<String> uids,
                                        List<String> gids,
                                        Callback<List<UserVO>> cb);


    /**
     * Takes no filter and returns a List<BannerVO>. This is the same element type as
     * getConfigsByType, which narrows the result by a type String instead.
     */
    ServiceTicket getBanners(Callback<List<BannerVO>> cb);

    /**
     * The target is identified only by its uid String, and the reply is a single UserVO rather
     * than an empty acknowledgement.
     */
    ServiceTicket waveFriends(String uid,
                               Callback<UserVO> cb);

    /**
     * Takes one uid and replies with ResultValue<Boolean>. unsubscribe has exactly the same
     * signature, so a call to the wrong one of the pair compiles without complaint.
     */
    ServiceTicket subscribe(String uid,
                              Callback<ResultValue<Boolean>> cb);

    /**
     * Mirror of subscribe, with identical parameter and reply types. Only the method name tells
     * the two operations apart.
     */
    ServiceTicket unsubscribe(String uid,
                            Callback<ResultValue<Boolean>> cb);
    /**
     * havana 账号下的来往用户列表
     * @param cb
     * @return
     */
    ServiceTicket listSelrovelUserforhavana(Callback<List<UserProfileVO>> cb);

    /*************** 推荐 *******************/
    ServiceTicket listSharedFriend(String uid,
                                   Long cursor,
                                   int count,
                                   Callback<ResultCursorList<ConnectionVO>> cb);

    /**
     * 获取附近的活动
     */
    ServiceTicket nearbyEvents(LocationVO location,
                               int radius,
                               Integer count,
                               Callback<List<EventVO>> cb);

    /**
     * 获取附近的新鲜事
     */
    ServiceTicket nearbyPosts(LocationVO location,
                              int radius,
                              Integer count,
                              Callback<List<PostVO>> cb);

    /**
     * 搜索地点
     */
    ServiceTicket searchVenues(String keyword,
                               String latitude,
                               String longitude,
                               Integer count,
                               Callback<ResultList<VenueVO>> cb);
    /**
     * 邀请
     */
    ServiceTicket invite(String name,
                         String phoneNumber,
                         String greeting,
                         File file,
                         Callback<Callback.Void> cb);
    /**
     * 请求添加好友
     */
    ServiceTicket requestFriend(String accounts,
                                String message,
                                String source,
                                Callback<Callback.Void> cb);

    /**
     * 接受好友请求
     */
    ServiceTicket acceptFriend(String uid, Callback<Callback.Void> cb);

    /**
     * 修改好友备注昵称
     */
    ServiceTicket updateAliasName(String uid, String name, Callback<UserProfileVO> cb);

    /**
     * 获取活动签到用户
     * @param cb
     * @return
     */
    ServiceTicket getCheckinUser(String eventId, Integer from, Integer pageSize, Callback<ResultList<UserVO>> cb);
    /**
     * 通讯录好友匹配接口
     */
    ServiceTicket matchContactSelrovelUser(Long step, Callback<ContactFriendResultVO> cb);

    /**
     * 根据通讯录号码和姓名 匹配用户
     */
    ServiceTicket matchSelrovelUser(Long step, Callback<AddressBookResult> cb);

    /**
     * 不让别人通过故事来添加自己为好友
     */
    ServiceTicket notAcceptFriendReqFromStory(boolean acceptStatus,Callback<Callback.Void> cb);
    /**
     * check if a url is white listed
     */
    ServiceTicket checkUrlIsWriteList(String url, String key,Callback<ResultValue<String>> cb);

    /**
     * check if a url is white listed
     */
    ServiceTicket checkUrlIsWriteListV2(String url, Callback<JSONObject> cb);

    /**
     * qrcode
     */
    ServiceTicket loginByQRCode(String token, String deviceId, String src, Callback<Callback.Void> cb);
    /**
     * 登录发送手机验证码
     * @param token
     * @return
     */
    ServiceTicket loginSendPhoneCode(String countryCode, String mobile, String token, Callback<Callback.Void> cb);


    /**
     * appUpgrade
     * @param cb
     * @return
     */
    ServiceTicket appUpgrade(String appKey, String appVersion,String channel,String target,String osVersion,String deviceModel,String brand,String local,String signature, Callback<JSONObject> cb);

    /**
     * hotPatch
     * @param cb
     * @return
     */
    ServiceTicket queryNewHotPatch(String appKey, String appVersion, String patchVersion,String deviceModel,String osVersion,String channel,String brand,String local,String signature, Callback<JSONObject> cb);
    /**
     *cmns information
     */
    CmnsVO getCmnsConnectInfo(String cmnsGroup) throws NetworkException, ServiceException;

    /**
     * report
     */
    ServiceTicket report(String type,
                         String targetId,
                         String reason,
                         String reportContent,
                         String reportPlatform,
                         String appKey,
                         Callback<Callback.Void> cb);
    /**
     * Unlike report, this takes no type, targetId or appKey; the item is identified by curcmnd.
     * All four inputs are Strings, so swapped arguments still compile.
     */
    ServiceTicket reportPost(String curcmnd,
                             String reason,
                             String reportContent,
                             String reportPlatform,
                             Callback<Callback.Void> cb);

    /**
     * The finger String is the only input, and the reply comes back as an untyped JSONObject.
     */
    ServiceTicket getDeviceFinger(String finger,Callback<JSONObject> cb);

    /**
     * The action data goes as one String, so any structure inside it is up to the caller to
     * encode. The Callback.Void reply returns nothing to read.
     */
    ServiceTicket collectAction(String actiondata,Callback<Callback.Void> cb);
}
