/*
 * Connects a web page's gift flow to Alipay authorization, payment and in-app messaging. Bridge
 * calls carry a token, and their outcome is posted to AsyncBridgeManager for that token as an
 * ActionResult whose JSON body wrap builds with "status" and "msg" keys. A user-info callback
 * stores the app id and client credentials in static fields. The auth, shareGiftAsMessage and
 * sendGiftMessageToGroup methods read those fields later, so they stay null until that callback
 * has succeeded. Authorization spans auth, setAuthResult and postAuthResult through shared static
 * fields. A successful payment arms a one-shot flag that sendGiftMessageToGroup consumes.
 */
package com.alibaba.android.babylon.biz.web.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.biz.im.attach.MeterCallbackFactory;
import com.alibaba.android.babylon.biz.im.chat.presenter.RepeatDialogActivity;
import com.alibaba.android.babylon.biz.offline.SendJobService;
import com.alibaba.android.babylon.biz.web.bridge.action.ActionResult;
import com.alibaba.fastjson.JSONObject;
import com.alipay.android.app.pay.PayTask;
import com.alipay.sdk.auth.APAuthInfo;
import com.alipay.sdk.auth.AlipaySDK;
import com.selrovel.openapi.model.ConversationVO;
import com.selrovel.openapi.model.ResultValue;
import com.selrovel.sdk.android.Selrovel;
import com.selrovel.sdk.android.exception.NetworkException;
import com.selrovel.sdk.android.exception.ServiceException;
import com.selrovel.sdk.message.IILWMessage;
import com.selrovel.sdk.message.LWMessage;
import com.selrovel.sdk.openapi.LWAPIFactory;
import com.selrovel.sdk.service.LWAPIService;

import java.util.ArrayList;
import java.util.List;

import com.alibaba.android.babylon.common.offline.TaskCategory;
import unnamed.SelrovelCacheHelper;
import unnamed.ConversationState;
import unnamed.SessionDbHelper;
import unnamed.Logger;
import com.alibaba.android.babylon.model.SessionModel;
import unnamed.Base62;
import unnamed.UserSession;
import unnamed.SelrovelApiCallback;
import com.alibaba.android.babylon.biz.im.chat.jobs.MiniShareMsgSendJob;
import com.alibaba.android.babylon.model.ShareEnum;
import unnamed.ShareListenerRegistry;
import com.alibaba.android.babylon.biz.share.ShareType;
import com.alibaba.android.babylon.model.TaskFromCategory;

public class AlipayGiftHelper {
    private static final String TAG = "Alipay_Gift";
    public static final String IS_SHOW_SEND_GIFT = "isShowSendGift";
    public static final String IS_SHOW_SELROVEL_GIFT = "isShowSelrovelGift";

    public static final String SELROVEL_GIFT_KEY_GUIDE = "selrovel_gift_key_guide#";

    public static final String ALIPAY_GIFT_SHARE = "Alipay_gift_share";
    private static final String SEND_GIFT_PAGE = "https://ds.alipay.com/lw-gift/create.htm";
    /**
     * Starts as the base gift page and gains a "?sessionId=" query once setSendGiftPageParam
     * receives a non-empty id. Nothing here resets it to the base page, and clean leaves it alone.
     */
    private static String currentPage = SEND_GIFT_PAGE;
    private static String currentSessionId = null;
    public static List<String> currentReceiverIds = null;
    /**
     * Set true only by a successful payment and cleared once a gift message job is saved, so each
     * successful payment allows at most one group message.
     */
    private static boolean canSendGiftMessage = false;

    /**
     * Filled from the "hidden" object by buildUserInfoCallback and reset to null by clean.
     */
    public static String currendLwAppId;
    public static String alipayClientId;
    public static String alipayClientSecret;

    private static final String AUTH_REDIRECT_URI = "selrovel://go/alipay_auth:80";

