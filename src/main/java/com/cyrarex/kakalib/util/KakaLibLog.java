package com.cyrarex.kakalib.util;

import android.util.Log;

/**
 * The scan library's log, one call per level.
 */
public class KakaLibLog {

    public static boolean enabled = true;

    public static void Logd(String tag, String msg) {
        if (enabled) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void Logi(String tag, String msg) {
        if (enabled) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void Loge(String tag, String msg) {
        if (enabled) {
            Log.e(tag, String.valueOf(msg));
        }
    }
}
