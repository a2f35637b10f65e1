/*
 * Exposes native Android actions to a JavaScript page: each public method marked with
 * ActionAnnotation is an action the page calls with string arguments, and it answers with an
 * ActionResult that is either empty or carries a string. Synchronous actions answer through that
 * return value. Asynchronous ones receive a callbackId and later push the answer by loading a
 * javascript:js_bridge.resultForCallback(...) URL into the web view, or register a timestamped
 * token with AsyncBridgeManager and hand that token to AlipayGiftHelper. Work on views is posted
 * with mContext.runOnUiThread, and changes to the page chrome (bars, progress, title, back and
 * menu events) are delegated to the JsCommonCallback. The shouldInterceptBackButton flag, set by
 * interceptBackButton, decides what onBackPressed does.
 */
package com.alibaba.android.babylon.biz.web.bridge;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.biz.event.activity.EventPostListActivity;
import com.alibaba.android.babylon.biz.image.PicViewWithWebviewActivity;
import com.alibaba.android.babylon.biz.moment.activity.CreateFeedActivity;
import com.alibaba.android.babylon.biz.web.CheckInNotificationService;
import com.alibaba.android.babylon.biz.web.CommonWebViewActivity;
import com.alibaba.android.babylon.biz.web.bridge.action.ActionResult;
import com.alibaba.android.babylon.push.common.RemindTypeEnum;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.selrovel.account.bridge.LWAccountBridgeApi;
import com.selrovel.account.bridge.callback.LWAccountBridgeCallback;
import com.selrovel.account.bridge.exception.ServiceException;
import com.selrovel.openapi.model.EventVO;
import com.selrovel.openapi.model.PubAccountVO;
import com.selrovel.sdk.android.Selrovel;
import com.selrovel.sdk.android.exception.NetworkException;
import com.ut.device.UTDevice;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ChatListLauncher;
import unnamed.GCanvasPlugin;
import unnamed.H5Updater;
import unnamed.SelrovelApiCallback;
import unnamed.SelrovelCacheHelper;
import unnamed.LocalStorageUtils;
import unnamed.Logger2;
import unnamed.NetworkUtils3;
import unnamed.RemindCache;
import unnamed.ThreadPools;
import unnamed.ToastUtils;
import unnamed.UserPreferences;
import unnamed.UserSession;
import unnamed.StatsTracker;

/**
 * 定义默认的jsbridge接口, 目前相关接口都在这里进行调用
 */
@Deprecated
public class DefaultJsBridgeController extends Controller {
    /**
     * Event name fired into the page by onBackPressed and registered with the callback by
     * interceptBackButton.
     */
    private static final String JS_EVENT_BACK_BUTTON = "backbutton";

    /**
     * js调用返回java, string的false/true
     */
    private static final String JS_RESULT_STRING_FALSE = "0";
    /**
     * interceptBackButton compares its argument against this "1", and isInstalledApp answers with
     * it or with "0".
     */
    private static final String JS_RESULT_STRING_TRUE = "1";

    /**
     * Kept apart from mWebView, which the result-callback code loads scripts into; this field and
     * mJsCommonCallback are assigned only by the three-argument constructor, which onBackPressed
     * and postExtInfo rely on.
     */
    JsBridgeWebView mWebview;
    JsCommonCallback mJsCommonCallback;

    /**
     * Starts false, so back presses go to the superclass until the page calls interceptBackButton
     * with "1".
     */
    private boolean shouldInterceptBackButton = false;


    public DefaultJsBridgeController(Activity context) {
        super(context);
    }

    public DefaultJsBridgeController(Activity context, JsBridgeWebView webView) {
        super(context, webView);
    }

    public DefaultJsBridgeController(Activity context, JsBridgeWebView jsBridgeWebView, JsCommonCallback jsCommonCallback) {
        super(context, jsBridgeWebView);
        this.mJsCommonCallback = jsCommonCallback;
        this.mWebview = jsBridgeWebView;
        // Created only here; requestMTopSession calls into it, so that action needs this
        // constructor.
        mLwAccountBridgeApi = new LWAccountBridgeApi();
    }

    @Override
    public void onActivityResume() {
        super.onActivityResume();
    }

    /**
     * While intercepting, the press is turned into a "backbutton" event for the page and reported
     * as handled, so the activity itself does not go back.
     */
    @Override
    public boolean onBackPressed() {
        boolean handled = false;
        if (shouldInterceptBackButton) {
            mWebview.triggerEvent(JS_EVENT_BACK_BUTTON);
            handled = true;
        } else {
            handled = super.onBackPressed();
        }
        return handled;
    }

