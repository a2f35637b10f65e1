/*
 * Measures Java heap growth per activity visit and keeps a persisted daily heap peak. On resume,
 * the heap and image-bitmap memory are sampled and stored under the activity's key. On stop, that
 * sample is removed and, if at least 2 s passed, a new sample is taken and heap growth minus image
 * growth is reported. Every sample, and in gray mode every OutOfMemoryError, also updates the
 * daily peak kept by PerformancePerf, and the previous day's peak is reported once the date
 * changes. start registers the lifecycle and crash callbacks once, and stop unregisters them.
 */
package com.alibaba.doraemon.impl.health.Statistics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.alibaba.doraemon.Doraemon;
import com.alibaba.doraemon.DoraemonLog;
import com.alibaba.doraemon.crash.CrashHandler;
import com.alibaba.doraemon.crash.CrashMonitor;
import com.alibaba.doraemon.image.ImageMagician;
import com.alibaba.doraemon.impl.health.PerformancePerf;
import com.alibaba.doraemon.lifecycle.ActivityLifecycleCallbacksCompat;
import com.alibaba.doraemon.lifecycle.LifecycleMonitor;
import com.alibaba.doraemon.utils.MemoryUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class MemoryStatistics {

    /**
     * Key of the most recently resumed activity, built by activity2String.
     */
    public String mCurActivity;

    /**
     * Minimum time in ms between resume and stop for a visit to be reported. Shorter visits are
     * dropped.
     */
    private static final int MEMORY_SAMPLE_DURATION = 2 * 1000;

    private static final int MEMORY_WARN_INTERVAL = 60 * 60 * 1000;

    /**
     * Resume samples keyed by activity2String. An entry lives from onActivityResumed until the
     * matching onActivityStopped removes it.
     */
    final HashMap<String, MemSample> mSamplesMap = new HashMap<String, MemSample>();

    private Context mContext;

    private long mDalvikWarnTime;

    private long mImageWarnTime;

    /**
     * Heap limit from Runtime.maxMemory, read once and used as the denominator of the reported
     * percentages.
     */
    private long mDalvikMax;

    private boolean mIsStart = false;

    private static final int MEMORY_SAMPLE_DELAY = 10*1000;

    /**
     * Day-granularity format, so peak records are compared and rolled over per calendar day.
     */
    private final SimpleDateFormat mFileNameSdf = new SimpleDateFormat("yyyy-MM-dd");

    public MemoryStatistics(Context context) {
        mContext = context;
        mDalvikMax = Runtime.getRuntime().maxMemory();
        // Registers the monitor points here, so they exist before any sample is committed.
        HealthStatistics.initMoTuDimension();
    }

    /**
     * Guarded by mIsStart, so repeated calls register the callbacks only once. stop clears the
     * flag and unregisters without checking it.
     */
    public synchronized void start() {
        if (!mIsStart) {
            LifecycleMonitor lifecycleMonitor = (LifecycleMonitor) Doraemon.getArtifact("LIFECYCLE");
            lifecycleMonitor.registerActivityLifecycleCallbacks(mLifecycleCallbacks);

            CrashMonitor crashMonitor = (CrashMonitor) Doraemon.getArtifact("CRASHMONITOR");
            crashMonitor.registerCrashHandler(mCrashHandler);

            mIsStart = true;
        }
    }

    public synchronized void stop() {
        LifecycleMonitor lifecycleMonitor = (LifecycleMonitor) Doraemon.getArtifact("LIFECYCLE");
        lifecycleMonitor.unregisterActivityLifecycleCallbacks(mLifecycleCallbacks);

        CrashMonitor crashMonitor = (CrashMonitor) Doraemon.getArtifact("CRASHMONITOR");
        crashMonitor.unregisterCrashHandler(mCrashHandler);

        mIsStart = false;
    }

    static final class MemSample {
        long time;

        long memDalvik;

        long memImage;

        private MemSample() {}
    }

    private ActivityLifecycleCallbacksCompat mLifecycleCallbacks = new ActivityLifecycleCallbacksCompat() {

        @Override
        public void onActivityStopped(Activity activity) {
            // The key includes the instance hash, so two live instances of the same activity class
            // keep separate samples.
            String curName = activity2String(activity);
            MemSample memSample = mSamplesMap.remove(curName);
            if (null != memSample) {
                long duration = System.currentTimeMillis() - memSample.time;
                // The sample is removed before this check, so a visit shorter than 2000 ms leaves
                // no stale entry behind.
                if (duration >= MEMORY_SAMPLE_DURATION) {
                    MemSample curSample = doSample(System.currentTimeMillis());
                    // Reported with the class name alone, without the hash used for the map key.
                    reportSample(activity.getClass().getName(), memSample, curSample);
                }
            }
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            mCurActivity = activity2String(activity);
            MemSample sample = doSample(System.currentTimeMillis());
            mSamplesMap.put(mCurActivity, sample);
        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

    };

    private MemSample doSample(long time) {
        MemSample sample = new MemSample();
        sample.time = time;

        // Uses element 1 of getHeapDalvik scaled by 1024. The crash handler uses the same
        // expression, so peaks from both paths are comparable.
        sample.memDalvik = MemoryUtil.getHeapDalvik()[1] * 1024L;
        ImageMagician imageMagician = (ImageMagician) Doraemon.getArtifact("IMAGE");
        sample.memImage = imageMagician.getImageBitmapMemorySize();
        // Every sample also feeds the daily peak record.
        recordPeakValue(sample.memDalvik);
        return sample;
    }

    private void reportSample(String activity, MemSample prev, MemSample cur) {
        long memIncrement = cur.memDalvik - prev.memDalvik;
        long imgIncrement = cur.memImage - prev.memImage;
        // Image-bitmap growth is subtracted from heap growth. For example, heap +10 MB and images
        // +4 MB give 6 MB, while images +12 MB gives -2 MB, which is not reported.
        long increment = memIncrement - imgIncrement;
        DoraemonLog.d("MemoryStatistics", activity + " reportMemoryIncrement  increment=" + increment);
        if (increment > 0) {
            HealthStatistics.reportMemoryIncrement(activity, mDalvikMax, increment, cur.time - prev.time);
        }
    }

    private CrashHandler mCrashHandler = new CrashHandler() {
        @Override
        public void onCaughtCrash(Thread crashedThread, Throwable throwable) {
            // Only in gray running mode and only for OutOfMemoryError, the heap at crash time is
            // recorded as a possible peak.
            if (Doraemon.MODE_GRAY == Doraemon.getRunningMode()) {
                if (throwable instanceof OutOfMemoryError) {
                    final long memDalvik = MemoryUtil.getHeapDalvik()[1] * 1024L;
                    recordPeakValue(memDalvik);
                }
            }
        }
    };

    /**
     * Keeps one stored peak and its day. If the stored day differs from today and a positive peak
     * exists, that peak is reported and replaced by the current value with today's date.
     * Otherwise, a larger value overwrites the stored one. Example: stored 100 from an earlier day
     * with current 80 reports 100 and stores 80; on the same day, 120 replaces 100.
     */
    private void recordPeakValue(long memDalvik) {
        String dateStr = mFileNameSdf.format(new Date());
        String recordDateStr = PerformancePerf.getPeakValueDate(mContext);
        long recordValue = PerformancePerf.getPeakValue(mContext);
        if (!dateStr.equals(recordDateStr) && recordValue > 0) {
            PerformancePerf.removePeakRecord(mContext);
            HealthStatistics.reportPeakMemory(mDalvikMax, recordValue);
            PerformancePerf.putPeakValue(mContext, memDalvik);
            PerformancePerf.putPeakValueDate(mContext, dateStr);
        } else if (memDalvik > recordValue) {
            PerformancePerf.putPeakValue(mContext, memDalvik);
        }
    }

    private String activity2String(Activity activity) {
        // Class name directly followed by the instance hashCode, with no separator.
        return activity.getClass().getName() + activity.hashCode();
    }

}
