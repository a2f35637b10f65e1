// Stand-in for the device security SDK's class com.taobao.dp.DeviceSecuritySDK (the maker's SDK, not
// fetched; it fingerprints the device in native code and registers the fingerprint with the
// maker's servers). No fingerprint can be made here, so the SDK keeps the request service it is
// given but asks it for nothing.
package com.taobao.dp;

import android.content.Context;

import com.taobao.dp.http.IUrlRequestService;

public class DeviceSecuritySDK {

    private static DeviceSecuritySDK instance;

    private IUrlRequestService requestService;

    private DeviceSecuritySDK() {
    }

    public static synchronized DeviceSecuritySDK getInstance(Context context) {
        if (instance == null) {
            instance = new DeviceSecuritySDK();
        }
        return instance;
    }

    public void init(IUrlRequestService service) {
        this.requestService = service;
    }
}
