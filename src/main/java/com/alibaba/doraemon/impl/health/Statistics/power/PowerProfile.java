package com.alibaba.doraemon.impl.health.Statistics.power;

import android.content.Context;

import com.alibaba.doraemon.DoraemonLog;

import java.lang.reflect.Method;

/**
 * The device's power profile (milliamps drawn by each component), read through the system's own
 * com.android.internal.os.PowerProfile. Where the system has none, or lacks a value, the values
 * are 0 and there are no speed steps.
 */
public class PowerProfile {

    private static final String TAG = "PowerProfile";

    private Object mProfile;

    public PowerProfile(Context context) {
        try {
            Class<?> clz = Class.forName("com.android.internal.os.PowerProfile");
            mProfile = clz.getConstructor(Context.class).newInstance(context);
        } catch (Throwable t) {
            DoraemonLog.w(TAG, "no power profile: " + t);
        }
    }

    public int getNumSpeedSteps() {
        Object steps = call("getNumSpeedSteps", new Class<?>[0]);
        if (steps == null) {
            steps = call("getNumSpeedStepsInCpuCluster", new Class<?>[]{int.class}, 0);
        }
        return steps instanceof Integer ? (Integer) steps : 0;
    }

    public double getAveragePower(String type) {
        Object value = call("getAveragePower", new Class<?>[]{String.class}, type);
        return value instanceof Double ? (Double) value : 0;
    }

    public double getAveragePower(String type, int level) {
        Object value = call("getAveragePower", new Class<?>[]{String.class, int.class}, type, level);
        return value instanceof Double ? (Double) value : 0;
    }

    private Object call(String name, Class<?>[] types, Object... args) {
        if (mProfile == null) {
            return null;
        }
        try {
            Method method = mProfile.getClass().getMethod(name, types);
            return method.invoke(mProfile, args);
        } catch (Throwable t) {
            return null;
        }
    }
}
