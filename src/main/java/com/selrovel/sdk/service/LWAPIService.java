package com.selrovel.sdk.service;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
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

    /**
     * The client id the music app shares under: links and attachments carrying it are shown as
     * music.
     */
    public static String sXiamiAppToken = "xiami";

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
