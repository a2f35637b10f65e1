package com.selrovel.sdk.service;

import android.content.Context;
import android.os.IBinder;

import com.selrovel.sdk.channel.IILWAPIChannelImpl;

/**
 * The client's side of the share channel: the binder other apps talk to and the sessions they open.
 */
public class LWAPIService {

    /** The share SDK version the client speaks, answered to apps that register. */
    public static int sSelrovelSDKVersion;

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
}
