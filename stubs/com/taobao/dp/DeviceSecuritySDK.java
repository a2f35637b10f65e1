// Stand-in for the device security SDK's class com.taobao.dp.DeviceSecuritySDK (the maker's SDK, not
// fetched; it fingerprints the device in native code and registers the fingerprint with the
// maker's servers). No fingerprint can be made here, so the SDK keeps the request service it is
// given but asks it for nothing; its security token is a random one made for this installation on
// first use and kept in the app's preferences.
package com.taobao.dp;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.taobao.dp.http.IUrlRequestService;

import java.security.SecureRandom;

public class DeviceSecuritySDK {

    private static DeviceSecuritySDK instance;

    private static final String PREFS = "device_security_store";
    private static final String KEY = "security_token";

    private Context context;
    private IUrlRequestService requestService;

    private DeviceSecuritySDK() {
    }

    /** The one SDK object, bound to the application of the context last given. */
    public static synchronized DeviceSecuritySDK getInstance(Context context) {
        if (instance == null) {
            instance = new DeviceSecuritySDK();
        }
        if (context != null) {
            instance.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
        return instance;
    }

    /** This installation's security token (32 characters), made on first use and kept. */
    public synchronized String getSecurityToken() {
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String token = sp.getString(KEY, null);
        if (token == null) {
            byte[] raw = new byte[24];
            new SecureRandom().nextBytes(raw);
            token = Base64.encodeToString(raw, Base64.NO_WRAP | Base64.URL_SAFE);
            sp.edit().putString(KEY, token).commit();
        }
        return token;
    }

    public void init(IUrlRequestService service) {
        this.requestService = service;
    }
}