    /**
     * The auth state: auth saves the token, setAuthResult saves the code and open id, and
     * postAuthResult consumes them.
     */
    private static String sAuthCode;
    private static String sAlipayOpenId;
    private static String sAuthToken;

    /**
     * Values the page receives under "status": "0" for success, "11" for a network failure and "3"
     * for an unknown failure. Unbinding may also pass a server error code through unchanged.
     */
    private static final String JS_RESULT_STATUS_SUCCESS = "0";
    private static final String JS_RESULT_STATUS_ERROR_NETWORK = "11";
    private static final String JS_RESULT_STATUS_ERROR_UNKNOWN = "3";
    private static final String JS_RESULT_KEY_STATUS = "status";
    private static final String JS_RESULT_KEY_MSG = "msg";

    /**
     * Keys of the JSON object that wraps the three strings reported by PayTask.
     */
    private static final String PAY_RESULT_KEY_RESULT_STATUS = "ResultStatus";
    private static final String PAY_RESULT_KEY_MEMO = "memo";
    private static final String PAY_RESULT_KEY_RESULT = "result";

    /**
     * Only the auth state and credentials are reset here. The send-gift page, the session id and
     * the payment flag keep their values.
     */
    public static void clean() {
        sAuthCode = null;
        sAlipayOpenId = null;
        sAuthToken = null;
        currendLwAppId = null;
        alipayClientSecret = null;
        alipayClientId = null;
    }

    /**
     * Only records the redirect result. Nothing reaches the page until postAuthResult runs.
     */
    public static void setAuthResult(String authCode, String uid) {
        sAuthCode = authCode;
        sAlipayOpenId = uid;
    }

    public static String getSendGiftPage() {
        return currentPage;
    }

    /**
     * The id is recorded even when empty, but then the page stays as it was. Example: "s1" makes
     * the page the base address plus "?sessionId=s1".
     */
    public static void setSendGiftPageParam(String sessionId) {
        currentSessionId = sessionId;
        if (!TextUtils.isEmpty(sessionId)) {
            currentPage = SEND_GIFT_PAGE + "?sessionId=" + sessionId;
        }
    }

    public static String getCurrentSessionId() {
        return currentSessionId;
    }

    public static boolean isShowSendGift() {
        return SelrovelCacheHelper.getInstance().isShowSendGiftEnabled(IS_SHOW_SEND_GIFT);
    }

    public static SelrovelApiCallback<JSONObject> buildUserInfoCallback(final String token) {
        return new SelrovelAlipayCallback<JSONObject>(token) {

            @Override
            void doSuccess(JSONObject result) {
                // "hidden" carries the credentials that are kept in static fields, and only
                // "display" is sent to the page. If "hidden" is absent the call throws, and
                // onSuccess turns that into a status "3" result.
                JSONObject hidden = result.getJSONObject("hidden");
                currendLwAppId = hidden.getString("lwAppId");
                alipayClientId = hidden.getString("alipayClientId");
                alipayClientSecret = hidden.getString("alipayClientSecret");

                JSONObject userInfo = result.getJSONObject("display");
                AsyncBridgeManager.getInstance().post(token, buildSuccessResult(userInfo, ""));
            }
        };
    }

    public static SelrovelApiCallback<JSONObject> buildBindInfoCallback(final String token) {
        return new SelrovelAlipayCallback<JSONObject>(token) {

            @Override
            void doSuccess(JSONObject result) {
                // If the result has no "userInfo", bindInfo is null, and wrap replaces it with an
                // empty object that has status "3".
                JSONObject bindInfo = result.getJSONObject("userInfo");
                AsyncBridgeManager.getInstance().post(token, buildSuccessResult(bindInfo, ""));
                Logger.info(TAG, "post bind info to H5 " + token + " bindinfo is null: " + (bindInfo == null), true);

            }
        };
    }

