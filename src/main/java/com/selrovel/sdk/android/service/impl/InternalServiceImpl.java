/*
 * Wraps a set of server endpoints as one client call each, for use by the Android SDK. Most
 * methods look up a URL by key in APIUrls, build a parameter map with the inherited buildParam,
 * and hand it to a new ServiceClientProxy, which sends a GET or POST and delivers the decoded
 * result to the caller's Callback; the method returns that request's ServiceTicket. The class
 * keeps no fields, so calls share no state here and need no set order. The proxy's second
 * constructor argument is the flag h5RequestServer names enableOAuthFilter, and it is passed false
 * for the calls made without that filter. getCmnsConnectInfo is the only method that blocks and
 * returns its value directly, while h5RequestServer and forTestRpc take the URL or its key from
 * the caller.
 */
package com.selrovel.sdk.android.service.impl;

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
import com.selrovel.sdk.android.OAuthProvider;
import com.selrovel.sdk.android.common.TypeInfo;
import com.selrovel.sdk.android.exception.NetworkException;
import com.selrovel.sdk.android.exception.ServiceException;
import com.selrovel.sdk.android.model.JSONArrayResult;
import com.selrovel.sdk.android.service.InternalService;
import com.selrovel.sdk.android.spi.http.Callback;
import com.selrovel.sdk.android.spi.http.Callback.Void;
import com.selrovel.sdk.android.spi.http.ServiceTicket;
import com.selrovel.sdk.android.spi.http.impl.ServiceClientProxy;
import com.selrovel.sdk.android.support.APIUrls;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * Declares no fields; buildParam, getAccessToken and onServiceException used below come from
 * BaseService, and each call builds its own proxy, so one call never depends on another having
 * run.
 */
