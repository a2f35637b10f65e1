/*
 * Appends timestamped debug and error entries to a log file, by default a hidden ".log" under the
 * external storage's app cache directory. Debug entries are written only while debug_abled is set;
 * error entries are written regardless, with the throwable's stack trace as their body. Both paths
 * build one complete string and pass it to FileUtil.appendStringToFile.
 */
package com.selrovel.sdk.android.support;

import android.os.Environment;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;

public class FileLogUtils {
    /**
     * Global switch read on every debug call; turning it off stops debug lines but not error
     * entries.
     */
    public static boolean debug_abled = true;

    /**
     * 输出调试信息,写入到默认的.log文件中
     *
     * @param mark, 简要标识, 区分不同类型的error信息
     */
    public static void debug(String mark, String msg) {
        if (debug_abled)
            doDebug(new File(Environment.getExternalStorageDirectory(),
                    "/Android/data/com.alibaba.android.babylon/cache/.log"), "Debug : " + mark, msg);
    }

    /**
     * 输出调试信息
     */
    public static void debug(File file, String mark, String msg) {
        if (debug_abled)
            doDebug(file, "Debug : " + mark, msg);
    }

    /**
     * 异常信息,写入到默认的.log文件中
     */
    public static void error(String mark, Throwable ex) {
        error(new File(Environment.getExternalStorageDirectory(),
                "/Android/data/com.alibaba.android.babylon/cache/.log"), mark, ex);
    }

    /**
     * 写入错误日志
     *
     * @param errorFile, 错误日志文件
     * @param mark,      简要标识, 区分不同类型的error信息
     * @param ex,        异常
     */
    public static void error(File errorFile, String mark, Throwable ex) {
        StringWriter writer = new StringWriter();
        if (ex != null) {
            // With a null throwable the writer stays empty, so the entry is still written with its
            // header and separator but no trace.
            ex.printStackTrace(new PrintWriter(writer));
        }
        String ext = writer.toString();
        writeError(errorFile, "Error : " + mark, ext);
    }

    private static void doDebug(File errorFile, String flag, String tip) {
        // toLocaleString uses the device locale, so the timestamp format depends on device
        // settings.
        String time = new Date().toLocaleString();
        String msg = "--" + flag + " [" + time + "] : --  " + tip + "\n";
        FileUtil.appendStringToFile(msg, errorFile);
    }


    private static void writeError(File errorFile, String flag, String detail) {
        String time = new Date().toLocaleString();
        // Error entries begin with a blank line and a separator row, so multi-line stack traces
        // stand apart from single-line debug entries.
        String msg = "\n--" + flag + " [" + time + "] : --\n"
                + "--------------------------------------------------------------------------------------\n"
                + detail + "\n";
        FileUtil.appendStringToFile(msg, errorFile);
    }
}
