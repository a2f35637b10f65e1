/*
 * Thin wrappers over the app's default SharedPreferences. Each setter opens an editor, writes one
 * key and commits, and each getter reads one key with a default given by the caller. The three
 * constants are key names for callers; nothing in this class reads them.
 */
package com.selvanix.xiamisdk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Set;

public final class Preferences {
	

	public static final String XIAMI_KEY = "xiami_key";
	public static final String XIAMI_SECRECT = "xiami_secrect";
	
	public static final String AUTO_COMPLETE_TIME = "auto_complete_time";
	
    public static SharedPreferences getPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }


	public static void setBoolean(Context ctx,String key, boolean value) {
		SharedPreferences prefs = getPreferences(ctx);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(key, value);
		// commit writes to storage before returning, so a read right after sees the value, but it
		// blocks the calling thread meanwhile.
		editor.commit();
	}

	public static boolean getBoolean(Context ctx,String key, boolean defaultvalue) {
		SharedPreferences prefs = getPreferences(ctx);
		// If the key holds a value of another type, SharedPreferences throws ClassCastException
		// instead of returning the default.
		return prefs.getBoolean(key, defaultvalue);
	}

	public static void setLong(Context ctx,String key, long value) {
		SharedPreferences prefs = getPreferences(ctx);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong(key, value);
		editor.commit();
	}

	public static long getLong(Context ctx,String key, long defaultvalue) {
		SharedPreferences prefs = getPreferences(ctx);
		return prefs.getLong(key, defaultvalue);
	}

	public static void setString(Context ctx,String key, String value) {
		SharedPreferences prefs = getPreferences(ctx);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(key, value);
		editor.commit();
	}

	public static String getString(Context ctx,String key, String defaultvalue) {
		SharedPreferences prefs = getPreferences(ctx);
		return prefs.getString(key, defaultvalue);
	}
	
	public static void setStringSet(Context ctx,String key, Set<String> strings) {
		SharedPreferences prefs = getPreferences(ctx);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putStringSet(key, strings);
		editor.commit();
	}

	public static Set<String> getStringSet(Context ctx, String key, Set<String> defaultvalue) {
		SharedPreferences prefs = getPreferences(ctx);
		// The SharedPreferences contract says the returned set must not be modified, so copy it
		// before changing it.
		return prefs.getStringSet(key, defaultvalue);
	}
}
