// Stand-in for the device-id library (com.ta.utdid2): the id of this installation, 24 characters
// made at random on first use and kept in the app's preferences.
package com.ta.utdid2.device;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.security.SecureRandom;

public class UTDevice {

    private static final String PREFS = "utdid_store";
    private static final String KEY = "utdid";

    public static synchronized String getUtdid(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = sp.getString(KEY, null);
        if (id == null) {
            byte[] raw = new byte[18];
            new SecureRandom().nextBytes(raw);
            id = Base64.encodeToString(raw, Base64.NO_WRAP | Base64.URL_SAFE);
            sp.edit().putString(KEY, id).commit();
        }
        return id;
    }
}
