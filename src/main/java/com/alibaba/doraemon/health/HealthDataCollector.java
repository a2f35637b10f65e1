package com.alibaba.doraemon.health;

/**
 * Receives the data a health record gathered, once Health.stopRecord ends it.
 */
public interface HealthDataCollector {

    public void onDataCollect(String data);
}