    @ActionAnnotation(isAsyn = false)
    public ActionResult launchPublicAccountProfile(final String... args) {
        PubAccountVO pubAccountVO = new PubAccountVO();
        // args[0] is read without a length check, so at least one argument is required.
        pubAccountVO.setId(args[0]);
        return emptyActionResult();
    }


    /**
     * Every argument is copied as an image path and the viewer opens at index 0; with null or no
     * arguments nothing is opened.
     */
    @ActionAnnotation(isAsyn = false)
    public ActionResult showBigImage(final String... args) {
        if (null != args && args.length > 0) {
            String[] allImagePaths = new String[args.length];
            for (int i = 0, len = allImagePaths.length; i < len; i++) {
                allImagePaths[i] = args[i];
            }
            PicViewWithWebviewActivity.start(mContext, allImagePaths, 0);
        }
        return emptyActionResult();
    }

    @Override
    @ActionAnnotation(isAsyn = false)
    public ActionResult ctrlClickedOnlyName(final String... args) {
        StatsTracker.clickButton(args[0]);
        return emptyActionResult();
    }

    /**
     * Expects the button name in args[0] and an object id in args[1]; for ["share","42"] it
     * records clickButtonWithArgs("share", ["obj_id=42"]). Any exception, including too few
     * arguments, is swallowed, so the page still gets an empty result.
     */
    @ActionAnnotation(isAsyn = false)
    public ActionResult clickSingleActive(final String... args) {
        if (args == null) return emptyActionResult();
        try {
            final String btnName = args[0];
            StatsTracker.clickButtonWithArgs(btnName, new String[]{"obj_id=" + args[1]});
        } catch (Throwable e) {
        }
        return emptyActionResult();
    }

    /**
     * 将字符串保存的到配置文件中去
     */
    @ActionAnnotation(isAsyn = false)
    public ActionResult setPrefernce(final String... args) {
        if (null == args || args.length < 2) return emptyActionResult();
        final String key = args[0];
        String value = args[1];
        if (!"true".equals(value) && !"false".equals(value)) {
            UserPreferences.putString(key, value);
        } else { //如果是bool类型
            UserPreferences.putBoolean(key, Boolean.parseBoolean(value));
            if ("check_in".equals(key) && "true".equals(value)) {
                alarmCheckIn();
            }
        }
        return emptyActionResult();
    }

