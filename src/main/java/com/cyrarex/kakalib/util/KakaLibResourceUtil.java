package com.cyrarex.kakalib.util;

import android.content.Context;

/**
 * Looks the library's resources up by name in the host app's package, so a host can supply its
 * own layouts, ids, strings and art. A name the host does not hold gives the fallback id.
 */
public class KakaLibResourceUtil {

    private static int getByName(Context context, String name, String type, int defaultId) {
        int id = context.getResources().getIdentifier(name, type, context.getPackageName());
        return id != 0 ? id : defaultId;
    }

    public static int getIdByName(Context context, String name, int defaultId) {
        return getByName(context, name, "id", defaultId);
    }

    public static int getLayoutIdByName(Context context, String name, int defaultId) {
        return getByName(context, name, "layout", defaultId);
    }

    public static int getStringIdByName(Context context, String name, int defaultId) {
        return getByName(context, name, "string", defaultId);
    }

    public static int getDrawableIdByName(Context context, String name, int defaultId) {
        return getByName(context, name, "drawable", defaultId);
    }

    public static int getAnimByName(Context context, String name, int defaultId) {
        return getByName(context, name, "anim", defaultId);
    }

    /** The colour value itself, not its id. */
    public static int getColorByName(Context context, String name, int defaultId) {
        return context.getResources().getColor(getByName(context, name, "color", defaultId));
    }
}
