// Stand-in for the statistics library's device-info access (com.taobao.statistic): a reader of the
// phone's ids, or null when the app may not read the phone state.
package com.taobao.statistic.a.a;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

public class a_2 {

    public static b g(Context context) {
        if (context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm == null ? null : new b(tm);
    }
}
