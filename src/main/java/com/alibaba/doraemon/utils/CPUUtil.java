package com.alibaba.doraemon.utils;

/**
 * CPU facts.
 */
public class CPUUtil {

    public static int getNumCores() {
        return Math.max(1, Runtime.getRuntime().availableProcessors());
    }
}
