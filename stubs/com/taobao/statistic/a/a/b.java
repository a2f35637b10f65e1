// Stand-in for the statistics library's device-info reader (com.taobao.statistic): the phone's
// IMEI and IMSI from the telephony service.
package com.taobao.statistic.a.a;

import android.telephony.TelephonyManager;

public class b {

    private final TelephonyManager tm;

    b(TelephonyManager tm) {
        this.tm = tm;
    }

    public String getImei() {
        return tm.getDeviceId();
    }

    public String getImsi() {
        return tm.getSubscriberId();
    }
}
