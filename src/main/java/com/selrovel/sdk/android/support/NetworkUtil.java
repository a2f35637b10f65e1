/*
 * Holds the current network type as a static code set through setType; isCnwap compares it with
 * CNWAP.
 */
package com.selrovel.sdk.android.support;

/**
 * 网络环境
 */
public class NetworkUtil {

    public static int CNWAP = 1;
    public static int CNNET = 2;
    public static int WIFI = 3;
    public static int OTHER = 4;

    /**
     * Stays 0, matching no constant, until setType runs.
     */
    private static int curNetworkType;

    public static boolean isCnwap() {
        return curNetworkType == CNWAP;
    }

    public static void setType(int type) {
        NetworkUtil.curNetworkType = type;
    }
}
