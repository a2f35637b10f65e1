// Stand-in for the security library's class com.taobao.securityjni.SecretUtil (the maker's
// security library, not fetched; it signs requests with keys kept in its native code). Those keys
// are not here, so no signature can be made: getSelrovelSign answers null, which the callers send
// as an empty signature.
package com.taobao.securityjni;

import android.content.ContextWrapper;

import com.taobao.securityjni.tools.DataContext;

public class SecretUtil {

    public SecretUtil(ContextWrapper context) {
    }

    /** The signature of the data with the token secret; null, as the signing keys are not here. */
    public String getSelrovelSign(String data, String tokenSecret, DataContext context) {
        return null;
    }
}
