// Stand-in for the chat app's share SDK class com.tencent.mm.sdk.openapi.WXAPIFactory (the chat
// vendor's SDK, not served). Its IWXAPI says the chat app can take shares only when the chat app's
// package is installed, and records each request sent (requests()), in order; nothing leaves the
// device.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.pm.PackageManager;

import com.tencent.mm.sdk.modelbase.BaseReq;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class WXAPIFactory {

    /** The chat app's package. */
    static final String CHAT_APP_PACKAGE = "com.tencent.mm";

    private static final List<BaseReq> SENT = Collections.synchronizedList(new ArrayList<BaseReq>());

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(final Context context, final String appId, boolean checkSignature) {
        return new IWXAPI() {
            private String registeredAppId;

            @Override
            public boolean registerApp(String id) {
                registeredAppId = id;
                return id != null;
            }

            @Override
            public boolean isWXAppSupportAPI() {
                try {
                    context.getPackageManager().getPackageInfo(CHAT_APP_PACKAGE, 0);
                    return true;
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
            }

            @Override
            public boolean sendReq(BaseReq request) {
                if (registeredAppId == null || request == null) {
                    return false;
                }
                SENT.add(request);
                return true;
            }
        };
    }

    /** The requests sent through any IWXAPI, oldest first. */
    public static List<BaseReq> requests() {
        return new ArrayList<BaseReq>(SENT);
    }
}
