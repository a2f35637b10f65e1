/*
 * Lazily created singleton that gives access to the app's default SharedPreferences through typed
 * get, put and remove wrappers. setContext must be called before any read or write, because
 * getPreferences throws IllegalArgumentException while context is null. The preferences object is
 * then fetched once and cached. Each typed put opens a fresh Editor and applies it, while put
 * picks the editor method from the value's runtime class.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

/**
 * SharedPreferences工具
 *
 */
public class PreferenceUtils {
	private static PreferenceUtils instance;
	private SharedPreferences preferences;
	/**
	 * Once preferences is cached, changing the context later does not change which preferences are
	 * used.
	 */
	private Context context;

	/**
	 * synchronized keeps two threads from each creating their own instance on first use.
	 */
	public synchronized static PreferenceUtils getInstance() {
		if (instance == null) {
			instance = new PreferenceUtils();
		}
		return instance;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public SharedPreferences getPreferences() {
		if (context == null) {
			throw new IllegalArgumentException("PreferenceUtils context need init");
		}
		if (preferences == null) {
			preferences = PreferenceManager.getDefaultSharedPreferences(context);
		}
		return preferences;
	}
	
	public SharedPreferences.Editor getEditor(){
		return getPreferences().edit();
	}

	public void putString2(String key, String value) {
		getEditor().putString(key, value).apply();
	}

	public String getStringWithDefault(String key, String defValue) {
		return getPreferences().getString(key, defValue);
	}

	public String getString2(String key) {
		// Returns null when the key is absent.
		return getPreferences().getString(key, null);
	}

	public void putInt2(String key, int value) {
		getEditor().putInt(key, value).apply();
	}
	
	public int getIntWithDefault(String key, int defValue) {
		return getPreferences().getInt(key, defValue);
	}

	public int getInt2(String key) {
		// A missing key yields 0, the same as a stored 0.
		return getPreferences().getInt(key, 0);
	}

	public void putBoolean2(String key, boolean defValue) {
		getEditor().putBoolean(key, defValue).apply();
	}

	public boolean getBoolean(String key, boolean defValue) {
		return getPreferences().getBoolean(key, defValue);
	}

	public void putFloat2(String key, float defValue) {
		getEditor().putFloat(key, defValue).apply();
	}
	
	public float getFloat(String key, float defValue) {
		return getPreferences().getFloat(key, defValue);
	}

	public void putLong2(String key, long defValue) {
		getEditor().putLong(key, defValue).apply();
	}
	
	public long getLong(String key, long defValue) {
		return getPreferences().getLong(key, defValue);
	}
	
	public void remove2(String key) {
		getEditor().remove(key).apply();
	}
	
	public void put(String key, Object object) {
		// Matches by simple class name: any other type, such as Double, writes nothing but still
		// finishes the empty edit. A null object throws NullPointerException here.
		String type = object.getClass().getSimpleName();
		SharedPreferences.Editor editor = getPreferences().edit();
		if ("String".equals(type)) {
			editor.putString(key, (String) object);
		} else if ("Integer".equals(type)) {
			editor.putInt(key, (Integer) object);
		} else if ("Boolean".equals(type)) {
			editor.putBoolean(key, (Boolean) object);
		} else if ("Float".equals(type)) {
			editor.putFloat(key, (Float) object);
		} else if ("Long".equals(type)) {
			editor.putLong(key, (Long) object);
		}
		// apply writes asynchronously; older versions fall back to commit, which writes
		// synchronously.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
			editor.apply();
		} else {
			editor.commit();
		}
	}

}
