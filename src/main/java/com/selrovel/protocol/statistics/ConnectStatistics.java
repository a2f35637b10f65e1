package com.selrovel.protocol.statistics;

import android.text.TextUtils;

import com.selrovel.protocol.LWPConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects connect timings and error codes. Each entry is the {@link DataType} ordinal and its value
 * separated by \001; {@link #report(String)} joins the entries with \002 after the given prefix.
 */
public class ConnectStatistics {
    private static final String S1 = "\001";
    private static final String S2 = "\002";
    private static List<String> datas = new ArrayList<String>();

    public static void logError(ErrorType errorType) {
        add(DataType.ERROR, errorType.getCode());
    }

    public static String report(String actionId) {
        return actionId + S2 + TextUtils.join(S2, datas);
    }

    public static void addUseTime(DataType dataType, long startTime) {
        add(dataType, System.currentTimeMillis() - startTime);
    }

    private static void add(DataType dataType, Object data) {
        if (LWPConfig.LOG_LWP_CONNECT) {
            datas.add(dataType.ordinal() + S1 + data);
        }
    }

    public static List<String> getDatas() {
        return datas;
    }

    public static void clean() {
        datas.clear();
    }
}
