package com.selrovel.sdk.openapi;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Tells whether a calling app may use the share channel: it must be signed with the same
 * certificate as the client.
 */
public class LwSecurity {

    private static final LwSecurity INSTANCE = new LwSecurity();

    public static LwSecurity getInstance() {
        return INSTANCE;
    }

    public boolean checkCertificateByUID(int uid) {
        Context context = LWAPI.getApplication();
        if (context == null) {
            return false;
        }
        PackageManager pm = context.getPackageManager();
        return pm.checkSignatures(android.os.Process.myUid(), uid) == PackageManager.SIGNATURE_MATCH;
    }
}