    public static SelrovelApiCallback<ResultValue<String>> buildPayCallback(final Activity activity,
        final String token) {
        return new SelrovelAlipayCallback<ResultValue<String>>(token) {
            @Override
            void doSuccess(ResultValue<String> result) {
                // The server-supplied order string is passed unchanged to PayTask.pay below.
                final String payInfo = result.getValue();
                PayTask task = new PayTask(activity, new PayTask.OnPayListener() {
                    @Override public void onPaySuccess(Context context, String resultStatus, String memo, String result) {
                        // Armed before posting, so a gift message requested in response to this
                        // success is accepted.
                        canSendGiftMessage = true;
                        AsyncBridgeManager
                            .getInstance()
                            .post(token, buildSuccessResult(buildResult(resultStatus, memo, result), ""));
                    }

                    @Override public void onPayFailed(Context context, String resultStatus, String memo, String result) {
                        // Posted with status "3" and msg "onPayFailed", and the pay fields stay in
                        // the body. The send flag is left unchanged.
                        AsyncBridgeManager.getInstance().post(token, buildUnbknownErrorResult(buildResult(resultStatus, memo, result), "onPayFailed"));
                        Logger.error(TAG, "pay failed " +memo + " " + resultStatus+ " " + result, true);
                    }

                    // Example: ("9000", "", "r") becomes
                    // {"ResultStatus":"9000","memo":"","result":"r"}, to which wrap then adds
                    // status and msg.
                    private JSONObject buildResult(String resultStatus, String memo, String result) {
                        JSONObject json = new JSONObject();
                        json.put(PAY_RESULT_KEY_RESULT_STATUS, resultStatus);
                        json.put(PAY_RESULT_KEY_MEMO, memo);
                        json.put(PAY_RESULT_KEY_RESULT, result);
                        return json;
                    }
                });
                task.pay(payInfo);
                Logger.info(TAG, "start pay task " + token, true);
            }
        };
    }

