// Stand-in for the phone maker's push SDK class com.xiaomi.mipush.sdk.MiPushClient (the phone
// maker's SDK, not served; its push service runs on the maker's phones and servers). Nothing is
// sent anywhere: the alias set for this device and whether push is turned off are kept here.
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class MiPushClient {

    private static volatile String alias;
    private static volatile boolean unregistered;

    public static void setAlias(Context context, String alias, String category) {
        MiPushClient.alias = alias;
        unregistered = false;
    }

    public static void unregisterPush(Context context) {
        alias = null;
        unregistered = true;
    }

    /** The alias last set, null after unregisterPush. */
    public static String getAlias() {
        return alias;
    }

    public static boolean isUnregistered() {
        return unregistered;
    }
}
