// Stand-in for the payment SDK class com.alipay.sdk.auth.AlipaySDK (the maker's payment SDK, not
// fetched). No payment account can be signed in to here: auth grants nothing, so no authorisation
// code ever comes back to the redirect address.
package com.alipay.sdk.auth;

import android.app.Activity;

public class AlipaySDK {

    public static void auth(Activity activity, APAuthInfo info) {
    }
}
