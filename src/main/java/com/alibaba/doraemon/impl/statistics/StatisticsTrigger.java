/*
 * Runs one background HandlerThread that turns app foreground and background transitions, plus
 * periodic timers, into OnTriggerListener callbacks. App-state changes from the LIFECYCLE monitor
 * are posted as messages, so every listener callback and every rescheduling happens on that
 * thread. Each transition cancels pending samples of both kinds and starts the matching periodic
 * sample: every 10 minutes in the foreground, every 30 in the background. A first background
 * sample is posted at construction. Any Runnable can also be posted with a delay onto the same
 * thread.
 */
package com.alibaba.doraemon.impl.statistics;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.alibaba.doraemon.Doraemon;
import com.alibaba.doraemon.lifecycle.APPStateListener;
import com.alibaba.doraemon.lifecycle.LifecycleMonitor;

import java.util.ArrayList;
import java.util.List;

/**
 * 触发器
 */
public class StatisticsTrigger implements Handler.Callback {

    private static final String   TAG                      = "StatisticsTrigger";
    private static final int      CMD_ENTER_FOREGROUND     = 0x98977;
    private static final int      CMD_ENTER_BACKGROUND     = 0x98978;
    private static final int      CMD_FOREGROUND_SAMPLE    = 0x98979;
    private static final int      CMD_BACKGROUND_SAMPLE    = 0x98980;
    /**
     * The intervals are in milliseconds: 600000 for foreground and 1800000 for background
     * sampling.
     */
    private static final int      FOREGROUND_SAMPLE_INTERVAL = 10 * 60 * 1000;
    private static final int      BACKGROUND_SAMPLE_INTERVAL = 30 * 60 * 1000;
    private static StatisticsTrigger sInstance             = null;
    /**
     * Guarded by its own monitor. Dispatch holds that lock while iterating, so adds and removes
     * from other threads wait for a round to finish. A listener must not change the list from
     * inside its callback.
     */
    private final List<OnTriggerListener>   mOnTriggerListeners     = new ArrayList<OnTriggerListener>();
    private Handler               mHandler;
    /**
     * Lifecycle callbacks post messages instead of calling listeners directly, which moves all
     * dispatch onto the trigger thread.
     */
    private APPStateListener mAPPStateListener = new APPStateListener() {

        @Override
        public void onEnterForeground() {
            mHandler.sendEmptyMessage(CMD_ENTER_FOREGROUND);
        }

        @Override
        public void onEnterBackground() {
            mHandler.sendEmptyMessage(CMD_ENTER_BACKGROUND);
        }
    };

    /**
     * A background sample is queued straight away, whatever the app's actual state, so sampling
     * runs before the first transition arrives.
     */
    private StatisticsTrigger() {
        LifecycleMonitor lifecycleMonitor = (LifecycleMonitor)Doraemon.getArtifact("LIFECYCLE");
        lifecycleMonitor.registerAppStateListener(mAPPStateListener);
        HandlerThread handlerThread = new HandlerThread("Doraemon-StatisticsTrigger");
        handlerThread.start();
        mHandler = new Handler(handlerThread.getLooper(), this);
        mHandler.sendEmptyMessage(CMD_BACKGROUND_SAMPLE);
    }

    /**
     * Synchronized so only one instance, and so only one HandlerThread, is ever created.
     */
    public static synchronized StatisticsTrigger getInstance() {
        if (sInstance == null) {
            sInstance = new StatisticsTrigger();
        }

        return sInstance;
    }

    /**
     * 添加触发监听器
     * 
     * @param listener
     */
    public void addTriggerListener(OnTriggerListener listener) {
        if (listener != null) {
            synchronized (mOnTriggerListeners) {
                mOnTriggerListeners.add(listener);
            }
        }
    }

    /**
     * 添加触发监听器作为list的首
     * 
     * @param listener
     */
    public void addTriggerListenerAtHead(OnTriggerListener listener) {
        // Head insertion makes this listener run before all earlier-registered ones in each
        // dispatch round; the other two add methods both append.
        if (listener != null) {
            synchronized (mOnTriggerListeners) {
                mOnTriggerListeners.add(0, listener);
            }
        }
    }

