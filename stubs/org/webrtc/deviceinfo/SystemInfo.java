// Stand-in for the call engine's class org.webrtc.deviceinfo.SystemInfo (the maker's call library,
// not fetched): the kind of network a NetworkInfo describes, as the call engine's code: 0x01 none
// or unknown, 0x02 Wi-Fi, 0x03 2G, 0x04 3G, 0x05 4G, 0x06 other connected networks.
package org.webrtc.deviceinfo;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class SystemInfo {

    public static final int NETWORK_NONE = 0x01;
    public static final int NETWORK_WIFI = 0x02;
    public static final int NETWORK_2G = 0x03;
    public static final int NETWORK_3G = 0x04;
    public static final int NETWORK_4G = 0x05;
    public static final int NETWORK_OTHER = 0x06;

    @SuppressWarnings("deprecation")
    public static int parseNetWorkType(NetworkInfo info) {
        if (info == null || !info.isConnected()) {
            return NETWORK_NONE;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return NETWORK_WIFI;
        }
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return NETWORK_OTHER;
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return NETWORK_2G;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return NETWORK_4G;
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                return NETWORK_OTHER;
            default:
                return NETWORK_3G;
        }
    }
}
