/*
 * A base controller for pages that exposes click tracking, a device-identity lookup and an ajax
 * proxy as script actions. ajax is the async path: it creates a unique token and makes it
 * AsyncBridgeManager's current token, so JsBridge can attach the page callback. It then sends the
 * request through the SDK, and each outcome posts a JSON string back under that token. Failures
 * reach the page as {"type":"local","code":...} objects built by getErrorMsg.
 */
package com.alibaba.android.babylon.biz.web.bridge;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import com.alibaba.android.babylon.biz.web.bridge.action.ActionResult;
import com.alibaba.fastjson.JSONObject;
import com.selrovel.sdk.android.Selrovel;
import com.selrovel.sdk.android.exception.NetworkException;
import com.selrovel.sdk.android.exception.ServiceException;

import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import unnamed.AppIdentity;
import unnamed.SelrovelApiCallback;
import unnamed.Logger2;
import unnamed.PhoneInfoCollector;
import unnamed.StatsTracker;

public class Controller extends BaseController {

    protected static final String TAG = Controller.class.getSimpleName();
    protected Activity mContext;
    protected WebView mWebView;
    private PhoneInfoCollector deviceInfoUtils;
    /**
     * This counter is static, so tokens stay distinct across controller instances even when two
     * requests fall in the same millisecond.
     */
    private static final AtomicLong sAjaxSeq = new AtomicLong();
    
    /**
     * With no WebView, ajax success results are never posted, though the two exception callbacks
     * still post their errors.
     */
    public Controller(Activity context) {
        mContext = context;
        deviceInfoUtils = new PhoneInfoCollector(context);
    }

    public Controller(Activity context, WebView webview) {
        mContext = context;
        mWebView = webview;
        deviceInfoUtils = new PhoneInfoCollector(context);
        // Only this constructor enables JavaScript, because only it receives a WebView.
        setJavaScriptEnabled();
    }
    
    @SuppressLint("SetJavaScriptEnabled")
    private void setJavaScriptEnabled() {
        if (mWebView != null) {
            mWebView.getSettings().setJavaScriptEnabled(true);
        }
    }

    protected ActionResult contentActionResult(String value) {
        return new ActionResult(value);
    }

    protected ActionResult emptyActionResult() {
        // BaseController maps a null return to an empty result, so actions that return this answer
        // the page with an empty string.
        return null;
    }

    @ActionAnnotation(isAsyn=false)
    public ActionResult ctrlClickedOnlyName(String... args) {
        // A call with no arguments throws here, and BaseController turns that into an error result
        // for the page.
        StatsTracker.clickButton(args[0]);
        return emptyActionResult();
    }

    @ActionAnnotation(isAsyn=false)
    public ActionResult ctrlClicked(String... args) {
        try {
            // The first argument is the event name and the rest are extra tracking values; for
            // example, ["share","a=1","b=2"] sends the name "share" with two values. A call with
            // no arguments throws and is swallowed, so nothing is tracked.
            String name = args[0];
            String[] utArgs = new String[args.length - 1];
            System.arraycopy(args, 1, utArgs, 0, args.length - 1);
            StatsTracker.clickButtonWithArgs(name, utArgs);
        } catch (Throwable tr) {
            // no-op;
        }
        return emptyActionResult();
    }

