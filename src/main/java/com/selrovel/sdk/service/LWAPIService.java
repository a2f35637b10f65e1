package com.selrovel.sdk.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.content.ActivityNotFoundException;
import android.net.Uri;
import android.os.IBinder;
import android.text.TextUtils;

import com.selrovel.sdk.channel.IILWAPIChannelImpl;

/**
 * The client's side of the share channel: the binder other apps talk to and the sessions they open.
 */
public class LWAPIService {

    /** The share SDK version the client speaks, answered to apps that register. */
    public static int sSelrovelSDKVersion;

    /*
     * The app tokens (app keys) of the apps known to share into this one, this app's own token
     * and secret first. A shared message names its app by one of these in its appkey.
     */
    public static final String sSelrovelToken = "selrovel.app.token";
    public static final String sSelrovelSercetID = "selrovel.app.secret";
    public static final String sXiamiAppToken = "selrovel.app.token.xiami";
    public static final String sQupai = "selrovel.app.token.qupai";
    public static final String sSinaWaiboAppToken = "selrovel.app.token.weibo";
    public static final String sTaobaoAndroidAppToken = "selrovel.app.token.taobao.android";
    public static final String sTaobaoIOSAppToken = "selrovel.app.token.taobao.ios";
    public static final String sTaobaoTravel = "selrovel.app.token.taobao.travel";
    public static final String sTaobaoCaipiao = "selrovel.app.token.taobao.caipiao";
    public static final String sTaobaoBook = "selrovel.app.token.taobao.book";
    public static final String sTaobaoErshou = "selrovel.app.token.taobao.ershou";
    public static final String sTaoDianDian = "selrovel.app.token.taodiandian";
    public static final String sTmall = "selrovel.app.token.tmall";
    public static final String sJuhuasuan = "selrovel.app.token.juhuasuan";
    public static final String sAlipay = "selrovel.app.token.alipay";
    public static final String sAliXinyong = "selrovel.app.token.alixinyong";
    public static final String sAliZhushou = "selrovel.app.token.alizhushou";
    public static final String sYoumeng = "selrovel.app.token.youmeng";

    private static LWAPIService instance;

    private final IILWAPIChannelImpl channel;

    private LWAPIService(Context context) {
        channel = new IILWAPIChannelImpl(context);
    }

    public static synchronized void initSDK(Context context, int sdkVersion) {
        sSelrovelSDKVersion = sdkVersion;
        if (instance == null) {
            instance = new LWAPIService(context.getApplicationContext());
        }
    }

    public static synchronized LWAPIService getInstance() {
        return instance;
    }

    public void setLWAPIServiceCallback(IILWAPIServiceCallback callback) {
        channel.setIILWAPIServiceCallback(callback);
    }

    public IBinder getBBinder() {
        return channel;
    }

    public LWAPISession getLWAPISession(Context context, String appToken) {
        return channel.getLWAPISession(appToken);
    }

    /**
     * Puts the message that an outside app handed over for this share into the activity's intent
     * extras. The intent names the app by "lwapiToken" and the share by "lwapiRandomKey". An
     * intent without a token is no outside share and is left as it is (0). -1 when the token has
     * no session, the key does not match it, or the session holds no message.
     */
    public int restructMessage(Activity activity) {
        Intent intent = activity == null ? null : activity.getIntent();
        Bundle extras = intent == null ? null : intent.getExtras();
        String token = extras == null ? null : extras.getString("lwapiToken");
        if (token == null || token.length() == 0) {
            return 0;
        }
        LWAPISession session = LWAPIShareAPPCache.getInstance().getSession(token);
        if (session == null || session.getLWMessage() == null) {
            return -1;
        }
        if (extras.containsKey("lwapiRandomKey") && extras.getInt("lwapiRandomKey") != session.getRandomKey()) {
            return -1;
        }
        intent.putExtras(session.getLWMessage().toBundle());
        return 0;
    }

    /**
     * Hands a tapped link back to the app that shared it: the app registered under appToken is
     * woken through the URI it gave when it registered, with the action and link attached.
     * Returns 0 when that app was started, and -1 when it is not registered here or cannot be
     * started; the caller then opens the link itself.
     */
    public int returntoApp(Context context, String appToken, String action, String link) {
        LWAPISession session = TextUtils.isEmpty(appToken) ? null : channel.getLWAPISession(appToken);
        if (session == null || TextUtils.isEmpty(session.getAwakeupURI())) {
            return -1;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(session.getAwakeupURI()));
        intent.putExtra("action", action);
        intent.putExtra("link", link);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return 0;
        } catch (ActivityNotFoundException e) {
            return -1;
        }
    }
}