    public static void shareGiftAsMessage(Context context, String text, String url, String picUrl,
        String desc) {
        IILWMessage message = LWAPIFactory
            .createComMessage(text, desc, "", url, null, picUrl, null, "来自支付宝钱包", "SMS");
        // The conversation share listener is registered before the share screen is started.
        ShareListenerRegistry.register(ShareType.Conversation.getValue(), ShareType.Conversation.getValue(), null, null);
        Intent intent = new Intent();
        // The target is resolved by action only, so startActivity throws ActivityNotFoundException
        // if no activity handles it.
        intent.setAction("com.selrovel.recent.im.share.sdk");
        // The Alipay client credentials from the user-info callback are used here. They are null
        // before that callback runs or after clean.
        message.setAppkey(alipayClientId);
        message.setSecret(alipayClientSecret);
        message.setMessageType(6);
        LWMessage lwMsg = (LWMessage) message;
        lwMsg.setMessageLinkUrl(lwMsg.getMessageLinkUrl());
        Bundle bundle = lwMsg.toBundle();
        // Routing keys that mark the share as a conversation share coming from the Alipay gift
        // flow.
        bundle.putString("shareTo", ShareType.Conversation.getValue());
        bundle.putString("shareFrom", ALIPAY_GIFT_SHARE);
        bundle.putString("shareKey", null);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    public static void sendGiftMessageToGroup(Context context, String url, String picUrl, String text,
        String desc, String sessionId) {
        // Does nothing unless a successful payment has armed the flag.
        if (canSendGiftMessage) {
            long now = System.currentTimeMillis();
            // The uuid and the message id both come from the same millisecond value. Example:
            // now=1000 gives messageId "tmp_1000".
            String uuid = Base62.encode(now);
            String messageId = String.format("tmp_%s", now);
            // A session of subtype "OTO" sends with mode "exit_burned". Any other subtype uses
            // "general".
            boolean isBurnSession = "OTO".equals(SessionDbHelper.querySessionById(sessionId).getSessionSubType());
            MiniShareMsgSendJob sendMessage = new MiniShareMsgSendJob(sessionId, null, text, url, desc, picUrl, "alipay",
                0.0, alipayClientId, alipayClientSecret, isBurnSession ? "exit_burned" : "general", TaskFromCategory.SHARE,
                TaskCategory.PSMS, 6, uuid, messageId, UserSession.getInstance().getUid(), "SMS",
                ShareType.Conversation.getValue(), ALIPAY_GIFT_SHARE, null);

            sendMessage.setMsgJobType(3);
            sendMessage.setReferenceId(sessionId);
            // The message is queued with the send-job service instead of being sent here. The flag
            // is then cleared so a second call does nothing.
            SendJobService.saveJob(context, sendMessage);
            canSendGiftMessage = false;
        }
    }

    public static void auth(String token, Activity activity) {
        // The token is saved so that postAuthResult can answer the page after the auth redirect
        // returns.
        sAuthToken = token;
        // The app id comes from currendLwAppId, which buildUserInfoCallback fills.
        APAuthInfo apAuthInfo = new APAuthInfo(currendLwAppId, "WAP_FAST_LOGIN", AUTH_REDIRECT_URI, "");
        AlipaySDK.auth(activity, apAuthInfo);
        Logger.info(TAG, "start alipay auth " + sAuthToken, true);
    }

    public static void postAuthResult() {
        // Without a saved token the call does nothing. The token is cleared at the end, so
        // repeating the call is a no-op until the next auth.
        if (sAuthToken != null) {
            if (sAuthCode != null && sAlipayOpenId != null) {
                // Tokens ending with "#bindAlipay" bind a new account; any other token unbinds.
                if (sAuthToken.endsWith("#bindAlipay")) {
                    Selrovel.getInternalService().bindNewAlipay(sAuthCode, sAlipayOpenId, buildBindInfoCallback(sAuthToken));
                } else {
                    Selrovel.getInternalService().unbindAlipay(sAuthCode, sAlipayOpenId, unbuildBindInfoCallback(sAuthToken));
                }
            } else {
                // A missing code or open id is reported as status "3" with msg "authCode is null".
                AsyncBridgeManager.getInstance().post(sAuthToken, buildUnbknownErrorResult(null, "authCode is null"));
            }
            sAuthToken = null;
        }
    }

    public static void sendSelrovelGift(Context context, String touid, String token) {
        // An existing local session is reused. Otherwise a conversation with the single user is
        // created, and its callback opens the page with the new id.
        String sessionId = querySessionIdInLocal(touid);
        if (!TextUtils.isEmpty(sessionId)) {
            launchAlipayH5(context, token, sessionId);
        } else {
            List<String> uids = new ArrayList<String>();
            uids.add(touid);
            String dailogTitile = context.getResources().getString(R.string.callback_title);
            String dialogText = context.getResources().getString(R.string.session_createing);
            Selrovel.getMessageService().createConversation(uids, "", querySessionIdForSendGift(context, token, dailogTitile, dialogText));
        }
    }

    /**
     * A session counts only if it records a non-empty otouid, and its data id is returned.
     * Otherwise the result is null.
     */
    private static String querySessionIdInLocal(String id) {
        SessionModel model = SessionDbHelper.findByUserId(id);
        if (model != null && !TextUtils.isEmpty(model.getOtouid())) {
            return model.getDataId();
        }
        return null;
    }

    public static SelrovelApiCallback<ConversationVO> querySessionIdForSendGift(final Context contextActivity, final String token,
        String title, String content) {
        // The dialog is shown with the given title and text while the conversation is being
        // created.
        return new SelrovelAlipayCallback<ConversationVO>(contextActivity, true, token, title, content) {
            @Override void doSuccess(ConversationVO result) {
                launchAlipayH5(contextActivity, token, result.getId());
            }
        };
    }

    private static void launchAlipayH5(Context context, final String token, String sessionId) {
        // The page parameter is set before Alipay is launched, so the page loaded next carries the
        // session id. The page then gets {"status":"0","msg":""}.
        setSendGiftPageParam(sessionId);
        MeterCallbackFactory.launchAlipay(context);
        AsyncBridgeManager.getInstance().post(token, buildSuccessResult(new JSONObject(), ""));
    }

    /**
     * params hold, in order: url, thumbnail, title, description, user id, source, and an optional
     * text. Fewer than six elements throw ArrayIndexOutOfBoundsException.
     */
    public static void askSelrovelGift(Context context, String token, String... params) {
        ShareMsgHolder msgHolder = new ShareMsgHolder();
        msgHolder.url = params[0];
        msgHolder.thumbnail = params[1];
        msgHolder.title = params[2];
        msgHolder.description= params[3];
        msgHolder.userId= params[4];
        msgHolder.source= params[5];
        if (params.length >= 7) {
            msgHolder.msgText = params[6];
        }

        // Same pattern as sendSelrovelGift: a local session is reused, or else one is created
        // behind a progress dialog.
        String sessionId = querySessionIdInLocal(msgHolder.userId);
        if (!TextUtils.isEmpty(sessionId)) {
            shareMsgForAskGift(context, token, sessionId, msgHolder);
        } else {
            List<String> uids = new ArrayList<String>();
            uids.add(msgHolder.userId);
            String createTitle = context.getResources().getString(R.string.callback_title);
            String createText = context.getResources().getString(R.string.session_createing);
            Selrovel.getMessageService().createConversation(uids, "",
                querySessionIdForAskGift(context, token, createTitle, createText, msgHolder));
        }
    }

    /**
     * Adds the query that interceptLink later recognizes. Example: "p?x=1" with session "s1" and
     * uid "u" gives "p?x=1&intercept=true&intercepttype=asklwgift&giftsessionid=s1&authorid=u".
     */
    private static String buildLink(String url, String sessionId) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }

