/*
 * Persists a single memory peak value and the date it was recorded in a private SharedPreferences
 * file. All methods are static and share one SharedPreferences instance, which is fetched through
 * the first Context supplied. The getters return defaults when nothing has been stored: the empty
 * string for the date and 0 for the value. Each writer opens its own editor and commits
 * synchronously. removePeakRecord clears both keys in a single commit.
 */
package com.alibaba.doraemon.impl.health;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 获取性能监控相关配置类
 * 
 */
public class PerformancePerf {

    /**
     * Cached after the first lookup; the Context passed to later calls is not used to fetch it
     * again.
     */
    private static SharedPreferences sPerformancePref;

    private static final String PERFORMANCE_PREFERENCES = "performance_preferences";

    private static final String MEMORY_PEAK_DATE_KEY = "memory_peak_date";
    private static final String MEMORY_PEAK_KEY = "memory_peak_value";

    /**
     * 获得性能相关sp存储依赖
     * 
     * @param context
     *            相应的context
     * @return 获得的SharedPreferences对象
     */
    public static synchronized SharedPreferences getPerformancePreferences(Context context) {
        if (sPerformancePref == null) {
            // MODE_PRIVATE keeps the file readable only by this app.
            sPerformancePref = context.getSharedPreferences(PERFORMANCE_PREFERENCES, Context.MODE_PRIVATE);
        }
        return sPerformancePref;
    }

    /**
     * 获取内存峰值记录日期
     * 
     * @param context
     *            获取该配置的context
     * @return 配置值
     */
    public static String getPeakValueDate(Context context) {
        return getPerformancePreferences(context).getString(MEMORY_PEAK_DATE_KEY, "");
    }

    /**
     * 获取内存峰值
     * 
     * @param context
     *            获取该配置的context
     * @return 配置值
     */
    public static long getPeakValue(Context context) {
        // Returns 0 when no peak has been stored, so any real positive peak compares higher.
        return getPerformancePreferences(context).getLong(MEMORY_PEAK_KEY, 0);
    }

    /**
     * 配置内存峰值记录时间
     * 
     * @param context
     *            配置使用的context
     * @param value
     *            被存储的值
     */
    public static void putPeakValueDate(Context context, String value) {
        SharedPreferences sharePreferences = getPerformancePreferences(context);
        SharedPreferences.Editor editor = sharePreferences.edit();
        editor.putString(MEMORY_PEAK_DATE_KEY, value);
        // commit writes to storage synchronously on the calling thread before returning.
        editor.commit();
    }

    /**
     * 配置内存峰值
     * 
     * @param context
     *            配置使用的context
     * @param value
     *            被存储的值
     */
    public static void putPeakValue(Context context, long value) {
        SharedPreferences sharePreferences = getPerformancePreferences(context);
        SharedPreferences.Editor editor = sharePreferences.edit();
        editor.putLong(MEMORY_PEAK_KEY, value);
        editor.commit();
    }

    /**
     * 删除内存峰值记录配置
     * 
     * @param context
     *            删除使用的context
     */
    public static void removePeakRecord(Context context) {
        SharedPreferences sharePreferences = getPerformancePreferences(context);
        SharedPreferences.Editor editor = sharePreferences.edit();
        // Both keys are removed in one edit, so the value and its date disappear together.
        editor.remove(MEMORY_PEAK_KEY);
        editor.remove(MEMORY_PEAK_DATE_KEY);
        editor.commit();
    }
}