    /**
     * 设置签到定时服务
     */
    private void alarmCheckIn() {
        if (UserPreferences.needCheckIn()) {
            final Calendar c = Calendar.getInstance();
            if (c.get(Calendar.HOUR_OF_DAY) >= 11) {
                c.add(Calendar.DAY_OF_MONTH, 1);
            }
            c.set(Calendar.HOUR_OF_DAY, 11);
            c.set(Calendar.MINUTE, 0);
            AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Activity.ALARM_SERVICE);
            Intent intent = new Intent(mContext, CheckInNotificationService.class);
            PendingIntent alarmReceiverIntent = PendingIntent.getService(mContext, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), AlarmManager.INTERVAL_DAY, alarmReceiverIntent);
        }
    }

    /**
     * 从首选项配置中, 根据key值, 获得boolean值回调给函数
     */
    @ActionAnnotation(isAsyn = true)
    public ActionResult getPrefernce(final String callbackId, final String... args) {
        if (null == args || args.length < 1) return emptyActionResult();
        final String key = args[0];
        // Reads the key as a boolean with false as the default; the reply reaches the page as the
        // quoted string 'true' or 'false'.
        final boolean value = UserPreferences.getBoolean(key, false);
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // callbackId is spliced into the script unquoted, so it must be a valid JavaScript
                // expression such as a number.
                mWebView.loadUrl("javascript:js_bridge.resultForCallback(" + callbackId + "," + "'" + value + "' )");
            }
        });
        return emptyActionResult();
    }

    /**
     * 检查是否安装了对应的app
     */
    @ActionAnnotation(isAsyn = false)
    public ActionResult checkInstalledApps(final String... args) {
        ArrayList<String> installedAppList = new ArrayList<String>();
        if (null != args && args.length > 0) {
            List<PackageInfo> list = mContext.getPackageManager().getInstalledPackages(0);
            for (PackageInfo packageInfo : list) {
                for (int i = 0; i < args.length; i++) {
                    if (packageInfo.packageName.equals(args[i])) {
                        installedAppList.add(packageInfo.packageName);
                    }
                }
            }
        }
        return contentActionResult(JSON.toJSONString(installedAppList));
    }

    /**
     * 检查并打开对应的app
     */
    @ActionAnnotation(isAsyn = false)
    public ActionResult launchApp(final String... args) {
        // args[0] is read without a check. For this app's own package the calling thread sleeps
        // two seconds and then answers "true" without launching anything.
        final String packageName = args[0];
        if (packageName != null && packageName.equals("com.alibaba.android.babylon")) {
            try {
                SystemClock.sleep(2000);
                return contentActionResult("true");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            PackageManager packageManager = mContext.getPackageManager();
            try {
                // Any exception while getting or starting the launch intent is caught and falls
                // through to "false".
                Intent intent = packageManager.getLaunchIntentForPackage(packageName);
                mContext.startActivity(intent);
                return contentActionResult("true");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return contentActionResult("false");
    }


    private LWAccountBridgeApi mLwAccountBridgeApi;

    @ActionAnnotation(isAsyn = true)
    public ActionResult requestMTopSession(final String callbackId, String... args) {
        // Shared between the synchronous error path and the success callback, which fills it with
        // status "true" and a sidInfo object holding sid and ecode.
        final JSONObject jsonObject = new JSONObject();
        if (null == args || args.length < 3) {
            return contentActionResult(getErrorResponse().toString());
        }
        String lwUid = args[0];
        String appKey = args[1];
        String ttid = args[2];
        try {
            mLwAccountBridgeApi.getTokenExchangeService().getMTopSidByLWTokenAsync(lwUid, appKey,
                    ttid, new LWAccountBridgeCallback() {
                        @Override
                        public void onSuccess(Map<String, Object> callbackMaps) {
                            String sid = (String) callbackMaps.get("sid");
                            String ecode = (String) callbackMaps.get("ecode");
                            try {
                                jsonObject.put("status", "true");
                                JSONObject sidInfo = new JSONObject();
                                sidInfo.put("sid", sid);
                                sidInfo.put("ecode", ecode);
                                jsonObject.put("sidInfo", sidInfo);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // The JSON is wrapped in single quotes inside the script call, so the
                            // page receives it as a string to parse.
                            mWebView.loadUrl("javascript:js_bridge.resultForCallback(" + callbackId + "," + "'" + jsonObject.toString() + "' )");
                        }

                        @Override
                        public void onNetworkException(String code, String message) {
                            // Network and service failures both report only {"status":"false"},
                            // without the code or message.
                            mWebView.loadUrl("javascript:js_bridge.resultForCallback(" + callbackId + "," + "'" + getErrorResponse().toString() + "' )");
                        }

                        @Override
                        public void onServiceException(String code, String message) {
                            mWebView.loadUrl("javascript:js_bridge.resultForCallback(" + callbackId + "," + "'" + getErrorResponse().toString() + "' )");
                        }
                    });
        } catch (ServiceException e) {
            e.printStackTrace();
            try {
                jsonObject.put("status", "false");
                jsonObject.put("errCode", e.getError());
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            return contentActionResult(jsonObject.toString());
        }
        return emptyActionResult();
    }

    @ActionAnnotation(isAsyn = false)
    public ActionResult getAvatar(String... args) {
        return contentActionResult(UserSession.getInstance().getAvatar());
    }

    /**
     * Builds a new {"status":"false"} object on each call, so callers can send it without sharing
     * state.
     */
    private JSONObject getErrorResponse() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("status", "false");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    @ActionAnnotation(isAsyn = false)
    public ActionResult quit(String... args) {
        // Does nothing when no callback was supplied.
        if (null != mJsCommonCallback) {
            mJsCommonCallback.quit();
        }
        return emptyActionResult();
    }

    @ActionAnnotation(isAsyn = false)
    public ActionResult hideNavigationBar(String... args) {
        // On the UI thread, a first argument of exactly "true" hides the top bar and any other
        // value shows it; without arguments nothing changes. mJsCommonCallback is not null-checked
        // here.
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (null != args && args.length > 0) {
                    if (args[0].equals("true")) {
                        mJsCommonCallback.hideTopBar();
                    } else {
                        mJsCommonCallback.showTopBar();
                    }
                }
            }
        });
        return emptyActionResult();
    }

    @ActionAnnotation(isAsyn = false)
    public ActionResult hideBottomNavigationBar(String... args) {
        // Same rule as hideNavigationBar, applied to the bottom bar.
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (null != args && args.length > 0) {
                    if (args[0].equals("true")) {
                        mJsCommonCallback.hideBottomBar();
                    } else {
                        mJsCommonCallback.showBottomBar();
                    }
                }
            }
        });
        return emptyActionResult();
    }

    /**
     * showProgress, hideProgress and reloadUrl post to the UI thread and do nothing when there is
     * no callback.
     */
    @ActionAnnotation(isAsyn = false)
    public ActionResult showProgress(String... args) {
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (null != mJsCommonCallback) {
                    mJsCommonCallback.showProgress();
                }
            }
        });
        return emptyActionResult();
    }

    @ActionAnnotation(isAsyn = false)
    public ActionResult hideProgress(String... args) {
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (null != mJsCommonCallback) {
                    mJsCommonCallback.hideProgress();
                }
            }
        });
        return emptyActionResult();
    }

    @ActionAnnotation(isAsyn = false)
    public ActionResult reloadUrl(String... args) {
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (null != mJsCommonCallback) {
                    mJsCommonCallback.reloadUrl();
                }
            }
        });
        return emptyActionResult();
    }


    //--------------------------event 注册相关方法---------------
    @ActionAnnotation(isAsyn = true)
    public ActionResult registerBackButtonEvent(final String callbackId, final String... args) {
        // args[0] is the event name registered for callbackId; without arguments or a callback
        // nothing is registered.
        if (null != args && args.length > 0 && null != mJsCommonCallback) {
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mJsCommonCallback.registerBackButtonEvent(callbackId, args[0]);
                }
            });

        }
        return emptyActionResult();
    }

    @ActionAnnotation(isAsyn = true)
    public ActionResult registerMenuButtonEvent(final String callbackId, final String... args) {
        if (null != args && args.length > 0 && null != mJsCommonCallback) {
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mJsCommonCallback.registerMenuButtonEvent(callbackId, args[0]);
                }
            });
        }

        return emptyActionResult();
    }

    @ActionAnnotation(isAsyn = true)
    public ActionResult onMenuButton(final String callbackId, final String... args) {
        // Same as registerMenuButtonEvent with the fixed name "menubutton"; its arguments are
        // ignored.
        if (null != mJsCommonCallback) {
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mJsCommonCallback.registerMenuButtonEvent(callbackId, "menubutton");
                }
            });
        }
        return emptyActionResult();
    }

    @ActionAnnotation(isAsyn = true)
    public ActionResult setRightItemTitle(final String callbackId, final String... args) {
        // The title is set only when there is at least one argument and a callback; every path
        // returns an empty result.
        if (null != args && args.length >= 1) {
            if (null != mJsCommonCallback) {
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mJsCommonCallback.setRightItemTitle(args[0]);
                    }
                });
            }
            return emptyActionResult();
        }
        return emptyActionResult();
    }

    @ActionAnnotation(isAsyn = false)
    public ActionResult getDeviceId(final String... strings) {
        String deviceID = UTDevice.getUtdid(mContext);
        return contentActionResult(deviceID);
    }

    @ActionAnnotation(isAsyn = true)
    public ActionResult requestLocationInfo(final String callbackId, final String... strings) {
        // The reply for callbackId is left to the callback's requestLocation; mJsCommonCallback is
        // not null-checked.
        mJsCommonCallback.requestLocation(callbackId);
        return emptyActionResult();
    }

    @ActionAnnotation(isAsyn = false)
    public ActionResult getUserInfo(final String... strings) {
        //返回用户头像和昵称
        JSONObject object = new JSONObject();
        try {
            // With org.json, putting a null value removes the key, so a missing name or avatar is
            // left out of the JSON instead of being sent as null.
            object.put("nickname", UserSession.getInstance().getName());
            object.put("avatar", UserSession.getInstance().getAvatar());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return contentActionResult(object.toString());
    }

    /**
     * onResume and onPause are callable actions that only return empty results.
     */
    @ActionAnnotation(isAsyn = false)
    public ActionResult onResume() {

        return emptyActionResult();
    }

    @ActionAnnotation(isAsyn = false)
    public ActionResult onPause() {
        return emptyActionResult();
    }

    @ActionAnnotation(isAsyn = false)
    public ActionResult postExtInfo(final String... strings) {
        // Runs on the UI thread because it reads the web view's current URL; event_id, post_id and
        // event_title must all be non-empty query parameters, otherwise a long toast is shown and
        // no request is sent.
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String url = mWebview.getUrl();
                Uri uri = Uri.parse(url);
                final String eventId = uri.getQueryParameter("event_id");
                final String postId = uri.getQueryParameter("post_id");
                final String eventTitle = uri.getQueryParameter("event_title");

                if (!TextUtils.isEmpty(eventId) && !TextUtils.isEmpty(postId) && !TextUtils.isEmpty(eventTitle)) {
                    JSONObject jo = new JSONObject();
                    try {
                        // strings[0] must be JSON whose "data" field becomes the request's
                        // condition. If parsing fails here, nothing has been put yet, so "{}" is
                        // still posted.
                        JSONObject extInfo = new JSONObject(strings[0]);
                        jo.put("eventId", eventId);
                        jo.put("postId", postId);
                        jo.put("condition", extInfo.get("data"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Selrovel.getLotteryService().postLottery(jo.toString(), new SelrovelApiCallback<Map<String, Object>>(mContext, true, null, "正在抽奖...") {
                        @Override
                        public void onSuccess(Map<String, Object> result) {
                            // Starts as the generic failure message; only the three known error
                            // codes replace it, so any other error code or a null result shows
                            // this default.
                            int errText = R.string.jp;
                            if (null == result) {
                                Toast.makeText(mContext, errText, Toast.LENGTH_SHORT).show();
                            } else {
                                if (result.get("errorCode") != null && !TextUtils.isEmpty(result.get("errorCode").toString())) {
                                    String errorCode = result.get("errorCode").toString();
                                    if (errorCode.equals("luckydraw-10000")) {
                                        errText = R.string.jm;
                                    } else if (errorCode.equals("luckydraw-10001")) {
                                        errText = R.string.jn;
                                    } else if (errorCode.equals("luckydraw-10002")) {
                                        errText = R.string.jo;
                                    }
                                    Toast.makeText(mContext, errText, Toast.LENGTH_SHORT).show();
                                } else {
                                    try {
                                        EventVO eventVO = new EventVO();
                                        eventVO.setId(eventId);
                                        eventVO.setTitle(eventTitle);
                                        eventVO.setType("friends");
                                        // A response without error code must carry an "avatars"
                                        // array and a numeric "count"; a missing or wrong-typed
                                        // field throws, is printed, and the activity stays open
                                        // instead of moving to the winner feed.
                                        JSONArray avatars = (JSONArray) result.get("avatars");
                                        ArrayList<String> avatarList = new ArrayList<String>();
                                        for (int i = 0; i < avatars.size(); i++) {
                                            avatarList.add((String) avatars.get(i));
                                        }
                                        int totalCount = Integer.valueOf(result.get("count").toString());
                                        CreateFeedActivity.startWinnerFeed(mContext, eventVO, avatarList, postId, totalCount);
                                        // Closes the page once the winner feed has been started,
                                        // so the lottery cannot be posted again from it.
                                        mContext.finish();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }

                        @Override
                        public void onServiceException(com.selrovel.sdk.android.exception.ServiceException e) {
                            e.printStackTrace();
                        }

                        @Override
                        public void onNetworkException(NetworkException e) {
                            // The superclass handling runs first, then the error type and URL are
                            // logged.
                            super.onNetworkException(e);
                            e.printStackTrace();
                            Logger2.debug("selrovel", "networik" + e.getErrorType());
                            Logger2.debug("selrovel", "networik" + e.getUrl());
                        }
                    });
                } else {
                    Toast.makeText(mContext, R.string.jp, Toast.LENGTH_LONG).show();
                }
            }
        });

        return emptyActionResult();
    }

    @ActionAnnotation(isAsyn = false)
    public ActionResult launch(String... args) {
        if (args == null || args.length < 2) return emptyActionResult();
        final String openType = args[0];
        if ("event".equals(openType)) {
            launchEvent(args[1]);
        } else if ("xiaoqu_join".equals(openType)) {
            if (args.length > 2 && !TextUtils.isEmpty(args[1]) && !TextUtils.isEmpty(args[2])) {
                joinEvent(args[1], args[2]);
            }
        }
        return emptyActionResult();
    }

    @ActionAnnotation(isAsyn = false)
    public ActionResult setLocalStorageItem(String... args) {
        // With fewer than two arguments the result is empty; otherwise it answers "true" even when
        // an empty key means nothing was saved.
        if (args == null || args.length < 2) return emptyActionResult();
        final String key = args[0];
        final String value = args[1];
        if (!TextUtils.isEmpty(key)) {
            LocalStorageUtils.saveItem(mContext, key, value);
        }
        return contentActionResult("true");
    }

    @ActionAnnotation(isAsyn = false)
    public ActionResult getLocalStorageItem(String... args) {
        if (args == null || args.length < 1) return emptyActionResult();
        String value = null;
        final String key = args[0];
        if (!TextUtils.isEmpty(key)) {
            value = LocalStorageUtils.getItem(mContext, key);
        }
        // A missing key, an empty key or an empty stored value all come back as the literal string
        // "null", so the page cannot tell them apart from a stored "null".
        if (TextUtils.isEmpty(value)) value = "null";
        return contentActionResult(value);
    }

    @ActionAnnotation(isAsyn = false)
    public ActionResult getToken(String... args) {
        String token = LocalStorageUtils.getAccessToken(mContext);
        return contentActionResult(token);
    }

    @ActionAnnotation(isAsyn = false)
    public ActionResult getAppVersionConfig(String... args) {
        String jsonConfig = LocalStorageUtils.getConfigJson();
        return contentActionResult(jsonConfig);
    }

    @ActionAnnotation
    public ActionResult getEventRemindCount(String... params) {
        // Counts event reminders for the current user id and returns the count as a decimal
        // string.
        int count = RemindCache.getRemindCount(mContext, UserSession.getInstance().getUid(), RemindTypeEnum.EVENT.getValue());
        return contentActionResult(String.valueOf(count));
    }

    @ActionAnnotation(isAsyn = false)
    public ActionResult getWebAppUpdateStatus(final String... strings) {
        int status = H5Updater.getUpdateState();
        return contentActionResult(status + "");
    }

    @ActionAnnotation(isAsyn = false)
    public ActionResult doWebAppUpdate(final String... strings) {
        // Starts the update check and answers "true" immediately, without waiting for the result.
        H5Updater.checkUpdate(mContext, null);
        return contentActionResult("true");
    }

    @ActionAnnotation(isAsyn = false)
    public ActionResult gcanvasbridge(final String... strings) {
        // All arguments go to the plugin together with the base web view; null arguments give an
        // empty result.
        return strings == null ? emptyActionResult() : contentActionResult(GCanvasPlugin.execute(mWebView, strings));
    }


    private void launchEvent(String eventId) {
        StatsTracker.clickButtonWithArgs("event_square_recommd_event", new String[]{"event_id=" + eventId});
        EventPostListActivity.start(mContext, eventId);
    }

    private void joinEvent(String mId, String eventCode) {
        // Both values are inserted into the URI as-is, without URL encoding.
        String url = String.format("selrovel://go/event_detail?eventId=%s&code=%s", mId, eventCode);
        Uri uri = Uri.parse(url);
        Intent it = new Intent(Intent.ACTION_VIEW, uri);
        mContext.startActivity(it);
    }

    /**
     * Posts the same resultForCallback script as the other asynchronous actions on the UI thread,
     * wrapping param in single quotes.
     */
    private void invokeCallback(final String callbackId, final String param) {
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mWebView.loadUrl("javascript:js_bridge.resultForCallback(" + callbackId + "," + "'" + param + "' )");
            }
        });
    }

    @ActionAnnotation(isAsyn = true)
    public ActionResult getUserAliPayInfo(final String callbackId, String... params) {
        // The token is the current milliseconds plus "#getUserAliPayInfo", for example
        // "<millis>#getUserAliPayInfo". It is registered before the service call so that the reply
        // built by AlipayGiftHelper can be matched to it; the same pattern with a different suffix
        // is used by the other Alipay and gift actions.
        final String token = System.currentTimeMillis() + "#getUserAliPayInfo";
        AsyncBridgeManager.getInstance().registToken(token);
        Selrovel.getInternalService().getAlipayUserInfo(AlipayGiftHelper.buildUserInfoCallback(token));
        return emptyActionResult();
    }

    @ActionAnnotation(isAsyn = true)
    public ActionResult bindDefaultAlipay(final String callbackId, String... params) {
        final String token = System.currentTimeMillis() + "#bindDefaultAliPay";
        AsyncBridgeManager.getInstance().registToken(token);
        // Reuses the user-info callback builder, so the bind reply arrives in the same form as
        // getUserAliPayInfo.
        Selrovel.getInternalService().bindDefaultAlipay(AlipayGiftHelper.buildUserInfoCallback(token));
        return emptyActionResult();
    }

    @ActionAnnotation(isAsyn = true)
    public ActionResult startPay(final String callbackId, String... params) {
        final String token = System.currentTimeMillis() + "#startPay";
        AsyncBridgeManager.getInstance().registToken(token);
        // Trade number and trade type are read from params[0] and params[1] without a length
        // check.
        String tradeNo = params[0];
        String tradeType = params[1];
        Selrovel.getInternalService().getPayParams(tradeNo, tradeType, AlipayGiftHelper.buildPayCallback(mContext, token));
        return emptyActionResult();
    }

    @ActionAnnotation(isAsyn = true)
    public ActionResult bindAlipay(final String callbackId, String... params) {
        final String token = System.currentTimeMillis() + "#bindAlipay";
        AsyncBridgeManager.getInstance().registToken(token);
        // bindAlipay and unbindAlipay both start the same auth flow and differ only in their token
        // suffix.
        AlipayGiftHelper.auth(token, mContext);

        return emptyActionResult();
    }


    @ActionAnnotation(isAsyn = true)
    public ActionResult shareGifeMessageToGroup(final String callbackId, String... params) {

        // Needs five parameters: link, image, title, description and session id. The message is
        // sent first and a success result with null data is returned without waiting.
        Log.d("ShareMessage", "share message" + callbackId);
        String giftLink = params[0];
        String giftImage = params[1];
        String giftTitle = params[2];
        String giftDesc = params[3];
        String sessionId = params[4];
        AlipayGiftHelper.sendGiftMessageToGroup(mContext, giftLink, giftImage, giftTitle, giftDesc, sessionId);
        return AlipayGiftHelper.buildSuccessResult(null, "");
    }

    @ActionAnnotation
    public ActionResult shareGifeMessage(String... params) {

        String giftLink = params[0];
        String giftImage = params[1];
        String giftTitle = params[2];
        String giftDesc = params[3];
        // The helper takes the title before the link, so the order here differs from the order of
        // the parameters.
        AlipayGiftHelper.shareGiftAsMessage(mContext, giftTitle, giftLink, giftImage, giftDesc);

        return emptyActionResult();
    }

    @ActionAnnotation
    public ActionResult getNetworkStatus(java.lang.String... params) {
        // Answers "1" when a network is available and "0" otherwise.
        return contentActionResult("" + (NetworkUtils3.isNetworkAvailable(mContext) ? 1 : 0));
    }

    /**
     * 设置是否拦截back按键, H5的调用
     */
    @ActionAnnotation
    public ActionResult interceptBackButton(String... params) {
        // "1" turns interception on and any other value turns it off; only turning it on registers
        // the back-button event, with an empty callback id, and turning it off just clears the
        // flag.
        shouldInterceptBackButton = JS_RESULT_STRING_TRUE.equals(params[0]);
        if (null != mJsCommonCallback && shouldInterceptBackButton) {
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mJsCommonCallback.registerBackButtonEvent("", JS_EVENT_BACK_BUTTON);
                }
            });
        }
        return emptyActionResult();
    }

    /**
     * H5告诉android自己是否正在横向滑动
     */
    @ActionAnnotation
    public ActionResult onH5ScrollHorizontally(String... params) {
        // Only the exact string "true" counts as horizontal scrolling.
        boolean isScrollHorizontal = "true".equals(params[0]);
        mJsCommonCallback.onH5ScrollHorizontally(isScrollHorizontal);
        return emptyActionResult();
    }

    /**
     * 设置标题
     */
    @ActionAnnotation
    public ActionResult setTitle(String... params) {
        String title = params[0];
        // setTitle and hideRightItem call mJsCommonCallback without a null check, so they need a
        // callback.
        mJsCommonCallback.setTitle(title);
        return emptyActionResult();
    }

    /**
     * 隐藏右上方的文本按钮
     */
    @ActionAnnotation
    public ActionResult hideRightItem(String... params) {
        mJsCommonCallback.hideRightMenuButton();
        return emptyActionResult();
    }

    /**
     * 跳转到URL地址
     */
    @ActionAnnotation
    public ActionResult openUrl(String... params) {
        String url = params[0];
        // An empty or null URL is ignored; otherwise a new web view activity is opened for it.
        if (TextUtils.isEmpty(url)) {
            return emptyActionResult();
        }
        CommonWebViewActivity.start(mContext, url);
        return emptyActionResult();
    }

    /**
     * 是否安装了对应的app
     */
    @ActionAnnotation
    public ActionResult isInstalledApp(String... params) {
        // Reads the package name from params[1], not params[0], and compares case-insensitively,
        // so ["x","com.Foo"] matches an installed com.foo and answers "1".
        String packageName = params[1];
        List<PackageInfo> packages = mContext.getPackageManager().getInstalledPackages(0);
        for (int i = 0; i < packages.size(); i++) {
            if (packages.get(i).packageName.equalsIgnoreCase(packageName)) {
                return contentActionResult(JS_RESULT_STRING_TRUE);
            }
        }

        return contentActionResult(JS_RESULT_STRING_FALSE);
    }

    @ActionAnnotation(isAsyn = true)
    public ActionResult unbindAlipay(final String callbackId, String... params) {
        String token = System.currentTimeMillis() + "#unbindAlipay";
        AsyncBridgeManager.getInstance().registToken(token);
        AlipayGiftHelper.auth(token, mContext);
        return emptyActionResult();
    }

    @ActionAnnotation(isAsyn = true)
    public ActionResult sendLWGift(final String callbackId, final String... params) {
        final String userId = params[0];

        // When the checks fail, code "2" is returned at once and no token is registered.
        if (!checkArgs(mContext, userId)) {
            return AlipayGiftHelper.buildResult("2", "");
        }

        final String token = System.currentTimeMillis() + "#sendLWGift";
        AsyncBridgeManager.getInstance().registToken(token);
        // The gift request runs on the background pool, and its outcome is tied to the registered
        // token.
        ThreadPools.getAsyncPool().execute(new Runnable() {
            @Override
            public void run() {
                AlipayGiftHelper.sendSelrovelGift(mContext, userId, token);
            }
        });

        return emptyActionResult();
    }

    @ActionAnnotation(isAsyn = true)
    public ActionResult getLWGift(final String callbackId, final String... args) {
        // Fewer than six arguments gives code "2"; otherwise the whole argument array is passed
        // unchanged to the helper on the background pool.
        if (args.length < 6) { //6个
            return AlipayGiftHelper.buildResult("2", "");
        }
        final String token = System.currentTimeMillis() + "#getLWGift";
        AsyncBridgeManager.getInstance().registToken(token);
        ThreadPools.getAsyncPool().execute(new Runnable() {
            @Override
            public void run() {
                AlipayGiftHelper.askSelrovelGift(mContext, token, args);
            }
        });
        return emptyActionResult();
    }

    @ActionAnnotation
    public ActionResult joinGroup(final String... args) {
        // When the cached flag is off, the action answers code "2" with a message and does
        // nothing.
        final boolean isVaild = SelrovelCacheHelper.getInstance().isShowSelrovelGiftEnabled("isShowSelrovelGift");
        if (!isVaild) return AlipayGiftHelper.buildResult("2", "cannot invke jonin group");

        // With at least two arguments both must be non-empty or code "2" is returned; with fewer
        // than two it reports success without joining any group.
        if (null != args && args.length > 1) {
            String sessionId = args[0];
            String ext = args[1];
            if (TextUtils.isEmpty(sessionId) || TextUtils.isEmpty(ext)) {
                return AlipayGiftHelper.buildResult("2", "");
            }

            ChatListLauncher.joinGroupConversation(mContext, sessionId, ext);
        }

        return AlipayGiftHelper.buildSuccessResult(new com.alibaba.fastjson.JSONObject(), "");
    }

    /**
     * 判读是否可以调用礼物接口
     */
    private boolean checkArgs(Context context, String userId) {
        if (!NetworkUtils3.isNetworkAvailable(context)) {
            ToastUtils.showToast(context, R.string.a6_);
            return false;
        }

        if (TextUtils.isEmpty(userId)) {
            ToastUtils.showLongToast(context, R.string.a6g);
            return false;
        }
        if (userId.equals(UserSession.getInstance().getUid())) {
            ToastUtils.showLongToast(context, R.string.a6s);
            return false;
        }

        return true;
    }
}
