package com.alibaba.doraemon.lifecycle;

/**
 * Hears the application go to the background (no activity started) and come back.
 */
public interface APPStateListener {

    public void onEnterBackground();

    public void onEnterForeground();
}