        StringBuilder builder = new StringBuilder();
        builder.append(url);
        // The separator depends on whether the url already has a query. A url with no "?" gets "?"
        // instead of "&".
        if (url.contains("?")) {
            builder.append("&");
        } else {
            builder.append("?");
        }
        builder.append("intercept=true&intercepttype=asklwgift");
        builder.append("&giftsessionid=");
        builder.append(sessionId);
        builder.append("&authorid=");
        builder.append(UserSession.getInstance().getUid());
        return builder.toString();
    }

    /**
     * Returns false, meaning do not load the page, only for an "asklwgift" link handled by
     * checkAskSelrovelGift. Every other URI, including null, loads normally.
     */
    public static boolean interceptLink(Context context, Uri uri) {
        boolean toLoadWebSite = true;
        if (uri != null) {
            // A link with no intercepttype, or with any value other than "asklwgift", loads
            // normally.
            String interceptType = uri.getQueryParameter("intercepttype");
            if (!TextUtils.isEmpty(interceptType)) {
                if ("asklwgift".equals(interceptType)) {
                    toLoadWebSite = checkAskSelrovelGift(context, uri);
                }
            }
        }
        return toLoadWebSite;
    }

    private static boolean checkAskSelrovelGift(Context context, Uri uri) {
        boolean toLoadWebSite = true;
        String giftSessionId = uri.getQueryParameter("giftsessionid");
        String authorId = uri.getQueryParameter("authorid");
        // Both giftsessionid and authorid must be present. The link is intercepted only inside the
        // conversation it was sent to, and only for a user other than its author, so the author
        // opening their own link loads the page.
        if (!TextUtils.isEmpty(giftSessionId) && !TextUtils.isEmpty(authorId)) {
            String currentSessionId = ConversationState.getInstance().getLastConversationId();
            if (giftSessionId.equals(currentSessionId)) {
                if (!authorId.equals(UserSession.getInstance().getUid())) {
                    toLoadWebSite = false;
                    // The page is not loaded. Alipay is launched instead.
                    MeterCallbackFactory.launchAlipay(context);
                }
            }
        }
        return toLoadWebSite;
    }

    private static SelrovelApiCallback<ConversationVO> querySessionIdForAskGift(final Context contextActivity, final String token,
        String dailogTitle, String dailogContent, final ShareMsgHolder holder) {
        return new SelrovelAlipayCallback<ConversationVO>(contextActivity, true, token, dailogTitle, dailogContent) {
            @Override void doSuccess(ConversationVO result) {
                shareMsgForAskGift(context, token, result.getId(), holder);
            }
        };
    }

    private static void shareMsgForAskGift(Context context, String token, String sessionId, ShareMsgHolder msgHolder) {
        // The holder's url is rewritten in place with the interception parameters for this
        // session.
        msgHolder.url =  buildLink(msgHolder.url, sessionId);
        Bundle bundle = buildBundle(sessionId, msgHolder);
        // Success is posted as soon as the dialog activity starts, not after the user confirms the
        // share.
        RepeatDialogActivity.startForResult(context, bundle, "com.selrovel.recent.im.share.sdk.dialog", ShareEnum.SMS.toString());
        AsyncBridgeManager.getInstance().post(token, buildSuccessResult(new JSONObject(), ""));
    }

    /**
     * The bundle uses the Selrovel client token and secret, not the Alipay credentials used by
     * sendGiftMessageToGroup.
     */
    private static Bundle buildBundle(String sessionId, ShareMsgHolder msgHolder) {
        // The uuid and message id come from one timestamp, in the same way as in
        // sendGiftMessageToGroup.
        long now = System.currentTimeMillis();
        String uuid = Base62.encode(now);
        String messageId = String.format("tmp_%s", now);
        Bundle bundle = new Bundle();
        bundle.putString("sessionId", sessionId);
        bundle.putString("receiverId", msgHolder.userId);
        bundle.putString("title", msgHolder.title);
        bundle.putString("link", msgHolder.url);
        bundle.putString("description", msgHolder.description);
        bundle.putString("picUrl", msgHolder.thumbnail);
        bundle.putString("source", msgHolder.source);
        bundle.putDouble("duration", 0.0);
        bundle.putString("clientId", LWAPIService.sSelrovelToken);
        bundle.putString("clientSecret", LWAPIService.sSelrovelSercetID);
        bundle.putInt("reqeustTYPE", 6);
        bundle.putString("uuid", uuid);
        bundle.putString("messageId", messageId);
        bundle.putString("msgownUid", UserSession.getInstance().getUid());
        bundle.putString("shareType", "SMS");
        bundle.putString("shareTo", ShareType.Conversation.getValue());
        bundle.putString("shareFrom", msgHolder.source);
        return bundle;
    }

    private static SelrovelApiCallback<JSONObject> unbuildBindInfoCallback(final String token) {
        return new SelrovelAlipayCallback<JSONObject>(token) {
            @Override void doSuccess(JSONObject result) {
                // On failure, the server's error code becomes the page status. buildResult always
                // passes a new object, so wrap never forces that status to "3".
                boolean success = result.getBooleanValue("success");
                if (success) {
                    AsyncBridgeManager.getInstance().post(token,  buildResult(JS_RESULT_STATUS_SUCCESS, ""));
                    Logger.info(TAG, "post unbind info from H5 " + token + " is success : " + success, true);
                } else {
                    String errorCode = result.getString("errorCode");
                    String errormsg = result.getString("errorMsg");
                    // Error code "-9" is reported to the page as status "2".
                    String status = "-9".equals(errorCode) ? "2" : errorCode;
                    AsyncBridgeManager.getInstance().post(token, buildResult(status, errormsg));
                    Logger.error(TAG, "post unbind info from error " + token + " " + errorCode+ " errorMsg", true);
                }
            }
        };
    }

    public static boolean isShowLwGiftGuide() {
        // Returns true only when the gift feature is enabled and the guide has not yet been marked
        // as shown.
        boolean isShowGift = SelrovelCacheHelper.getInstance().isShowSelrovelGiftEnabled(IS_SHOW_SELROVEL_GIFT);
        boolean hasShowGuide = SelrovelCacheHelper.getInstance().isGiftKeyGuideEnabled(SELROVEL_GIFT_KEY_GUIDE);
        return isShowGift && !hasShowGuide;
    }

    public static void setHasShowLwGiftGuide() {
        // Once this flag is saved, isShowLwGiftGuide returns false for as long as the cached flag
        // persists.
        SelrovelCacheHelper.getInstance().saveGiftKeyGuideFlag(true, SELROVEL_GIFT_KEY_GUIDE);
    }

    /**
     * Base callback that makes each outcome reach the page for mToken. Subclasses implement only
     * doSuccess.
     */
    abstract static class SelrovelAlipayCallback<T> extends SelrovelApiCallback<T> {
        protected String mToken;

        SelrovelAlipayCallback(String token) {
            this.mToken = token;
        }

        SelrovelAlipayCallback(Context context, boolean showDialog, String token, String title, String content) {
            super(context, showDialog, title, content);
            this.mToken = token;
        }

        abstract void doSuccess(T result);
        @Override public void onSuccess(T result) {
            // Any exception from doSuccess, such as a missing JSON field, is posted as status "3"
            // with the exception's message, so the page still gets an answer.
            try {
                doSuccess(result);
            } catch (Exception e) {
                AsyncBridgeManager.getInstance().post(mToken, buildUnbknownErrorResult(null, e.getMessage()));
                Logger.error(TAG, "selrovelCallback error " + mToken, e, true);
            }
        }

        @Override public void onNetworkException(NetworkException e) {
            // The base handling runs first. The page then receives status "11".
            super.onNetworkException(e);
            AsyncBridgeManager.getInstance().post(mToken, buildNetworkErrorResult(null, e.getMessage()));
            Logger.error(TAG, "selrovelCallback error " + mToken, e, true);
        }

        @Override public void onServiceException(ServiceException e) {
            // Service errors reach the page as status "3".
            super.onServiceException(e);
            AsyncBridgeManager.getInstance().post(mToken, buildUnbknownErrorResult(null, e.getMessage()));
            Logger.error(TAG, "selrovelCallback error " + mToken, e, true);
        }
    }


    /**
     * Example: buildSuccessResult(json {"a":1}, "") gives {"a":1,"status":"0","msg":""}.
     */
    private static String wrap(JSONObject json, String staus, String msg) {
        String status = staus;
        JSONObject result = json;
        // A null object is replaced, and the status is forced to "3" whatever was requested. So
        // buildSuccessResult(null, "") yields {"status":"3","msg":""}.
        if (json == null) {
            result = new JSONObject();
            status = JS_RESULT_STATUS_ERROR_UNKNOWN;
        }
        // A non-null object is modified in place, and any existing "status" or "msg" keys are
        // overwritten.
        result.put(JS_RESULT_KEY_STATUS, status);
        result.put(JS_RESULT_KEY_MSG, msg);
        return result.toJSONString();
    }

    public static ActionResult buildSuccessResult(JSONObject json, String msg) {
        return new ActionResult(wrap(json, JS_RESULT_STATUS_SUCCESS, msg));
    }

    public static ActionResult buildNetworkErrorResult(JSONObject json, String msg) {
        return new ActionResult(wrap(json, JS_RESULT_STATUS_ERROR_NETWORK, msg));
    }

    public static ActionResult buildUnbknownErrorResult(JSONObject json, String msg) {
        return new ActionResult(wrap(json, JS_RESULT_STATUS_ERROR_UNKNOWN, msg));
    }

    public static ActionResult buildResult(String status, String msg) {
        return new ActionResult(wrap(new JSONObject(), status, msg));
    }

    /**
     * A mutable carrier filled from askSelrovelGift's params. shareMsgForAskGift later rewrites
     * its url.
     */
    static class ShareMsgHolder {
        public String description;
        public String msgText;
        public String source;
        public String thumbnail;
        public String title;
        public String url;
        public String userId;
    }
}