    /**
     * 添加触发监听器作为list的尾
     * 
     * @param listener
     */
    public void addTriggerListenerAtEnd(OnTriggerListener listener) {
        if (listener != null) {
            synchronized (mOnTriggerListeners) {
                mOnTriggerListeners.add(mOnTriggerListeners.size(), listener);
            }
        }
    }

    /**
     * 移除触发监听器
     * 
     * @param listener
     */
    public void removeTriggerListener(OnTriggerListener listener) {
        if (listener != null) {
            synchronized (mOnTriggerListeners) {
                mOnTriggerListeners.remove(listener);
            }
        }
    }

    /**
     * 定时触发
     * 
     * @param runnable
     * @param delay
     */
    public void triggerAtFixedDelay(Runnable runnable, int delay) {
        // The delay is in milliseconds, and the runnable runs on the trigger thread, not the
        // caller's.
        if (runnable != null) {
            mHandler.postDelayed(runnable, delay);
        }
    }

    /**
     * remove定时触发
     * 
     * @param runnable
     */
    public void removeRunnabletrigger(Runnable runnable) {
        // Removes every pending post of this runnable; one that is already running is not
        // affected.
        if (mHandler != null) {
            mHandler.removeCallbacks(runnable);
        }
    }

    /**
     * Every message, including unknown ones, is reported as handled.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case CMD_ENTER_FOREGROUND: {
                // Cancelling both sample kinds ends the old cycle; otherwise two periodic chains
                // would run side by side after a transition.
                mHandler.removeMessages(CMD_BACKGROUND_SAMPLE);
                mHandler.removeMessages(CMD_FOREGROUND_SAMPLE);
                synchronized (mOnTriggerListeners) {
                    if (mOnTriggerListeners.size() > 0) {
                        for (OnTriggerListener listener : mOnTriggerListeners) {
                            listener.onEnterForeground();
                        }
                    }
                }
                mHandler.sendEmptyMessageDelayed(CMD_FOREGROUND_SAMPLE, FOREGROUND_SAMPLE_INTERVAL);
                break;
            }
            case CMD_ENTER_BACKGROUND: {
                mHandler.removeMessages(CMD_BACKGROUND_SAMPLE);
                mHandler.removeMessages(CMD_FOREGROUND_SAMPLE);
                synchronized (mOnTriggerListeners) {
                    if (mOnTriggerListeners.size() > 0) {
                        for (OnTriggerListener listener : mOnTriggerListeners) {
                            listener.onEnterBackground();
                        }
                    }
                }
                mHandler.sendEmptyMessageDelayed(CMD_BACKGROUND_SAMPLE, BACKGROUND_SAMPLE_INTERVAL);
                break;
            }
            case CMD_FOREGROUND_SAMPLE: {
                synchronized (mOnTriggerListeners) {
                    if (mOnTriggerListeners.size() > 0) {
                        for (OnTriggerListener listener : mOnTriggerListeners) {
                            listener.onForegroundSample();
                        }
                    }
                }
                // Each sample re-arms itself, so the cycle continues until the next transition
                // cancels it.
                mHandler.sendEmptyMessageDelayed(CMD_FOREGROUND_SAMPLE, FOREGROUND_SAMPLE_INTERVAL);
                break;
            }
            case CMD_BACKGROUND_SAMPLE: {
                synchronized (mOnTriggerListeners) {
                    if (mOnTriggerListeners.size() > 0) {
                        for (OnTriggerListener listener : mOnTriggerListeners) {
                            listener.onBackgroundSample();
                        }
                    }
                }
                mHandler.sendEmptyMessageDelayed(CMD_BACKGROUND_SAMPLE, BACKGROUND_SAMPLE_INTERVAL);
                break;
            }
            default:
                break;
        }
        return true;
    }

    /**
     * All four callbacks run on the trigger thread while the listener list is locked.
     */
    public static interface OnTriggerListener {

        /**
         * 进入前台
         */
        public void onEnterForeground();

        /**
         * 进入后台
         */
        public void onEnterBackground();

        /**
         * 前台进行，定时采样
         */
        public void onForegroundSample();

        /**
         * 后台进行，定时采样
         */
        public void onBackgroundSample();
    }

}
