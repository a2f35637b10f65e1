/*
 * Reads how much CPU time each thread of a process has used, from the Linux proc filesystem.
 * getThreadTimeByPid lists the thread directories under /proc/<pid>/task, hands each thread's stat
 * file to parseProcStat, and collects the parsed results in a SparseArray keyed by thread id.
 * isSurpportStatistics runs this once on the current process and caches the result in the static
 * isSupported field. Later calls answer from that cache without reading any files.
 */
package com.alibaba.doraemon.impl.health.Statistics.threadtime;

import android.os.Process;
import android.util.SparseArray;

import com.alibaba.doraemon.DoraemonLog;
import com.alibaba.doraemon.utils.IOUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

public class ThreadTimeKernelFileImpl {

    public static class ThreadTimeInfo {
        public int       tid;
        public String      tName;
        public long        utime;
        public long        stime;

        @Override
        public String toString() {
            return "[ThreadTimeInfo] tid=" + tid + " tName=" + tName + " utime=" + utime + " stime=" + stime;
        }
    }

    private static final String TAG = "ThreadTimeKernelFileImpl";
    // -1: not checked yet, 0: supported, 1: not supported
    private static int isSupported = -1;

    /**
     * Throws for a negative pid, or when /proc/<pid>/task does not exist. Otherwise it returns
     * that directory's entries, one per thread, each named by its thread id.
     */
    private static File[] findTidByPid(int pid) throws IllegalArgumentException {
        if (pid < 0) {
            throw new IllegalArgumentException("pid must greater than 0");
        }
        File f = new File("/proc/" + pid + "/task");
        if (!f.exists()) {
            throw new IllegalArgumentException("pid is illegal, no process with pid " + pid);
        }
        return f.listFiles();
    }

    /**
     * Throws when the file is null or missing, and returns null when the line has no name in
     * parentheses or a number fails to parse. getThreadTimeByPid drops those null results.
     */
    private static ThreadTimeInfo parseProcStat(File statFile) throws IllegalArgumentException {
        if (statFile == null || !statFile.exists()) {
            throw new IllegalArgumentException("proc stat File not found! statFile=" + statFile);
        }
        InputStream is = null;
        try {
            is = new FileInputStream(statFile);
            String s = IOUtils.inputStreamToString(is);
            // In the stat line, field 0 is the tid and field 1 is the thread name in parentheses,
            // for example "(main)"; the name may hold spaces. Fields 13 and 14 are utime and stime
            // in clock ticks, at 11 and 12 of the fields after the closing parenthesis.
            int lp = s.indexOf('(');
            // The last ')' is taken rather than the first, so a thread name that itself contains
            // ')' still leaves the remaining fields aligned.
            int rp = s.lastIndexOf(')');
            if (lp < 0 || rp < lp) {
                return null;
            }
            // The +2 skips the closing parenthesis and the space after it. This makes statParts[k]
            // stat field k+2. For example, in "123 (main) S ...", lp=4 and rp=9, so the split
            // starts at "S".
            String[] statParts = s.substring(rp + 2).split(" ");
            ThreadTimeInfo info = new ThreadTimeInfo();
            info.tid = Integer.parseInt(s.substring(0, lp).trim());
            // The name keeps its parentheses, for example "(main)". ThreadWhiteList.check strips
            // them before it looks the name up.
            info.tName = s.substring(lp, rp + 1);
            info.utime = Long.parseLong(statParts[11]);
            info.stime = Long.parseLong(statParts[12]);
            return info;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } finally {
            // This runs on every path, including the successful return, so the stream is closed
            // once parsing is done.
            IOUtils.close(is);
        }
        return null;
    }

    /**
     * Any IllegalArgumentException from findTidByPid reaches the caller. A thread whose stat
     * cannot be parsed is left out, so the result can be smaller than the number of threads.
     */
    public static SparseArray<ThreadTimeInfo> getThreadTimeByPid(int pid) throws IllegalArgumentException {
        SparseArray<ThreadTimeInfo> ret = new SparseArray<ThreadTimeInfo>();
        File[] tFile = findTidByPid(pid);
        for (File f : tFile) {
            File statFile = new File(f, "stat");
            ThreadTimeInfo info = parseProcStat(statFile);
            if (info != null) {
                ret.put(info.tid, info);
            }
        }
        return ret;
    }

    /**
     * is current dev surport /proc/{pid}/task/{tid}/stat
     *
     * @return true if timeinfo could be read from process stat. false if not.
     */
    public static boolean isSurpportStatistics() {
        try {
            // The cached state is checked first, so the stat files are read at most once as long
            // as the probe sets a value.
            switch (isSupported) {
                case 0:
                    return true;
                case 1:
                    return false;
                // First call: probe the current process. Support means at least one thread's stat
                // parsed successfully.
                case -1:
                    try {
                        SparseArray<ThreadTimeInfo> tmp = getThreadTimeByPid(Process.myPid());
                        if (tmp != null && tmp.size() > 0) {
                            isSupported = 0;
                            return true;
                        }
                        isSupported = 1;
                        return false;
                    } catch (Exception e) {
                        isSupported = 1;
                        DoraemonLog.e(TAG, e.getMessage());
                    }
                default:
                    break;
            }
        } catch (IllegalArgumentException e) {
            DoraemonLog.e(TAG, e.getMessage());
        }
        return false;
    }
}