    @ActionAnnotation(isAsyn=true)
    public ActionResult ajax(final String callbackId, String... args) {
        // The token is wall-clock millis, then the sequence number, then "#ajax", for example
        // "<millis>_7#ajax".
        final String token = System.currentTimeMillis() + "_" + sAjaxSeq.incrementAndGet() + "#ajax";
        // This must happen before the action returns, because JsBridge reads the current token
        // right after the return to register the page callback.
        AsyncBridgeManager.getInstance().registToken(token);
        try {
            // args[0] is the request URL and args[1] is a JSON object string of parameters; device
            // fields are added to it before sending.
            String url = args[0];
            JSONObject parameters = JSONObject.parseObject(args[1]);
            putSMIntoParams(parameters);
            Selrovel.getInternalService().h5RequestServer(url, parameters, new SelrovelApiCallback<JSONObject>() {

                @Override
                public void onSuccess(JSONObject result) {
                    try {
                        // A null result is reported with the code result_is_null; with no WebView,
                        // nothing is posted.
                        if (result != null && mWebView != null) {
                            AsyncBridgeManager.getInstance().post(token, contentActionResult(result.toJSONString()));
                        } else if (mWebView != null) {
                            String error = getErrorMsg("local", "result_is_null");
                            AsyncBridgeManager.getInstance().post(token, contentActionResult(error));
                        }
                    } catch (Exception e) {
                        // Only the posting is guarded here; the log message falls back to fixed
                        // text when the exception has none.
                        String s = (e.getMessage() == null ? "handler success error" : e.getMessage());
                        Logger2.error(TAG, s);
                    }
                }

                @Override
                public void onNetworkException(NetworkException exception) {
                    try {
                        String error = getErrorMsg("local", String.valueOf(exception.getErrorType()));
                        AsyncBridgeManager.getInstance().post(token, contentActionResult(error));
                    } catch (Exception e) {
                        String s = (e.getMessage() == null ? "handler success error" : e.getMessage());
                        Logger2.error(TAG, s);
                    }
                }

                @Override
                public void onServiceException(ServiceException exception) {
                    try {
                        String error = getErrorMsg("local", exception.getError());
                        AsyncBridgeManager.getInstance().post(token, contentActionResult(error));
                    } catch (Exception e) {
                        String s = (e.getMessage() == null ? "handler success error" : e.getMessage());
                        Logger2.error(TAG, s);
                    }
                }

            });

        } catch (Throwable tr) {
            // This catch covers missing arguments, parse failures and any throw from the request
            // call itself.
            final String s = (tr.getMessage() == null ? "request ajax error" : tr.getMessage());
            Logger2.error(TAG, s);
            // Posted, because JsBridge registers the page's callback only after this returns.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    AsyncBridgeManager.getInstance().post(token, contentActionResult(getErrorMsg("local", s)));
                }
            });
        }
        // The real answer arrives later through AsyncBridgeManager; BaseController discards this
        // return value for async actions.
        return emptyActionResult();
    }

    private String getErrorMsg(String type, String errorCode) {
        // For example, ("local", "result_is_null") gives {"type":"local","code":"result_is_null"}.
        JSONObject json = new JSONObject();
        json.put("type", type);
        json.put("code", errorCode);
        return json.toJSONString();
    }

    private void putSMIntoParams(Map<String, Object> parameters) {
        // One timestamp feeds both getSecData and "t", so both fields are built from the same time
        // value.
        String time = String.valueOf(System.currentTimeMillis());
        // Any keys with these names already in the page's parameters are overwritten.
        parameters.put("wua", deviceInfoUtils.getSecData(time));
        parameters.put("imsi", deviceInfoUtils.getImsi());
        parameters.put("imei", deviceInfoUtils.getImei());
        parameters.put("appkey", AppIdentity.getAppKey(mContext));
        parameters.put("t", time);
    }

    @ActionAnnotation(isAsyn=false)
    public ActionResult getScode(String... args) {
        // These are the same five fields as putSMIntoParams, returned synchronously as a JSON
        // string instead of being sent with a request.
        JSONObject json = new JSONObject();
        String time = String.valueOf(System.currentTimeMillis());
        json.put("wua", deviceInfoUtils.getSecData(time));
        json.put("imsi", deviceInfoUtils.getImsi());
        json.put("imei", deviceInfoUtils.getImei());
        json.put("appkey", AppIdentity.getAppKey(mContext));
        json.put("t", time);
        return contentActionResult(json.toString());
    }

}