public class InternalServiceImpl extends BaseService implements
		InternalService {

	/**
	 * Passes the provider straight to BaseService; this class adds nothing else at construction.
	 */
	public InternalServiceImpl(OAuthProvider oAuthProvider) {
		super(oAuthProvider);
	}

	/**
	 * Picks one of two request shapes from pic: a null picture sends the three fields as a plain
	 * POST, otherwise the same fields go as a file upload with the image under the form name
	 * avatar. Both branches use the same URL key and repeat the same parameter array, so a field
	 * change must be made in both.
	 */
	@Override
	public ServiceTicket invite(String type, String identity, String name,
			File pic, Callback<Void> callback) {
		if (pic == null) {
			return new ServiceClientProxy(APIUrls.getURL("internal.1"))
					.doPost(
							buildParam(new Object[][] { { "type", type },
									{ "identity", identity }, { "name", name } }),
							callback);
		}
		return new ServiceClientProxy(APIUrls.getURL("internal.1"))
				.doPostWithFile(buildParam(new Object[][] { { "type", type },
						{ "identity", identity }, { "name", name } }), pic,
						"avatar", callback);
	}

	/**
	 * Sends the number and its verification code together in one POST, passing both through
	 * unchecked.
	 */
	@Override
	public ServiceTicket bindMobile(String mobile, String verifyCode,
			Callback<Void> callback) {
		return new ServiceClientProxy(APIUrls.getURL("internal.2"))
				.doPost(
						buildParam(new Object[][] { { "mobile", mobile },
								{ "verifyCode", verifyCode } }), callback);
	}

	/**
	 * Goes over HTTPS through getAddressHttpsURL and doHttpsPost. The cursor is turned into text
	 * with String.valueOf, so a null cursor is sent as the four letters null and is not left out.
	 */
	@Override
	public ServiceTicket uploadAddressBook(String udid, String addressBook,
			Long cursor, Callback<Void> callback) {
		return new ServiceClientProxy(APIUrls.getAddressHttpsURL("internal.3"))
				.doHttpsPost(
						buildParam(new Object[][] { { "udid", udid },
								{ "addressbook", addressBook },
								{ "cursor", String.valueOf(cursor) } }),
						callback);
	}

	/**
	 * Pages through matches by cursor with a GET, using the single-pair buildParam overload so the
	 * Long goes through without String.valueOf; differs from matchContactSelrovelUser only in URL
	 * key and result type.
	 */
	public ServiceTicket matchSelrovelUser(Long cursor,
			Callback<AddressBookResult> callback) {
		ServiceClientProxy sc = new ServiceClientProxy(
				APIUrls.getURL("internal.70"));
		return sc.doGet(buildParam("cursor", cursor), callback);
	}

	/**
	 * Same cursor-paged GET as matchSelrovelUser, decoded into ContactFriendResultVO instead of
	 * AddressBookResult.
	 */
	public ServiceTicket matchContactSelrovelUser(Long cursor, Callback<ContactFriendResultVO> callback) {
		ServiceClientProxy sc = new ServiceClientProxy(
				APIUrls.getURL("internal.116"));
		return sc.doGet(buildParam("cursor", cursor), callback);
	}

	/**
	 * cursor and refresh are both converted with String.valueOf before sending, so null values
	 * arrive as the text null; udid goes through unchanged.
	 */
	@Override
	public ServiceTicket syncAddressBook(String udid, Long cursor,
			Boolean refresh, Callback<AddressBookVO> callback) {
		return new ServiceClientProxy(APIUrls.getURL("internal.4"))
				.doPost(
						buildParam(new Object[][] { { "udid", udid },
								{ "cursor", String.valueOf(cursor) },
								{ "refresh", String.valueOf(refresh) } }),
						callback);
	}

	/**
	 * Reads the settings with an empty parameter set; updateMobileRemindSettings below writes
	 * them.
	 */
	@Override
	public ServiceTicket getMobileRemindSettings(
			Callback<RemindSettingsVO> callback) {
		return new ServiceClientProxy(APIUrls.getURL("internal.6"))
				.doGet(buildParam(), callback);
	}

	/**
	 * Sends the three flags as given and always adds showContentInApn as false, so no caller can
	 * turn that option on through this method.
	 */
	@Override
	public ServiceTicket updateMobileRemindSettings(boolean chat,
			boolean comment, boolean at, Callback<Void> callback) {
		return new ServiceClientProxy(APIUrls.getURL("internal.7"))
				.doPost(
						buildParam(new Object[][] { { "comment", comment },
								{ "at", at }, { "chat", chat },
								{ "showContentInApn", false } }), callback);
	}

	@Override
	public ServiceTicket getUnreadRemindForSettings(
			Callback<UnreadRemindVO> callback) {
		return new ServiceClientProxy(APIUrls.getURL("internal.8"))
				.doGet(buildParam(), callback);
	}

	/**
	 * Posts fuids and addressbook together and hands the response back as a plain String.
	 */
	@Override
	public ServiceTicket withAddressBook(String fuids, String addressbook,
			Callback<String> callback) {
		return new ServiceClientProxy(APIUrls.getURL("internal.9"))
				.doPost(
						buildParam(new Object[][] { { "fuids", fuids },
								{ "addressbook", addressbook } }), callback);
	}

	/**
	 * Builds the proxy with the OAuth filter flag false and posts over HTTPS, with the URL from
	 * getHttpsURL rather than getURL, carrying the number, code and new password in one request.
	 */
	public ServiceTicket findPassword(String mobile, String verifyCode,
			String password, Callback<Void> callback) {
		return new ServiceClientProxy(APIUrls.getHttpsURL("internal.11"),
				false).doHttpsPost(buildParam(new Object[][] {
				{ "mobile", mobile }, { "verifyCode", verifyCode },
				{ "password", password } }), callback);
	}

	/**
	 * Checks the password with the OAuth filter off; the answer comes wrapped in
	 * ResultValue<Boolean>.
	 */
	public ServiceTicket isWeakPassword(String password,
			Callback<ResultValue<Boolean>> callback) {
		return new ServiceClientProxy(APIUrls.getURL("internal.13"), false)
				.doPost(buildParam("password", password), callback);
	}

	/**
	 * Passes both lists as parameter values without joining them, so their encoding is left to
	 * buildParam and the proxy; the keys are singular even though the values are lists.
	 */
	public ServiceTicket listUserByUidsAndGids(List<String> userIds,
			List<String> circleIds, Callback<List<UserVO>> callback) {
		return new ServiceClientProxy(APIUrls.getURL("internal.14"))
				.doPost(
						buildParam(new Object[][] { { "userId", userIds },
								{ "circleId", circleIds } }), callback);
	}

	/**
	 * Builds the proxy with the filter off and sends the device utdid and a token with the number;
	 * the token key here is securityToken, camel case.
	 */
	public ServiceTicket sendResetPhoneCode(String mobilePhone, String utdid,
			String securityToken, Callback<Void> callback) {
		return new ServiceClientProxy(APIUrls.getURL("internal.15"), false)
				.doPost(
						buildParam(new Object[][] { { "mobilePhone", mobilePhone }, 
								{ "utdid", utdid },
								{ "securityToken", securityToken } }), callback);
	}

	/**
	 * Requests a code for a number with the filter off; validateRegisterPhoneCode takes the same
	 * mobile plus the received code.
	 */
	@Override
	public ServiceTicket sendRegisterPhoneCode(String mobile,
			Callback<Void> callback) {
		return new ServiceClientProxy(APIUrls.getURL("internal.90"), false)
				.doPost(buildParam("mobile", mobile), callback);
	}

	/**
	 * Returns the raw JSONObject, so the caller reads the result fields itself.
	 */
	@Override
	public ServiceTicket validateRegisterPhoneCode(String mobile, String code,
			Callback<JSONObject> callback) {
		return new ServiceClientProxy(APIUrls.getURL("internal.91"), false)
				.doPost(
						buildParam(new Object[][] { { "mobile", mobile },
								{ "code", code } }), callback);
	}

	/**
	 * Sends the token under security_token with an underscore, while sendResetPhoneCode uses
	 * securityToken for the same kind of value; each spelling is what its endpoint receives, so
	 * keep them as they are.
	 */
	@Override
	public ServiceTicket checkLoginPhone(String mobilePhone, String utdid,
			String security_token, Callback<JSONObject> callback) {
		return new ServiceClientProxy(APIUrls.getURL("internal.92"), false)
				.doPost(
						buildParam(new Object[][] { { "mobilePhone", mobilePhone },
								{ "utdid", utdid },
								{ "security_token", security_token } }), callback);
	}

	/**
	 * Sends a code keyed by a token instead of a phone number, with the same utdid and
	 * security_token fields as checkLoginPhone.
	 */
	@Override
	public ServiceTicket loginSendPhoneCode(String token, String utdid,
			String security_token, Callback<Void> callback) {
		return new ServiceClientProxy(APIUrls.getURL("internal.93"), false)
				.doPost(
						buildParam(new Object[][] { { "token", token },
								{ "utdid", utdid },
								{ "security_token", security_token }}),
						callback);
	}

	/**
	 * Sends only the device id and security token; no number is passed in this call.
	 */
	@Override
	public ServiceTicket loginBindPhone(String utdid, String security_token,
			Callback<JSONObject> callback) {
		return new ServiceClientProxy(APIUrls.getURL("internal.94"), false)
				.doPost(
						buildParam(new Object[][] { { "utdid", utdid },
								{ "security_token", security_token }}),
						callback);
	}

	/**
	 * Posts the same number, utdid and token as sendResetPhoneCode plus smsCode, with the filter
	 * off, but keys the token as security_token.
	 */
	public ServiceTicket validateResetPhoneCode(String mobilePhone,
			String smsCode, String utdid, String security_token, Callback<JSONObject> callback) {
		return new ServiceClientProxy(APIUrls.getURL("internal.16"), false)
				.doPost(
						buildParam(new Object[][] { { "mobilePhone", mobilePhone },
								{ "smsCode", smsCode },
								{ "utdid", utdid },
								{ "security_token", security_token } }),
								callback);
	}

	/**
	 * Posts one prebuilt data string; its format is decided entirely by the caller.
	 */
	public ServiceTicket collectAction(String data,
			Callback<Void> callback) {
		return new ServiceClientProxy(APIUrls.getURL("internal.17"))
				.doPost(buildParam(new Object[][] { { "data",  data }}),callback);
	}

	/**
	 * Builds the proxy with both flags false and fixes appType to android_phone, so only
	 * appVersion and uid vary; getDynamicVersion sends identical fields to a different key.
	 */
	public ServiceTicket getVersion(String appVersion,String uid,Callback<ClientVersionVO> callback) {
		return new ServiceClientProxy(APIUrls.getURL("internal.18"),false,false)
				.doGet(buildParam(new Object[][] { { "appVersion", appVersion }, 
												   { "appType", "android_phone" },
												   { "uid", uid } }),callback);
	}

	/**
	 * Posts the email address with the OAuth filter off.
	 */
	public ServiceTicket sendVerifyEmail(String email,Callback<ClientVersionVO> callback){
		return new ServiceClientProxy(APIUrls.getURL("internal.19"),false)
				.doPost(buildParam(new Object[][] { { "email", email }}), callback);
	}

	/**
	 * Passes the LocationVO object itself, an int size and a possibly null maxDistance, leaving
	 * their encoding to buildParam; nearbyPosts sends the same three keys to another URL.
	 */
	@Override
	public ServiceTicket nearbyEvents(LocationVO location, int size,
			Integer maxDistance, Callback<List<EventVO>> callback) {
		return new ServiceClientProxy(APIUrls.getURL("internal.20"))
				.doGet(
						buildParam(new Object[][] { { "location", location },
								{ "size", size },
								{ "maxDistance", maxDistance } }), callback);
	}

	/**
	 * Fetches banners with no parameters and the OAuth filter off.
	 */
	@Override
	public ServiceTicket getBanners(Callback<List<BannerVO>> callback) {
		return new ServiceClientProxy(APIUrls.getURL("internal.21"), false)
				.doGet(buildParam(), callback);
	}

	/**
	 * Like invite, a null pic gives a plain POST and a file gives an upload; here the file goes
	 * under the form name pic and the result decodes as a PostVO.
	 */
	@Override
	public ServiceTicket addFeedback(String content, File pic,
			Callback<PostVO> callback) {
		if (pic == null) {
			return new ServiceClientProxy(APIUrls.getURL("internal.5"))
						.doPost(
								buildParam(new Object[][] { { "content",
										content } }), callback);
		}
		return new ServiceClientProxy(APIUrls.getURL("internal.5"))
				.doPostWithFile(buildParam(new Object[][] { { "content",
						content } }), pic, "pic", callback);
	}

	/**
	 * All three paging values are stringified: forward=true, cursor=0 and size=20 are sent as
	 * true, 0 and 20, and a null in any of them becomes the text null.
	 */
	@Override
	public ServiceTicket getFeedbacks(Boolean forward, Long cursor,
			Integer size, Callback<ResultCursorList<FeedVO>> callback) {
		return new ServiceClientProxy(APIUrls.getURL("internal.22"))
				.doGet(
						buildParam(new Object[][] {
								{ "forward", String.valueOf(forward) },
								{ "cursor", String.valueOf(cursor) },
								{ "size", String.valueOf(size) } }), callback);
	}

	/**
	 * Sends size and first as text; a null size becomes the text null, while first, a primitive,
	 * is always true or false.
	 */
	@Override
	public ServiceTicket getRecommandPersons(Integer size, boolean first,
			Callback<List<PersonVO>> callback) {
		return new ServiceClientProxy(APIUrls.getURL("internal.23"))
				.doGet(
						buildParam(new Object[][] {
								{ "size", String.valueOf(size) },
								{ "first", String.valueOf(first) } }),
						callback);
	}

	/**
	 * Same three parameters as nearbyEvents, decoded as a list of posts instead of events.
	 */
	@Override
	public ServiceTicket nearbyPosts(LocationVO location, int size,
			Integer maxDistance, Callback<List<PostVO>> callback) {
		return new ServiceClientProxy(APIUrls.getURL("internal.24"))
				.doGet(
						buildParam(new Object[][] { { "location", location },
								{ "size", size },
								{ "maxDistance", maxDistance } }), callback);
	}

	/**
	 * Reads entries of one type; they decode as BannerVO, the same type getBanners returns.
	 */
	@Override
	public ServiceTicket getConfigsByType(String type,
			Callback<List<BannerVO>> callback) {
		return new ServiceClientProxy(APIUrls.getURL("internal.25"))
				.doGet(buildParam(new Object[][] { { "type", type } }),
						callback);
	}

	/**
	 * Adds the current token from getAccessToken as an explicit token field beside the message, on
	 * top of whatever the proxy itself attaches.
	 */
	@Override
	public ServiceTicket reportCrash(String msg, Callback<Void> callback) {
		return new ServiceClientProxy(APIUrls.getURL("internal.26"))
				.doPost(
						buildParam(new Object[][] { { "msg", msg },
								{ "token", getAccessToken() } }), callback);
	}

	@Override
	public ServiceTicket listSelrovelUserforhavana(
			Callback<List<UserProfileVO>> callback) {
		return new ServiceClientProxy(APIUrls.getURL("internal.27")).doGet(
				buildParam(), callback);
	}

	/**
	 * Posts an account and password pair to its own URL key; bindHavanaToSelrovel below posts the
	 * pair for the other account type, with differently named keys.
	 */
	@Override
	public ServiceTicket bindSelrovelToHanava(String lwAccount, String lwPwd,
			Callback<Void> callback) {
		return new ServiceClientProxy(APIUrls.getURL("internal.30"))
				.doPost(
						buildParam(new Object[][] { { "lwAccount", lwAccount },
								{ "lwPwd", lwPwd } }), callback);
	}

	@Override
	public ServiceTicket bindHavanaToSelrovel(String havanaAccount,
			String havanaPwd, Callback<Void> callback) {
		return new ServiceClientProxy(APIUrls.getURL("internal.29"))
				.doPost(
						buildParam(new Object[][] {
								{ "havanaAccount", havanaAccount },
								{ "havanaPwd", havanaPwd } }), callback);
	}

	/**
	 * Decodes straight into Boolean, not a ResultValue wrapper as subscribe and isWeakPassword
	 * use.
	 */
	@Override
	public ServiceTicket isBindMobile(Callback<Boolean> callback) {
		return new ServiceClientProxy(APIUrls.getURL("internal.32")).doGet(
				buildParam(), callback);
	}

	/**
	 * Same mobile and verifyCode fields as bindMobile, sent to a different URL key.
	 */
	@Override
	public ServiceTicket bindUserMobile(String mobile, String verifyCode,
			Callback<Void> callback) {
		return new ServiceClientProxy(APIUrls.getURL("internal.33"))
				.doPost(
						buildParam(new Object[][] { { "mobile", mobile },
								{ "verifyCode", verifyCode } }), callback);
	}

	@Override
	public ServiceTicket isBindAccount(Callback<Boolean> callback) {
		return new ServiceClientProxy(APIUrls.getURL("internal.34")).doGet(
				buildParam(), callback);
	}

	/**
	 * The count argument is sent under the key size and cursor may be null; the ticket is kept in
	 * a local only to be returned.
	 */
	@Override
	public ServiceTicket listFriends(Long cursor, int count,
			Callback<JSONArrayResult> callback) {
	    ServiceTicket ticket = new ServiceClientProxy(APIUrls.getURL("internal.35"))
                .doGet(buildParam(new Object[][]{{"cursor", cursor}, {"size", count}}), callback);
		return ticket;
	}

	/**
	 * Posts the qrcode value with status and returnTarget, all passed through unchanged.
	 */
	@Override
	public ServiceTicket loginByQRCode(String qrcode, String status,
			String returnTarget, Callback<Void> callback) {
		return new ServiceClientProxy(APIUrls.getURL("internal.36"))
				.doPost(
						buildParam(new Object[][] { { "qrcode", qrcode },
								{ "status", status },
								{ "returnTarget", returnTarget } }), callback);
	}

	@Override
	public ServiceTicket listAddressBookFriend(Callback<List<PersonVO>> callback) {
        return new ServiceClientProxy(APIUrls.getURL("internal.37")).doGet(
                buildParam(), callback);
	}

	/**
	 * subscribe and unsubscribe send the same single topicXPath field and differ only in URL key;
	 * both report the result as ResultValue<Boolean>.
	 */
	@Override
	public ServiceTicket subscribe(String topicXPath,
			Callback<ResultValue<Boolean>> callback) {
		return new ServiceClientProxy(APIUrls.getURL("internal.38"))
				.doPost(
						buildParam(new Object[][] { { "topicXPath",
								topicXPath } }), callback);
	}

	@Override
	public ServiceTicket unsubscribe(String topicXPath,
			Callback<ResultValue<Boolean>> callback) {
		return new ServiceClientProxy(APIUrls.getURL("internal.39"))
				.doPost(
						buildParam(new Object[][] { { "topicXPath",
								topicXPath } }), callback);
	}

	/**
	 * Coordinates go as strings exactly as given, along with the search text and a size that may
	 * be null.
	 */
	@Override
	public ServiceTicket searchVenues(String latitude, String longitude,
			String query, Integer size, Callback<ResultList<VenueVO>> callback) {
		return new ServiceClientProxy(APIUrls.getURL("internal.40"))
				.doGet(
						buildParam(new Object[][] { { "latitude", latitude },
								{ "longitude", longitude }, { "query", query },
								{ "size", size } }), callback);
	}

	/**
	 * Uses offset paging, unlike the cursor paging elsewhere; offset and size are Integers and may
	 * be null.
	 */
	@Override
	public ServiceTicket getCheckinUser(String venueId, Integer offset,
			Integer size, Callback<ResultList<UserVO>> callback) {
		return new ServiceClientProxy(APIUrls.getURL("internal.41"))
				.doGet(
						buildParam(new Object[][] { { "venueId", venueId },
								{ "offset", offset }, { "size", size } }),
						callback);
	}

	/**
	 * Posts the friend id with the new alias and returns the updated profile.
	 */
	@Override
	public ServiceTicket updateAliasName(String friendId, String aliasName,
			Callback<UserProfileVO> callback) {
		return new ServiceClientProxy(APIUrls.getURL("internal.42"))
				.doPost(
						buildParam(new Object[][] { { "friendId", friendId },
								{ "aliasName", aliasName } }), callback);
	}

	/**
	 * Blocks until the server answers and returns the CmnsVO itself, with no Callback or
	 * ServiceTicket.
	 */
	@Override
	public CmnsVO getCmnsConnectInfo(String clientId) throws NetworkException,
			ServiceException {
		CmnsVO value;
		try {
			// Uses the doGet overload that takes a TypeInfo instead of a Callback; it returns
			// Object, hence the cast to CmnsVO.
			value = (CmnsVO) new ServiceClientProxy(
					APIUrls.getURL("internal.43")).doGet(
					buildParam("clientId", clientId),
					TypeInfo.createNormalType(CmnsVO.class));
		} catch (ServiceException e) {
			// Hands the failure to BaseService first, then calls this method again with the same
			// clientId, so the value returned is the retry's. Each retry adds a stack level, and
			// the repetition ends only when a call succeeds or an exception escapes; a
			// NetworkException is never caught here and goes to the caller.
			super.onServiceException(e);
			value = this.getCmnsConnectInfo(clientId);
		}
		return value;
	}

    /**
     * justUnread, a primitive, is always sent, while cursor may be null; getAggregationSession
     * sends the same two keys but decodes one aggregate object instead of a list.
     */
    @Override
    public ServiceTicket listSession(boolean justUnread,Long cursor,
            Callback<List<LWSessionVO>> callback) {
        return new ServiceClientProxy(APIUrls.getURL("internal.44"))
                .doGet(buildParam(new Object[][] { { "justUnread", justUnread }, { "cursor", cursor } }),
                        callback);
    }
    
	@Override
	public ServiceTicket getAggregationSession(boolean justUnread,Long cursor,
			Callback<LWSessionAggregationVO> callback) {
        return new ServiceClientProxy(APIUrls.getURL("internal.63"))
                .doGet(buildParam(new Object[][] { { "justUnread", justUnread }, { "cursor", cursor } }),
                        callback);
	}

	/**
	 * Fetches one session by lwsid and passes the newSession flag through as a boolean.
	 */
	@Override
	public ServiceTicket getSession(String lwsid, boolean newSession,
			Callback<LWSessionVO> callback) {
		 return new ServiceClientProxy(APIUrls.getURL("internal.45"))
         .doGet(buildParam(new Object[][] { { "lwsid", lwsid }, { "newSession", newSession }}),
                 callback);
	}

	/**
	 * Sends conversationId under sourceValue, with sourceType beside it, the same pair of keys
	 * lwSessionDelete uses to name a session.
	 */
	@Override
	public ServiceTicket getSessionByConverstartId(String conversationId, String sourceType,
			Callback<LWSessionVO> callback) {
		 return new ServiceClientProxy(APIUrls.getURL("internal.71"))
        .doGet(buildParam(new Object[][] { { "sourceType", sourceType }, { "sourceValue", conversationId }}),
                callback);
	}

	@Override
	public ServiceTicket lpnReceived(String lpnId, Callback<Void> callback) {
		return new ServiceClientProxy(APIUrls.getURL("internal.46"))
				.doPost(buildParam(new Object[][] { { "lpnId", lpnId } }),
						callback);
	}

	@Override
	public ServiceTicket getTaobaoProfile(Callback<UserProfileVO> callback) {
		return new ServiceClientProxy(APIUrls.getURL("internal.47")).doGet(
				buildParam(), callback);
	}

	/**
	 * Posts the target userId and decodes the answer as a UserVO.
	 */
	@Override
	public ServiceTicket waveFriends(String userId, Callback<UserVO> callback) {
		return new ServiceClientProxy(APIUrls.getURL("internal.48"))
				.doPost(buildParam(new Object[][] { { "userId", userId } }),
						callback);
	}

	@Override
	public ServiceTicket hasUploadedAddressBook(Callback<Boolean> callback) {
        return new ServiceClientProxy(APIUrls.getURL("internal.52")).doGet(
                buildParam(), callback);
	}

    /**
     * Posts content as one string and expects no result body.
     */
    @Override
    public ServiceTicket deviceSync(String content, Callback<Void> callback) {
        return new ServiceClientProxy(APIUrls.getURL("internal.53"))
                .doPost(buildParam(new Object[][]{{"content", content}}),
                        callback);
    }

	@Override
	public ServiceTicket getDynamicVersion(String appVersion, String uid,Callback<ClientVersionVO> callback) {
		return new ServiceClientProxy(APIUrls.getURL("internal.64"),false,false)
				.doGet(buildParam(new Object[][] { { "appVersion", appVersion }, 
												   { "appType", "android_phone" },
												   { "uid", uid } }),callback);
	}

	/**
	 * Posts udid and addressbook with no cursor, through the plain getURL helper and doPost rather
	 * than the HTTPS helpers uploadAddressBook uses.
	 */
	@Override
	public ServiceTicket incrementAddressBook(String udid, String addressBook,
			Callback<Void> callback) {
        return new ServiceClientProxy(APIUrls.getURL("internal.65"))
        .doPost(buildParam(new Object[][] { { "udid", udid }, { "addressbook", addressBook }}),
                callback);
	}

    /**
     * Fixes api in a local and sends it with the device fields. This URL key is shared with
     * appUpgrade, getDeviceId, queryNewHotPatch and requestMtop; all of them build the proxy with
     * both flags false and differ only in the fields sent and whether HTTPS is used.
     */
    @Override
    public ServiceTicket getTimestamp(String v, String imei, String imsi, String appKey, String deviceId, Callback<JSONObject> callback) {
        String api = "mtop.common.getTimestamp";
        return new ServiceClientProxy(APIUrls.getMtopURL("internal.68"),false,false)
                .doGet(buildParam(new Object[][]{{"api", api}, {"v", v}, {"imei", imei}, {"imsi", imsi},
                        {"appKey", appKey}, {"deviceId", deviceId}}), callback);
    }

    /**
     * The HTTPS member of that group, using getMtopHttpsURL and doHttpsGet; sign and t arrive
     * ready-made from the caller, since nothing here signs or timestamps the request.
     */
    @Override
    public ServiceTicket appUpgrade(String sign, String api, String v, String imei, String imsi, String appKey,
                                 String t, String deviceId, String data, Callback<JSONObject> callback) {
        return new ServiceClientProxy(APIUrls.getMtopHttpsURL("internal.68"),false,false)
                .doHttpsGet(buildParam(new Object[][]{{"sign", sign}, {"api", api}, {"v", v}, {"imei", imei},{"imsi", imsi},
                        {"appKey", appKey}, {"t", t}, {"deviceId", deviceId}, {"data", data}}), callback);
    }

	/**
	 * Each of the three updateOpen settings calls posts a single boolean named setting to its own
	 * key; updateUserShareAuthoritySettings sets three such flags in one call.
	 */
	@Override
	public ServiceTicket updateOpenMyFriendSettings(boolean setting,
			Callback<Void> callback) {
		return new ServiceClientProxy(APIUrls.getURL("internal.72"))
				.doPost(
						buildParam(new Object[][] { { "setting", setting }}), callback);
	}

	@Override
	public ServiceTicket updateOpenMyJoinedEventSettings(boolean setting,
			Callback<Void> callback) {
		return new ServiceClientProxy(APIUrls.getURL("internal.73"))
				.doPost(
						buildParam(new Object[][] { { "setting", setting }}), callback);
	}

	@Override
	public ServiceTicket updateOpenMyConcernedPubAccountSettings(
			boolean setting, Callback<Void> callback) {
		return new ServiceClientProxy(APIUrls.getURL("internal.74"))
				.doPost(
						buildParam(new Object[][] { { "setting", setting }}), callback);
	}

	/**
	 * shareFriends is sent under the singular key shareFriend; the argument can be renamed, but
	 * the key must stay as it is.
	 */
	@Override
	public ServiceTicket updateUserShareAuthoritySettings(
			boolean shareFriends, boolean shareEvent, boolean sharePubAccount,
			Callback<Void> callback) {
		return new ServiceClientProxy(APIUrls.getURL("internal.75"))
				.doPost(
						buildParam(new Object[][] { { "shareFriend", shareFriends }, 
		                                            { "shareEvent", shareEvent },
		                                            { "sharePubAccount", sharePubAccount } }), callback);
	}

	/**
	 * Sends the access token as an explicit access_token parameter and decodes the answer as
	 * ResultValue<String>, whereas checkUrlIsWriteListV2 decodes a JSONObject.
	 */
	public ServiceTicket checkUrlIsWriteList(String access_token, String content,
            Callback<ResultValue<String>> callback) {
	    return new ServiceClientProxy(APIUrls.getURL("internal.81")).doGet(
	            buildParam(new Object[][]{{"access_token",access_token}, {"content", content}}), callback);
    }

	/**
	 * friendId is sent as fid; cursor may be null, and size, a primitive, is always present.
	 */
	public ServiceTicket listSharedFriend(String friendId, Long cursor, int size, Callback<ResultCursorList<ConnectionVO>> callback) {
        Object[][] param = {{"fid", friendId}, {"cursor", cursor}, {"size", size}};
		return new ServiceClientProxy(APIUrls.getURL("internal.84")).doGet(buildParam(param), callback);
	}

    /**
     * 同{@link #checkUrlIsWriteList(String, String, Callback)}，但不传 access_token
     */
	@Override
	public ServiceTicket checkUrlIsWriteListV2(String content, Callback<JSONObject> callback) {
        return new ServiceClientProxy(APIUrls.getURL("internal.82"))
                .doGet(buildParam(new Object[][]{{"content", content}}), callback);
	}

	/**
	 * Posts the url with the OAuth filter off.
	 */
	@Override
	public ServiceTicket getDeviceFinger(String url, Callback<JSONObject> callback) {
		return new ServiceClientProxy(APIUrls.getURL("internal.83"),false)
        .doPost(buildParam(new Object[][]{{"url", url}}), callback);
	}

	/**
	 * Sends a request to a caller-given URL, letting the caller turn OAuth filtering off with a
	 * control entry in the parameter map; without that entry the filter stays on.
	 */
	@Override
	public ServiceTicket h5RequestServer(String url, Map<String, Object> parameters,
							   Callback<JSONObject> callback) {
		boolean enableOAuthFilter = true;
		if(parameters != null && parameters.get("needAccessToken") != null) {
			String needAccessToken = parameters.get("needAccessToken").toString();
			// Only the exact, case-sensitive text N turns the filter off; n, No or any other value
			// keeps it on. For example, {needAccessToken=N, a=1} posts {a=1} with the filter off.
			enableOAuthFilter = "N".equals(needAccessToken) ? false : true;
			// Removes the control key from the caller's own map so it is not sent to the server;
			// the caller's map stays changed after the call.
			parameters.remove("needAccessToken");
		}
		// The URL is not looked up in APIUrls, and the map skips buildParam, so nothing is added
		// to it here; a null map is passed on as null.
		return new ServiceClientProxy(url,enableOAuthFilter).doPost(parameters, callback);
	}

	/**
	 * offsetTime is sent under the key ptime, with size and needDetail as given.
	 */
	@Override
	public ServiceTicket getEmotionPackageList(long offsetTime, int size, boolean needDetail, Callback<List<EmoiPackage>> callback) {
		return new ServiceClientProxy(APIUrls.getURL("internal.87"))
        .doGet(buildParam(new Object[][]{{"ptime", offsetTime}, {"size", size}, {"needDetail", needDetail}}), callback);
	}

	@Override
	public ServiceTicket getLatestEmotionPackageTime(Callback<ResultValue<Long>> callback) {
		// Decodes a single Long wrapped in ResultValue.
		return new ServiceClientProxy(APIUrls.getURL("internal.88"))
        .doGet(buildParam(), callback);
	}

	/**
	 * Sends ttid but no deviceId, unlike getTimestamp and appUpgrade, which share this key; sign,
	 * t and data come precomputed from the caller.
	 */
	@Override
	public ServiceTicket getDeviceId(String sign, String appKey, String ttid, String v,
			String t, String imei, String imsi, String data, String api,
			Callback<JSONObject> callback) {
		return new ServiceClientProxy(APIUrls.getMtopURL("internal.68"),false,false)
        .doGet(buildParam(new Object[][]{{"sign", sign},{"api",api}, {"v", v}, 
        	{"imei", imei}, {"imsi", imsi},{"appKey", appKey}, {"t",t}, {"ttid", ttid}, {"data", data}}), callback);
	}

    /**
     * Posts the target user id with source and remark; acceptFriend takes only ruid.
     */
    @Override
    public ServiceTicket requestFriend(String ruid, String source, String remark, Callback<Void> callback) {
        return new ServiceClientProxy(APIUrls.getURL("internal.85"))
                .doPost(
                        buildParam(new Object[][] { { "ruid", ruid }, {"source", source}, {"remark", remark} }), callback);
    }

    @Override
    public ServiceTicket acceptFriend(String ruid, Callback<Void> callback) {
        return new ServiceClientProxy(APIUrls.getURL("internal.86"))
                .doPost(
                        buildParam(new Object[][] { { "ruid", ruid }}), callback);
}

    /**
     * Uses the single-pair buildParam overload; acceptStatus is a primitive and is always sent.
     */
    @Override
    public ServiceTicket notAcceptFriendReqFromStory(boolean acceptStatus, Callback<Callback.Void> callback) {
        return new ServiceClientProxy(APIUrls.getURL("internal.124"))
                .doPost(buildParam("acceptStatus", acceptStatus), callback);
    }

    /**
     * The answer decodes into a Map<String, Boolean>, passed as is to the callback.
     */
    public ServiceTicket getPrivacySettings(String uid,
                                            Callback<Map<String, Boolean>> callback) {
        return new ServiceClientProxy(APIUrls.getURL("internal.95"))
        .doGet(buildParam(new Object[][]{{"uid", uid}}), callback);
    }

    /**
     * Shares its URL key with report; postId is sent as id, and the extraId and chatId fields that
     * report adds are left out.
     */
    @Override
    public ServiceTicket reportPost(String type, String postId,
                                    String publisherId, String reason, Callback<Void> callback) {
        return new ServiceClientProxy(APIUrls.getURL("internal.97"))
                .doPost(
                        buildParam(new Object[][] { { "type", type },
                                { "id", postId }, { "publisherId", publisherId },
                                {"reason",reason}}), callback);
    }

	/**
	 * Sends the full set of six fields to the same key as reportPost, any of which may be null.
	 */
	@Override
	public ServiceTicket report(String type, String id, String extraId,
			String publisherId, String chatId, String reason,
			Callback<Void> callback) {
        return new ServiceClientProxy(APIUrls.getURL("internal.97"))
        .doPost(
        		buildParam(new Object[][] { { "type", type }, 
        									{ "id", id },
        									{ "extraId", extraId },
                                            { "publisherId", publisherId },
                                            { "chatId", chatId },
                                            { "reason",reason}}), callback);
	}

	/**
	 * Posts one count value and returns the raw JSON.
	 */
	@Override
	public ServiceTicket validateCount(Integer count,
			Callback<JSONObject> callback) {
        return new ServiceClientProxy(APIUrls.getURL("internal.98"))
        		.doPost(
        				buildParam(new Object[][] { { "count", count }}), 
        				callback);
	}

	/**
	 * Same paging shape as listFriends: count is sent as size, with a cursor that may be null.
	 */
	@Override
	public ServiceTicket getFriendGroupMapping(Long cursor, int count,Callback<JSONArrayResult> callback) {
        ServiceTicket ticket = new ServiceClientProxy(APIUrls.getURL("internal.104"))
                    .doGet(buildParam(new Object[][]{{"cursor", cursor}, {"size", count}}), callback);
	    return ticket;
	}

	/**
	 * groupId is an int, so it is always sent.
	 */
	@Override
	public ServiceTicket clearGroupMember(int groupId,Callback<Void> callback) {
		return new ServiceClientProxy(APIUrls.getURL("internal.105"))
               .doPost(
                       buildParam(new Object[][] { { "groupId", groupId}}), callback);
	}

	@Override
	public ServiceTicket setAutoAddContactFriends(boolean setting,
			Callback<Void> callback) {
		return new ServiceClientProxy(APIUrls.getURL("internal.106"))
		.doPost(buildParam(new Object[][] { { "setting", setting }}), 
				callback);
	}

	/**
	 * didRegister sends did with a version; didUnregister sends did alone to a different key.
	 */
	@Override
	public ServiceTicket didRegister(String did, String version, Callback<Void> callback) {
		return new ServiceClientProxy(APIUrls.getURL("internal.107"))
        .doPost(
        		buildParam(new Object[][] { { "did", did }, { "version", version } }), callback);
	}

	@Override
	public ServiceTicket didUnregister(String did, Callback<Void> callback) {
		return new ServiceClientProxy(APIUrls.getURL("internal.108"))
        .doPost(
        		buildParam(new Object[][] { { "did", did } }), callback);
	}
	@Override
	public ServiceTicket lwSessionDelete(String sessionId,String sessionType, Callback<Void> callback) {
		return new ServiceClientProxy(APIUrls.getURL("internal.109"))
        .doPost(
        		buildParam(new Object[][] { { "sourceValue", sessionId },{ "sourceType", sessionType} }), callback);
	}
	
	/**
	 * pageNum is a String, so page numbers are formatted by the caller; this read goes as a POST.
	 */
	@Override
	public ServiceTicket getWatermarkList(String type, String pageNum, Callback<JSONObject> callback) {
		return new ServiceClientProxy(APIUrls.getURL("internal.110"))
        .doPost(buildParam(new Object[][]{{"type", type},{"pageNum",pageNum}}), 
		        callback);
	}
	
	/**
	 * This call and several below build their URL with getActURL rather than getURL.
	 */
	@Override
	public ServiceTicket isShowAlipayGift(Callback<ResultValue<Boolean>> callback) {
		return new ServiceClientProxy(APIUrls.getActURL("internal.111"))
        .doGet(buildParam(), 
		        callback);
	}

	@Override
	public ServiceTicket getAlipayUserInfo(Callback<JSONObject> callback) {
		return new ServiceClientProxy(APIUrls.getActURL("internal.112"))
        .doGet(buildParam(), 
		        callback);
	}

	/**
	 * Sends both values as GET parameters; unbindAlipay further down sends the same two keys to
	 * another getActURL key.
	 */
	@Override
	public ServiceTicket bindNewAlipay(String authCode, String alipayOpenId, Callback<JSONObject> callback) {
		return new ServiceClientProxy(APIUrls.getActURL("internal.113"))
        .doGet(buildParam(new Object[][]{{"authCode", authCode},{"alipayOpenId",alipayOpenId}}), 
		        callback);
	}

	@Override
	public ServiceTicket bindDefaultAlipay(Callback<JSONObject> callback) {
		return new ServiceClientProxy(APIUrls.getActURL("internal.114"))
        .doGet(buildParam(),
		        callback);
	}

	/**
	 * Passes tradeNo and bizType through; the answer is a single String in ResultValue.
	 */
	@Override
	public ServiceTicket getPayParams(String tradeNo, String bizType,Callback<ResultValue<String>> callback) {
		return new ServiceClientProxy(APIUrls.getActURL("internal.115"))
        .doGet(buildParam(new Object[][]{{"tradeNo", tradeNo},{"bizType",bizType}}), 
		        callback);
	}

	@Override
	public ServiceTicket unbindAlipay(String authCode, String alipayOpenId,Callback<JSONObject> callback) {
		return new ServiceClientProxy(APIUrls.getActURL("internal.122"))
        .doGet(buildParam(new Object[][]{{"authCode", authCode},{"alipayOpenId",alipayOpenId}}), 
		        callback);
	}

	@Override
	public ServiceTicket getEggList(String topic, Callback<JSONObject> callback) {
		return new ServiceClientProxy(APIUrls.getURL("internal.117"))
        .doGet(buildParam(new Object[][]{{"topic",topic}}), 
		        callback);
	}

	@Override
	public ServiceTicket getlwGift(Callback<JSONObject> callback) {
		return new ServiceClientProxy(APIUrls.getActURL("internal.121"))
        .doGet(buildParam(), 
		        callback);
	}

	/**
	 * Posts an empty parameter set through a getActURL key.
	 */
	@Override
	public ServiceTicket clearMomoList(Callback<Void> callback) {
		return new ServiceClientProxy(APIUrls.getActURL("internal.123")).doPost(
                buildParam(), callback);
    }

    /**
     * Takes the time as timestamp but sends it under t; its nine fields match appUpgrade's, but it
     * uses the plain URL and doGet.
     */
    @Override
    public ServiceTicket queryNewHotPatch(String sign, String api, String v, String imei, String imsi, String appKey,
                                String timestamp, String deviceId, String data, Callback<JSONObject> callback) {
        return new ServiceClientProxy(APIUrls.getMtopURL("internal.68"),false,false)
                .doGet(buildParam(new Object[][]{{"sign", sign}, {"api", api}, {"v", v}, {"imei", imei},{"imsi", imsi},
                        {"appKey", appKey}, {"t",timestamp}, {"deviceId", deviceId}, {"data", data}}), callback);
    }

    @Override
    public ServiceTicket alipayAuthSign(Callback<JSONObject> callback) {
        return new ServiceClientProxy(APIUrls.getURL("internal.127"))
                .doGet(buildParam(), callback);
    }

    /**
     * Posts partnerId through the single-pair buildParam overload.
     */
    @Override
    public ServiceTicket alipayBind(String partnerId, Callback<JSONObject> callback) {
        return new ServiceClientProxy(APIUrls.getURL("internal.128"))
                .doPost(buildParam("partnerId", partnerId), callback);
    }

    @Override
    public ServiceTicket alipayUnbind(Callback<JSONObject> callback) {
        return new ServiceClientProxy(APIUrls.getURL("internal.129"))
                .doPost(buildParam(), callback);
    }

    @Override
    public ServiceTicket discoryHome(Callback<JSONObject> callback) {
        return new ServiceClientProxy(APIUrls.getURL("internal.126"))
                .doGet(buildParam(), callback);
    }

    @Override
    public ServiceTicket getAuthInfo(Callback<ResultValue<String>> callback) {
        return new ServiceClientProxy(APIUrls.getActURL("internal.125"))
                .doGet(buildParam(), callback);
    }

    /**
     * The caller supplies the raw key and value pairs, so any field set can go to the shared key,
     * with both proxy flags false as in the other calls to it.
     */
    @Override
    public ServiceTicket requestMtop(Object[][] params, Callback<JSONObject> callback) {
        return new ServiceClientProxy(APIUrls.getMtopURL("internal.68"), false, false)
                .doGet(buildParam(params), callback);
    }

    /**
     * With useLegacyToken true, the map starts from buildParam() and the proxy runs with the
     * filter off; with false, it starts empty and the filter is on.
     */
    @Override
    public ServiceTicket forTestRpc(String api, boolean useLegacyToken, Map<String, Object> params,
            Callback<JSONObject> callback) {
        // api is an APIUrls key; the legacy token goes in the parameters instead of the header
        Map<String, Object> map = useLegacyToken ? buildParam() : new java.util.HashMap<String, Object>();
        // A null params map leaves the starting map as it is; otherwise putAll lets a caller key
        // replace the same key from buildParam.
        if (params != null) {
            map.putAll(params);
        }
        // The filter flag is the inverse of useLegacyToken, so useLegacyToken=false gives new
        // ServiceClientProxy(url, true).
        return new ServiceClientProxy(APIUrls.getURL(api), !useLegacyToken).doPost(map, callback);
    }
}
