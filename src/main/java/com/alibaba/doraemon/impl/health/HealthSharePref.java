/*
 * Stores power and traffic accumulators in one private SharedPreferences file through static
 * getters, setters and two clear methods, and keeps no state of its own. Each domain has the same
 * six keys: a date string, foreground and background float totals, and three warned flags. Every
 * call looks up the preferences file again from the given Context. Every setter commits its one
 * key with apply(), so a written value is visible at once to later getters in the same process
 * while the disk write happens in the background. Unset keys read as an empty string, 0 or false.
 */
package com.alibaba.doraemon.impl.health;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

/**
 * <p>Class: com.alibaba.doraemon.impl.health.HealthSharePref</p >
 * <p>Description: 负责数据的离散存储及读取</p >
 *
 */
public class HealthSharePref {

    /**
     * SharedPreferences的PATH
     */
    private static final String PREF_PATH = "doraemon_heath";

    /**
     * 功耗相关SP key
     */
    private static final String PREF_KEY_POWER_DATE = "power_date";                              //记录日期
    private static final String PREF_KEY_FG_POWER = "fg_power";                                 //前台累计耗电
    private static final String PREF_KEY_BG_POWER = "bg_power";                                 //后台累计耗电
    private static final String PREF_KEY_FG_POWER_WARNED = "fg_power_warned";                   //前台累计耗电是否已告警
    private static final String PREF_KEY_BG_POWER_WARNED = "bg_power_warned";                   //后台累计耗电是否已告警
    private static final String PREF_KEY_POWER_WARNED = "power_warned";                         //累计耗电是否已告警

    /**
     * 流量相关SP key
     */
    private static final String PREF_KEY_TRAFFIC_DATE = "traffic_data";                          //记录日期
    private static final String PREF_KEY_FG_TRAFFIC = "fg_traffic";                             //前台累计流量
    private static final String PREF_KEY_BG_TRAFFIC = "bg_traffic";                             //后台累计流量
    private static final String PREF_KEY_FG_TRAFFIC_WARNED = "fg_traffic_warned";               //前台累计流量是否已告警
    private static final String PREF_KEY_BG_TRAFFIC_WARNED = "bg_traffic_warned";               //后台累计流量是否已告警
    private static final String PREF_KEY_TRAFFIC_WARNED = "traffic_warned";                     //累计流量是否已告警


    /**
     * Returns the empty string when no date has been stored, or after clearPowerRecord.
     */
    public static String getPowerDate(Context ctx){
        SharedPreferences sp = ctx.getSharedPreferences(PREF_PATH,Context.MODE_PRIVATE);
        return sp.getString(PREF_KEY_POWER_DATE,"");
    }

    /**
     * A missing key and a stored 0 read the same, so callers cannot tell an empty record from one
     * that has not started. getFloat also throws ClassCastException if the key holds a non-float
     * value.
     */
    public static float getFGPower(Context ctx){
        SharedPreferences sp = ctx.getSharedPreferences(PREF_PATH,Context.MODE_PRIVATE);
        return sp.getFloat(PREF_KEY_FG_POWER,0);
    }

    public static float getBGPower(Context ctx){
        SharedPreferences sp = ctx.getSharedPreferences(PREF_PATH,Context.MODE_PRIVATE);
        return sp.getFloat(PREF_KEY_BG_POWER,0);
    }

    /**
     * Defaults to false, so after a clear the warning state starts over.
     */
    public static boolean getFGPowerWarned(Context ctx){
        SharedPreferences sp = ctx.getSharedPreferences(PREF_PATH,Context.MODE_PRIVATE);
        return sp.getBoolean(PREF_KEY_FG_POWER_WARNED,false);
    }

    public static boolean getBGPowerWarned(Context ctx){
        SharedPreferences sp = ctx.getSharedPreferences(PREF_PATH,Context.MODE_PRIVATE);
        return sp.getBoolean(PREF_KEY_BG_POWER_WARNED,false);
    }

    public static boolean getPowerWarned(Context ctx){
        SharedPreferences sp = ctx.getSharedPreferences(PREF_PATH,Context.MODE_PRIVATE);
        return sp.getBoolean(PREF_KEY_POWER_WARNED,false);
    }



    /**
     * Reads the traffic date, which is the empty string when unset or cleared.
     */
    public static String getTrafficDate(Context ctx){
        SharedPreferences sp = ctx.getSharedPreferences(PREF_PATH,Context.MODE_PRIVATE);
        return sp.getString(PREF_KEY_TRAFFIC_DATE,"");
    }

    /**
     * Float totals keep 24 bits of precision: at 16777216 (2^24), adding 1 gives the same float,
     * so small increments stop counting once a total grows that large.
     */
    public static float getFGTraffic(Context ctx){
        SharedPreferences sp = ctx.getSharedPreferences(PREF_PATH,Context.MODE_PRIVATE);
        return sp.getFloat(PREF_KEY_FG_TRAFFIC,0);
    }

    public static float getBGTraffic(Context ctx){
        SharedPreferences sp = ctx.getSharedPreferences(PREF_PATH,Context.MODE_PRIVATE);
        return sp.getFloat(PREF_KEY_BG_TRAFFIC,0);
    }

