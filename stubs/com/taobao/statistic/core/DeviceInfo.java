// Stand-in for the statistics library's device info (com.taobao.statistic.core): the device record
// made from the installation id (the utdid stand-in) and the phone's ids.
package com.taobao.statistic.core;

import android.content.Context;

import com.ta.utdid2.device.UTDevice;
import com.taobao.statistic.a.a.a_2;
import com.taobao.statistic.a.a.b;

public class DeviceInfo {

    public static Device getDevice(Context context) {
        b ids = a_2.g(context);
        String imei = ids == null ? null : ids.getImei();
        String imsi = ids == null ? null : ids.getImsi();
        return new Device(UTDevice.getUtdid(context), imei == null ? "" : imei, imsi == null ? "" : imsi);
    }
}
