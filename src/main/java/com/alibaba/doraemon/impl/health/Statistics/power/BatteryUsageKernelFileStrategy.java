/*
 * Estimates an app's battery drain as current-hours from kernel files and the device power profile
 * loaded by BatteryUsageStrategy. CPU drain takes the process's jiffies from /proc through
 * PerfUtils and converts them to milliseconds. It splits that time across frequencies in
 * proportion to cpu0's time_in_state ticks and weights each share by the profile current for that
 * frequency. Wi-Fi and data-transfer drain use profile currents with the wall clock or the uid's
 * traffic counters, while wakelock, screen and sensor always report 0. isSurpportStatistics
 * reports whether the jiffy unit and the power_profile resource can be found.
 */
package com.alibaba.doraemon.impl.health.Statistics.power;

import android.content.Context;

import com.alibaba.doraemon.DoraemonLog;
import com.alibaba.doraemon.utils.ReflectUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class BatteryUsageKernelFileStrategy extends BatteryUsageStrategy {

    private static String TAG = "BatteryUsageKernelFileStrategy";
    /**
     * 3,600,000, the shared divisor that turns current multiplied by milliseconds into
     * current-hours in the Wi-Fi and CPU estimates.
     */
    private static int HOUR_MS_NUM = 3600 * 1000;
    /**
     * pid selects /proc/<pid>/stat in calcCPUUsage; uid selects the traffic counters in
     * calcDataTransferUsage.
     */
    private int pid = -1;
    private int uid = -1;

    public BatteryUsageKernelFileStrategy(Context ctx, int pid, int uid) {
        super(ctx);
        this.pid = pid;
        this.uid = uid;

    }

    @Override
    public void update() {

    }

    @Override
    public double calcWakelockUsage() {
        DoraemonLog.w(TAG, "Calc wakelock power not supported yet");
        return 0;
    }

    @Override
    public double calcWifiOnUsage() {
        double power = ERR_NOT_CALC_VAL;
        // Returns ERR_NOT_CALC_VAL (-1) when the API level is below GINGERBREAD_MR1 or Wi-Fi is
        // off, so callers see -1 rather than 0 in those cases.
        if (PerfUtils.versionValidForWifiBattery() && PerfUtils.isWifiEnabled(context)) {
            // 这里直接使用当前时间作为wifi运行时长
            long currentTime = System.currentTimeMillis();
            // Milliseconds times the wifi.on current, divided by 3,600,000 ms per hour, gives
            // current-hours as in calcCPUUsage. For example, 7,200,000 ms at 50 gives 100.
            power = (currentTime * powerProfile.getAveragePower("wifi.on") / HOUR_MS_NUM);
            DoraemonLog.i(
                TAG,
                String.format("wifi running %dms(use currentTime here, need substract to get accurate power usage) power=%.2f", currentTime,
                    power));
        } else {
            DoraemonLog.w(TAG, "Not valid version to calc wifi on battery.");
        }
        return power;
    }

    @Override
    public double calcCPUUsage() {
        // Milliseconds per jiffy, measured once and cached by PerfUtils; -1 means it could not be
        // measured, and the method then returns 0.
        int jiff = PerfUtils.getJiffiesUnit();
        double power = 0;
        if (jiff == ERR_NOT_CALC_VAL) {
            power = 0;
        } else {
            // Jiffies times milliseconds per jiffy gives the app's CPU time in ms, e.g. 80 jiffies
            // at 10 ms each is 800 ms.
            long totalCPUTime = PerfUtils.getAppCpuTime(pid) * jiff;
            try {
                HashMap<Double, Double> cpuTimeList = getCPUTimeOnEveryFrequency();
                // Splits the 800 ms by cpu0's tick ratios: ticks of 300 and 100 give shares of 600
                // ms and 200 ms.
                HashMap<Double, Double> timeOccupy = getTimeOccupy(cpuTimeList,
                    totalCPUTime);
                // The map comes back empty when runCMD yields no parsable time_in_state lines, and
                // the estimate is then 0.
                if (timeOccupy == null || timeOccupy.size() == 0) {
                    return 0;
                }

                // Mean of all profile CPU currents; lookups below use exact Double equality, so a
                // kernel frequency that matches no profile speed takes this mean.
                double avg_cpu_normal = 0;
                for (double ele : powerCpuNormal) {
                    avg_cpu_normal += ele;
                }
                avg_cpu_normal /= powerCpuNormal.length;
                for (Map.Entry<Double, Double> item : timeOccupy.entrySet()) {
                    Double freq = item.getKey();
                    Double tim = item.getValue();
                    double eachUsage;
                    if (powerFreqProfile.containsKey(freq)) {
                        // Current times ms: with currents 100 and 200 for the two shares above,
                        // the sum is 60,000 + 40,000 = 100,000, and dividing by HOUR_MS_NUM gives
                        // about 0.028.
                        eachUsage = powerFreqProfile.get(freq) * tim;
                        power += eachUsage;
                    } else {
                        // power profile中找不到该频率时，使用各频率下耗电量的平均值
                        eachUsage = avg_cpu_normal * tim;
                        power += eachUsage;
                    }
                }
            } catch (IOException | InterruptedException e) {
                // On a read failure, whatever sum was reached (0 if nothing was read) is still
                // scaled and returned.
                e.printStackTrace();
            }

            DoraemonLog.i(TAG,
                String.format("cpu running %dms power=%.2f", totalCPUTime, power / HOUR_MS_NUM));
            return power / HOUR_MS_NUM;
        }
        return power;
    }

    @Override
    public double calcDataTransferUsage() {
        // 取mobile和wifi情况下每字节耗电量的平均值
        double cost;
        // Each per-byte figure is a profile active current divided by 3600 and a fixed divisor in
        // PerfUtils.
        double tPower = (PerfUtils.getWifiPowerPerByte(powerProfile) +
            PerfUtils.getMobilePowerPerByte(powerProfile)) / 2;
        double tcpBytes = 0;
        // Both counters are in KB and cumulative, so this is the total KB received plus sent by
        // the uid.
        double tcpBps = PerfUtils.getDownLoad(uid) + PerfUtils.getUpLoad(uid);
        tcpBytes = tcpBps;
        // Multiplying by 1024 turns KB back into bytes: 10 KB at 0.001 per byte gives 10 × 0.001 ×
        // 1024 = 10.24.
        cost = tcpBps * tPower * 1024;
        DoraemonLog.i(TAG, String.format(
            "uid(%d): data transfer(tcp) %.2f Kbytes, averageCostPerByte %.2f, cost power=%.2f", uid, tcpBytes, tPower,
            cost));
        return cost;
    }

    @Override
    public double calcScreenUsage() {
        DoraemonLog.w(TAG, "Calc screen power not supported yet");
        return 0;
    }

    @Override
    public double calcSensorUsage() {
        DoraemonLog.w(TAG, "Calc sensor power not supported yet");
        return 0;
    }

    /**
     * 检测当前设备是否支持该方式统计：需要能计算出jiffies单位，且系统中存在power_profile资源
     */
    public boolean isSurpportStatistics() {
        boolean surpport = false;
        // The first call may block for about a second, because PerfUtils samples the timer list
        // twice to measure the jiffy.
        int jiff_unit = PerfUtils.getJiffiesUnit();
        if (jiff_unit != ERR_NOT_CALC_VAL) {
            int id = 0;
            try {
                // Looks up the internal XML resource id by reflection; any exception leaves id at
                // 0, and the result is then false.
                id = (int)ReflectUtils.getStaticProperty("com.android.internal.R$xml","power_profile");
            }catch (Exception e){
                DoraemonLog.e(TAG,""+e.getMessage());
            }
            if(id!=0){
                surpport = true;
            }
        } else {
            surpport = false;
        }
        return surpport;
    }

    /**
     * Runs cat on cpu0's cpufreq time_in_state and maps each frequency to its tick count; only
     * cpu0 is read.
     */
    public static HashMap<Double, Double> getCPUTimeOnEveryFrequency()
            throws IOException,
                InterruptedException {
        String res = PerfUtils.runCMD("cat /sys/devices/system/cpu/cpu0/cpufreq/stats/time_in_state".split(" "));
        // cpu freq
        String[] arr = res.split("\n");
        HashMap<Double, Double> table = new HashMap<Double, Double>();
        for (String anArr : arr) {
            if (!anArr.equals("")) {
                // Splitting on single spaces leaves empty tokens where spaces repeat, and the loop
                // below drops them.
                String[] line = anArr.split(" ");
                // 清除空格
                ArrayList<String> temp = new ArrayList<String>();
                for (String aLine : line) {
                    if (!aLine.equals("")) {
                        temp.add(aLine);
                    }
                }
                try {
                    // Only lines with exactly two tokens count, e.g. "300000 1234" maps 300000.0
                    // to 1234.0; a repeated frequency overwrites the earlier entry, and the empty
                    // catch skips non-numeric lines.
                    if (temp.size() == 2)// frequency Ticks
                    {
                        table.put(Double.valueOf(temp.get(0)), Double.valueOf(temp.get(1)));
                    }
                } catch (NumberFormatException n) {
                }
            }
        }
        return table;
    }

    /**
     * 按各频率下的运行时间比例，将应用的总cpu时间分摊到各频率上
     */
    HashMap<Double, Double> getTimeOccupy(HashMap<Double, Double> cpuTimeList, long app_total_time) {
        // Each share is ticks × app time / total ticks, so the shares add up to app_total_time.
        HashMap<Double, Double> timeRatio = new HashMap<Double, Double>();
        double totaltime = 0;
        for (Map.Entry<Double, Double> item : cpuTimeList.entrySet()) {
            totaltime += item.getValue();
        }
        for (Map.Entry<Double, Double> item : cpuTimeList.entrySet()) {
            Double freq = item.getKey(); // 频率
            Double tim = item.getValue(); // 频率下的时间
            timeRatio.put(freq, tim * app_total_time / totaltime);
        }
        return timeRatio;
    }

    /**
     * Folds each measured frequency onto a powerFreq entry, treated as ascending, and sums the
     * times that land on the same entry. Above the last entry goes to the last, below the first
     * goes to the first, and in between goes to the nearer neighbour, with ties going to the lower
     * one. With {300, 600, 900}, 700 goes to 600, 1000 to 900 and 200 to 300.
     */
    private HashMap<Double, Double> aggregateToReferenceCPUFrequency(HashMap<Double, Double> cpuTimeList) {
        HashMap<Double, Double> ret = new HashMap<Double, Double>();
        Iterator<Map.Entry<Double, Double>> it = cpuTimeList.entrySet().iterator();

        while (it.hasNext()) {
            Map.Entry<Double, Double> e = it.next();
            //time_in_state/status中与power_profile中存储了主频以及其对应耗电量的列表
            double freq = e.getKey();
            double time = e.getValue();
            for (int i = 0; i < powerFreq.length; i++) {
                double pf = powerFreq[i];
                if (freq == pf) {
                    double theTime;
                    theTime = ret.get(pf) == null ? 0 : ret.get(pf);
                    ret.put(pf, theTime + time);
                    break;
                } else {
                    if (freq > pf) {
                        if (i + 1 >= powerFreq.length) {
                            double theTime;
                            theTime = ret.get(pf) == null ? 0 : ret.get(pf);
                            ret.put(pf, theTime + time);
                            break;
                        } else {
                            continue;
                        }

                    } else {
                        if (i > 0) {
                            double prev = powerFreq[i - 1];
                            if (freq - prev > pf - freq) {
                                double theTime;
                                theTime = ret.get(pf) == null ? 0 : ret.get(pf);
                                ret.put(pf, theTime + time);
                                break;
                            } else {
                                double theTime;
                                theTime = ret.get(prev) == null ? 0 : ret.get(prev);
                                ret.put(prev, theTime + time);
                                break;
                            }
                        } else {
                            double theTime;
                            theTime = ret.get(pf) == null ? 0 : ret.get(pf);
                            ret.put(pf, theTime + time);
                            break;
                        }
                    }
                }
            }
        }
        return ret;
    }
}
