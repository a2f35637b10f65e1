/*
 * Key-value storage for the web layer: items go to the private preferences file
 * "h5_local_storage", the access token is read from the shared PreferenceUtils store, and the
 * config JSON is the local version.config as loaded by H5Updater.readVersionConfig.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import org.json.JSONObject;

public class LocalStorageUtils {

	public static void saveItem(Context context, String key, String value) {
		SharedPreferences storagePreferences = context.getSharedPreferences(
				"h5_local_storage", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = storagePreferences.edit();
		editor.remove(key);
		editor.putString(key, value);
		if (DisplayUtils.isSdkAtLeast(Build.VERSION_CODES.GINGERBREAD))
			editor.apply();
		else
			editor.commit();
	}

	public static String getItem(Context context, String key) {
		SharedPreferences storagePreferences = context.getSharedPreferences(
				"h5_local_storage", Context.MODE_PRIVATE);
		// Missing keys read as "".
		return storagePreferences.getString(key, "");
	}

	public static String getAccessToken(Context context) {
		String value = PreferenceUtils.getInstance().getStringWithDefault(
				"access_token", "");
		return value;
	}

	public static String getConfigJson() {
		JSONObject jsonConfig = H5Updater.readVersionConfig();
		return jsonConfig.toString();
	}
}
