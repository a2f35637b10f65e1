/*
 * Static helpers that return device identifiers: one delegates to a same-named class in another
 * package, and the other two query the object returned by a_2.g and fall back to a fixed constant
 * string when it is null.
 */
package com.ut.device;

import android.content.Context;

import com.taobao.statistic.a.a.a_2;
import com.taobao.statistic.a.a.b;

public class UTDevice {

    /**
     * 获取utdid
     *
     * @param context
     * @return utdid
     */
    public static String getUtdid(Context context) {
        return com.ta.utdid2.device.UTDevice.getUtdid(context);
    }

    /**
     * 获取imei
     *
     * @param context
     * @return imei
     */
    public static String getUtImei(Context context) {
        b deviceInfoTool = a_2.g(context);
        // A null result gives back the constant string instead of throwing.
        if (deviceInfoTool == null) {
            return "000000000000000";
        } else {
            return deviceInfoTool.getImei();
        }
    }

    /**
     * 获取imsi
     *
     * @param context
     * @return imsi
     */
    public static String getUtImsi(Context context) {
        b deviceInfoTool = a_2.g(context);
        if (deviceInfoTool == null) {
            return "000000000000000";
        } else {
            return deviceInfoTool.getImsi();
        }
    }
}
