// Stand-in for the QQ share SDK class com.tencent.tauth.Tencent (the chat vendor's SDK, not served):
// records each share to QQ or Qzone (which, and a copy of its parameters) in order (shares());
// nothing leaves the device.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Tencent {

    /** Parameters of recorded shares; the key "target" says "qq" or "qzone". */
    private static final List<Bundle> SHARES = Collections.synchronizedList(new ArrayList<Bundle>());

    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return appId == null ? null : new Tencent(appId);
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        record("qq", params);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        record("qzone", params);
    }

    private void record(String target, Bundle params) {
        Bundle share = new Bundle(params);
        share.putString("target", target);
        share.putString("appId", appId);
        SHARES.add(share);
    }

    /** The shares made, oldest first. */
    public static List<Bundle> shares() {
        return new ArrayList<Bundle>(SHARES);
    }
}
