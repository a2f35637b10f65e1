package com.cyrarex.kakalib.api;

import android.content.Context;

/**
 * The scan server's account: the host's app key and secret, kept for the library's requests.
 */
public class KaKaLibApiProcesser {

    private static Context appContext;
    private static String appKey;
    private static String appSecret;

    public static void initHttpConfig(Context context, String key, String secret) {
        appContext = context.getApplicationContext();
        appKey = key;
        appSecret = secret;
    }
}
