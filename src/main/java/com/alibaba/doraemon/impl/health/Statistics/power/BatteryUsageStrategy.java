/*
 * Base for the battery estimates: the constructor loads a PowerProfile and copies its per-step CPU
 * speeds and currents into arrays and a speed-to-current map, which subclasses read when
 * implementing the abstract per-component calculations.
 */
package com.alibaba.doraemon.impl.health.Statistics.power;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * 功耗统计策略，通过PowerProfile获取各部件的功耗系数
 */
public abstract class BatteryUsageStrategy {

    /**
     * Sentinel -1 for a value that cannot be computed; it equals the -1 that
     * PerfUtils.getJiffiesUnit returns on failure.
     */
    public static int ERR_NOT_CALC_VAL = -1;
    protected PowerProfile powerProfile = null;
    protected int speedSteps = 0;//cpu频率级数
    protected double[] powerCpuNormal = null; //各频率下的耗电量
    protected double[] powerFreq = null;// 各cpu频率
    protected Map<Double, Double> powerFreqProfile = null;//各频率与耗电量的对应表 freq:current
    protected String processName = null;
    protected Context context = null;

    protected BatteryUsageStrategy(Context ctx) {
        super();
        context = ctx;
        powerProfile = new PowerProfile(ctx);
        speedSteps = powerProfile.getNumSpeedSteps();
        powerCpuNormal = new double[speedSteps];
        powerFreq = new double[speedSteps];
        powerFreqProfile = new HashMap<Double, Double>();
        for (int p = 0; p < speedSteps; p++) {
            powerCpuNormal[p] = powerProfile.getAveragePower("cpu.active", p);
            powerFreq[p] = powerProfile.getAveragePower("cpu.speeds", p);
            // Speeds are map keys, so two steps with the same speed keep only the later current,
            // while the arrays keep both.
            powerFreqProfile.put(powerFreq[p], powerCpuNormal[p]);
        }
    }

    /**
     * 更新当前时间点的统计信息
     */
    public abstract void update();

    public abstract double calcWakelockUsage();

    public abstract double calcWifiOnUsage();

    public abstract double calcCPUUsage();

    public abstract double calcDataTransferUsage();

    public abstract double calcScreenUsage();

    public abstract double calcSensorUsage();
}
