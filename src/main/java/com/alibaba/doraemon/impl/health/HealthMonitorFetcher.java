/*
 * Supplies the health artifact: init creates a new HealthImpl and ignores the context, and
 * getArtifact returns that instance, or null before init.
 */
package com.alibaba.doraemon.impl.health;

import android.content.Context;

import com.alibaba.doraemon.ArtifactFetcher;
import com.alibaba.doraemon.health.Health;

public class HealthMonitorFetcher implements ArtifactFetcher {

    private Health monitor;

    @Override
    public Object getArtifact() {
        return monitor;
    }

    @Override
    public void init(Context ctx) {
        monitor = new HealthImpl();
    }
}
