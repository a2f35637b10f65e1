// Stand-in for a class of the user-tracking SDK, com.taobao.statistic.a.a.b (the maker's SDK, not
// fetched; the name is the SDK's own short name): the phone identifiers of this device.
package com.taobao.statistic.a.a;

import android.content.Context;

import com.taobao.statistic.core.DeviceInfo;

public class b {

    private final Context context;

    b(Context context) {
        this.context = context;
    }

    /** The phone's device id, empty when the app may not read it. */
    public String getImei() {
        return DeviceInfo.imei(context);
    }

    /** The subscriber id, empty when the app may not read it. */
    public String getImsi() {
        return DeviceInfo.imsi(context);
    }
}