    public static boolean getFGTrafficWarned(Context ctx){
        SharedPreferences sp = ctx.getSharedPreferences(PREF_PATH,Context.MODE_PRIVATE);
        return sp.getBoolean(PREF_KEY_FG_TRAFFIC_WARNED,false);
    }

    public static boolean getBGTrafficWarned(Context ctx){
        SharedPreferences sp = ctx.getSharedPreferences(PREF_PATH,Context.MODE_PRIVATE);
        return sp.getBoolean(PREF_KEY_BG_TRAFFIC_WARNED,false);
    }

    public static boolean getTrafficWarned(Context ctx){
        SharedPreferences sp = ctx.getSharedPreferences(PREF_PATH,Context.MODE_PRIVATE);
        return sp.getBoolean(PREF_KEY_TRAFFIC_WARNED,false);
    }



    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public static void putPowerDate(Context ctx, String value){
        SharedPreferences sp = ctx.getSharedPreferences(PREF_PATH, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(PREF_KEY_POWER_DATE, value);
        // apply() updates the in-memory copy before returning and writes to disk later without
        // reporting failure; commit() would block and return a success flag.
        editor.apply();
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public static void putFGPower(Context ctx, float value){
        SharedPreferences sp = ctx.getSharedPreferences(PREF_PATH, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putFloat(PREF_KEY_FG_POWER, value);
        editor.apply();
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public static void putBGPower(Context ctx, float value){
        SharedPreferences sp = ctx.getSharedPreferences(PREF_PATH, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putFloat(PREF_KEY_BG_POWER, value);
        editor.apply();
    }

    /**
     * Warned flags are plain booleans, and nothing in this class ties them to the totals; the
     * caller that raises a total decides when to set or reset them.
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public static void putFGPowerWarned(Context ctx, boolean value){
        SharedPreferences sp = ctx.getSharedPreferences(PREF_PATH, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(PREF_KEY_FG_POWER_WARNED, value);
        editor.apply();
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public static void putBGPowerWarned(Context ctx, boolean value){
        SharedPreferences sp = ctx.getSharedPreferences(PREF_PATH, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(PREF_KEY_BG_POWER_WARNED, value);
        editor.apply();
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public static void putPowerWarned(Context ctx, boolean value){
        SharedPreferences sp = ctx.getSharedPreferences(PREF_PATH, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(PREF_KEY_POWER_WARNED, value);
        editor.apply();
    }



    /**
     * The traffic setters mirror the power ones key for key, with the same apply() behaviour.
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public static void putTrafficDate(Context ctx, String value){
        SharedPreferences sp = ctx.getSharedPreferences(PREF_PATH, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(PREF_KEY_TRAFFIC_DATE, value);
        editor.apply();
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public static void putFGTraffic(Context ctx, float value){
        SharedPreferences sp = ctx.getSharedPreferences(PREF_PATH, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putFloat(PREF_KEY_FG_TRAFFIC, value);
        editor.apply();
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public static void putBGTraffic(Context ctx, float value){
        SharedPreferences sp = ctx.getSharedPreferences(PREF_PATH, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putFloat(PREF_KEY_BG_TRAFFIC, value);
        editor.apply();
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public static void putFGTrafficWarned(Context ctx, boolean value){
        SharedPreferences sp = ctx.getSharedPreferences(PREF_PATH, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(PREF_KEY_FG_TRAFFIC_WARNED, value);
        editor.apply();
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public static void putBGTrafficWarned(Context ctx, boolean value){
        SharedPreferences sp = ctx.getSharedPreferences(PREF_PATH, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(PREF_KEY_BG_TRAFFIC_WARNED, value);
        editor.apply();
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public static void putTrafficWarned(Context ctx, boolean value){
        SharedPreferences sp = ctx.getSharedPreferences(PREF_PATH, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(PREF_KEY_TRAFFIC_WARNED, value);
        editor.apply();
    }



    /**
     * Removes all six power keys in one editor and one apply, so they disappear together and later
     * getters return "", 0 and false; traffic keys are untouched.
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public static void clearPowerRecord(Context ctx){
        SharedPreferences sp = ctx.getSharedPreferences(PREF_PATH, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.remove(PREF_KEY_POWER_DATE);

        editor.remove(PREF_KEY_BG_POWER);
        editor.remove(PREF_KEY_FG_POWER);
        editor.remove(PREF_KEY_POWER_WARNED);
        editor.remove(PREF_KEY_BG_POWER_WARNED);
        editor.remove(PREF_KEY_FG_POWER_WARNED);

        editor.apply();
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public static void clearTrafficRecord(Context ctx){
        SharedPreferences sp = ctx.getSharedPreferences(PREF_PATH, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.remove(PREF_KEY_TRAFFIC_DATE);

        editor.remove(PREF_KEY_BG_TRAFFIC);
        editor.remove(PREF_KEY_FG_TRAFFIC);
        editor.remove(PREF_KEY_TRAFFIC_WARNED);
        editor.remove(PREF_KEY_BG_TRAFFIC_WARNED);
        editor.remove(PREF_KEY_FG_TRAFFIC_WARNED);

        editor.apply();
    }
}
