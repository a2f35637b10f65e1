/*
 * Stores string settings in Android SharedPreferences. setContext must be called first: before it,
 * save does nothing and getString throws NullPointerException. Keys are scoped per user by
 * prefixing LWPConfig._CURRENT_UID, except keys that start with app. or lwp_. The server list is
 * kept apart in a private preferences file named lwp.
 */
package com.selrovel.protocol;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.selrovel.protocol.config.SwitchFactory;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class LWPStorage {
  private static SharedPreferences sharedPreferences;
  private static SharedPreferences serverList;

  /**
   * Only the first call takes effect; later contexts are ignored.
   */
  public static void setContext(android.content.Context context) {
    if (sharedPreferences == null) {
      sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
      serverList = context.getSharedPreferences("lwp", android.content.Context.MODE_PRIVATE);
    }
  }

  /**
   * With UID "42", key "token" becomes "42token", while "app.mode" and "lwp_host" are kept as
   * given.
   */
  private static String getKey(String key) {
    if (key.startsWith("app.") || key.startsWith("lwp_")) {
      return key;
    } else {
      return LWPConfig._CURRENT_UID + key;
    }
  }

  public static String getString(String key, String defValue) {
    return sharedPreferences.getString(getKey(key), defValue);
  }


  public static void remove(String key) {
    // An empty value makes save delete the key.
    save(key, "");
  }

  public static void save(String key, String value) {
    Map<String, String> map = new HashMap<String, String>();
    map.put(key, value);
    save(map);
  }

  public static void saveServerList(String list) {
    // stored under the plain key that getServerList reads, not under the UID-prefixed one that
    // save() makes of a key without the app. or lwp_ prefix
    if (serverList != null) {
      serverList.edit().putString("server.list", list).commit();
    }
  }

  public static String getServerList() {
    return serverList != null ? serverList.getString("server.list", null) : null;
  }

  public static void save(Map<String, String> kv) {
    save(sharedPreferences, kv);
  }

  /**
   * A null or empty value removes the key, and any other value is stored. Values of switch keys
   * first go through SwitchFactory restore, chosen by the original key before prefixing. All
   * entries are committed together, synchronously.
   */
  private static void save(SharedPreferences sharedPreferences, Map<String, String> kv) {
    if (sharedPreferences != null) {
      SharedPreferences.Editor editor = sharedPreferences.edit();
      Set<String> keys = new HashSet<String>();
      for (Map.Entry<String, String> entry : kv.entrySet()) {
        String key = getKey(entry.getKey());
        keys.add(key);
        String value = entry.getValue();
        if (TextUtils.isEmpty(value)) {
          LWPLogger.d("remove " + key);
          editor.remove(key);
        } else {
          String originKey = entry.getKey();
          if (originKey.startsWith("app.switch.")
              || originKey.startsWith("user.switch.")) {
            value = SwitchFactory.getSwitch(originKey).restore(value);
          }
          editor.putString(key, value);
        }
      }
      editor.commit();
    }
  }
}
