/*
 * Static helpers that read kernel files under /proc and /sys, run shell commands and query Android
 * services to feed the battery estimates. The jiffy length is measured from two /proc/timer_list
 * samples taken a second apart and cached in a static field. CPU time comes from /proc/<pid>/stat,
 * traffic from /proc/uid_stat on API 18 and from TrafficStats otherwise, and per-byte power from
 * PowerProfile currents.
 */
package com.alibaba.doraemon.impl.health.Statistics.power;

import android.app.ActivityManager;
import android.content.Context;
import android.net.TrafficStats;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.alibaba.doraemon.utils.ByteArrayPool;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PerfUtils {

    /**
     * Cached milliseconds per jiffy; -1 means not yet measured or failed, so a failed measurement
     * is tried again on the next call.
     */
    private static int jiffiesUnit = -1;
    private static Pattern jiffiesNowAtPatten = Pattern.compile("^now at (\\d+) nsecs");
    private static Pattern jiffiesJiffiesAtPatten = Pattern.compile("^jiffies: (\\d+)");
    /**
     * One timer_list sample holding the "now at" nanosecond clock and the jiffies counter.
     */
    static final class JiffesPair {
        long jiffiesNow = -1;
        long jiffesJiffes = -1;
        public JiffesPair(long n, long j) {
            jiffiesNow = n;
            jiffesJiffes = j;
        }
    }
    
    /**
     * Formats with up to two decimals, e.g. 3.14159 as 3.14.
     */
    public static DecimalFormat PERF_DECIMAL_FORMATOR = new DecimalFormat("#.##");
    /**
     * 获取计算cpu耗电量时需要用到的CPU时钟单位（毫秒/jiffy）
     *
     * @return 计算失败时返回-1
     */
    public static int getJiffiesUnit() {
        if (-1 == jiffiesUnit) {
            try {
				// timer_list中有两个now at **和jiffies:
				JiffesPair begin = parseTimerList();
				// The one-second gap lets both counters advance between samples; the calling
				// thread blocks for it.
				Thread.sleep(1000);
				JiffesPair end = parseTimerList();
				if(begin!=null && end!=null){
					// If jiffies did not advance between the samples, the division below throws,
					// the catch logs it, and the cache stays -1.
					long nowSpan = (end.jiffiesNow - begin.jiffiesNow);
					long jiffiesSpan = (end.jiffesJiffes - begin.jiffesJiffes);
					// Nanoseconds per jiffy, then turned into ms by adding 0.3 ms and truncating:
					// 10,000,000 ns gives (300,000 + 10,000,000) / 1,000,000 = 10, and 3,900,000
					// ns gives 4.
					long timePerJiffies = nowSpan / jiffiesSpan;
					// ns转ms
					jiffiesUnit = (int) ((300 * 1000 + timePerJiffies) / 1000 / 1000);
				}
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return jiffiesUnit;
    }
    


    /**
     * 从/proc/timer_list中读取now at和jiffies的值
     */
    private static JiffesPair parseTimerList() {
        JiffesPair jp = null;
        BufferedReader reader = null;
        long jiffiesNow = -1;
        long jiffesJiffes = -1;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream("/proc/timer_list")), 1000);
            while (true) {
                String load = reader.readLine();
                // Each value is matched only while it is still -1, so the first "now at" line and
                // the first "jiffies:" line win; the loop stops once both are set.
                if(-1==jiffiesNow){
                	Matcher jiffiesNowAtm = jiffiesNowAtPatten.matcher(load);
                	if(jiffiesNowAtm.find()){
                		jiffiesNow = Long.parseLong(jiffiesNowAtm.group(1));
                	}
                }
                if(-1==jiffesJiffes){
                	Matcher jiffesJiffesAtm = jiffiesJiffiesAtPatten.matcher(load);
                	if(jiffesJiffesAtm.find()){
                		jiffesJiffes = Long.parseLong(jiffesJiffesAtm.group(1));
                	}
                }
                if(-1!=jiffiesNow && -1!=jiffesJiffes){
                	jp = new JiffesPair(jiffiesNow, jiffesJiffes);
                	break;
                }
                if(load==null){
                	break;
                }
            }
        } catch (IOException ex) {
        	ex.printStackTrace();
        } finally {
        	if(reader!=null){
        		try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
        	}
        }
        return jp;
    }

    /**
     * Returns the id of the first of up to 10 recent tasks whose base intent's package equals the
     * argument, or -1 if none matches.
     */
    public static int getTaskID(ActivityManager mActivityManager, String topActivity)
    {
        int taskID = -1;
        List<ActivityManager.RecentTaskInfo> tasks = mActivityManager.getRecentTasks(10, 0);
        for (ActivityManager.RecentTaskInfo tInfo : tasks)
        {
            if (tInfo.baseIntent.getComponent().getPackageName().equals(topActivity))
            {
                taskID = tInfo.id;
                break;
            }
        }
        return taskID;
    }

    /**
     * 获取系统api version
     *
     * @return 返回版本号
     */
    public static int getCurApiVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static boolean isWifiEnabled(Context context) {
        WifiManager mng = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        return mng.isWifiEnabled();
    }

    public static boolean isThisModel(String expectModel) {
        // Case-insensitive match against Build.MODEL.
        return Build.MODEL.equalsIgnoreCase(expectModel);
    }

    public static boolean versionValidForWifiBattery() {
        // True from API 10 (GINGERBREAD_MR1) upward.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1;
    }

    /**
     * 执行命令行工具
     *
     * @param cmd
     * @return 命令的标准输出
     */
    public static String runCMD(String... cmd) {
        // Starts empty, so a failed start or read returns whatever output was collected, possibly
        // nothing.
        String ret = "";
        InputStream in = null;
        ProcessBuilder pb = new ProcessBuilder(cmd);
        byte[] buffer = null;
        int len = 0;
        Process p = null;
        try {
            p = pb.start();
            in = p.getInputStream();
            // Pooled buffer, handed back to ByteArrayPool in the finally block; the process is
            // destroyed once stdout reaches end of stream.
            buffer = ByteArrayPool.getBuf(1024);
            do {
                len = in.read(buffer);
                if (len > 0) {
                    ret += new String(buffer, 0, len);
                }
            } while (-1 != len);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (p != null) {
                p.destroy();
            }
        	if(buffer!=null){
        		ByteArrayPool.returnBuf(buffer);
        	}
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
        return ret;
    }

    /**
     * 读取/proc/[pid]/stat中utime、stime、cutime、cstime之和（单位jiffies）
     *
     * @param pid
     * @return
     */
    public static long getAppCpuTime(int pid) {
        BufferedReader reader = null;
        String[] cpuInfos = null;
        try {
            reader = new BufferedReader(
                new InputStreamReader(new FileInputStream("/proc/" + pid + "/stat")), 1000);
            String load = reader.readLine();
            reader.close();
            cpuInfos = load.split(" ");
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        long appCpuTime = 0;
        if (cpuInfos != null) {
            // Indexes 13 to 16 hold the four times named above; fewer than 17 fields, or a failed
            // read, yields 0.
            int domain = 16;
            if (cpuInfos.length > domain) {
                appCpuTime = Long.parseLong(cpuInfos[13]) + Long.parseLong(cpuInfos[14])
                    + Long.parseLong(cpuInfos[15]) + Long.parseLong(cpuInfos[16]);
            }
        }
        return appCpuTime;
    }

    public double getTotalTrafic(int mUid) {
        return getUpLoad(mUid) + getDownLoad(mUid);
    }

    /**
     * 上行流量，单位KB
     */
    public static double getUpLoad(int mUid) {
    	// Only on API 18 is the byte count read from /proc/uid_stat; any failure there, or any
    	// other API level, falls back to TrafficStats. Both paths divide bytes by 1024, e.g. 2048
    	// bytes gives 2.0.
    	if(getCurApiVersion()==18){
    		 BufferedReader reader = null;
    	        try {
    	            reader = new BufferedReader(new InputStreamReader(new FileInputStream("/proc/uid_stat/"+mUid+"/tcp_snd")), 1000);
    	            String load = reader.readLine();
    	            reader.close();
    	            String uploadInfos = load.trim();
    	            double upload = Double.valueOf(uploadInfos);
    	            return upload/1024;
    	        } catch (Exception e) {
    	            e.printStackTrace();
    	        }
    	}
    	return TrafficStats.getUidTxBytes(mUid)/1024.0;
    }

    /**
     * 下行流量，单位KB
     */
    public static double getDownLoad(int mUid) {
    	// Same API 18 file path and TrafficStats fallback as getUpLoad, but reading the
    	// received-bytes counters.
    	if(getCurApiVersion()==18){
	        BufferedReader reader = null;
	        try {
	            reader = new BufferedReader(new InputStreamReader(new FileInputStream("/proc/uid_stat/"+mUid+"/tcp_rcv")), 1000);
	            String load = reader.readLine();
	            reader.close();
	            String downloadInfos = load.trim();
	            double download = Double.valueOf(downloadInfos);
	            return download/1024;
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
    	}
        return TrafficStats.getUidRxBytes(mUid)/1024.0;
    }

    public static double getMobilePowerPerByte(PowerProfile profile)
    {
        // Profile radio.active current divided by 3600 and then 25000; for example, 360 gives 360
        // / 3600 / 25000 = 0.000004.
        return profile.getAveragePower("radio.active") / 3600 / 25000;
    }

    public static double getWifiPowerPerByte(PowerProfile profile)
    {
        // Same shape as the mobile figure but with 125000 as the last divisor, so the same current
        // gives a value five times smaller.
        return profile.getAveragePower("wifi.active") / 3600 / 125000;
    }

    public static double getAVGDataTransRating(PowerProfile profile)  //in ma
    {
        // Plain mean of the radio and Wi-Fi active currents, e.g. 200 and 100 give 150.
        return (profile.getAveragePower("radio.active") + profile
            .getAveragePower("wifi.active")) / 2;
    }
}
