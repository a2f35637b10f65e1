/*
 * Ties together memory-threshold callbacks, leak watching and heap dumps for debug builds. start
 * turns on ActivityLeakMonitor, ImageLeakMonitor and the periodic MemoryState checker, and
 * registers mMemoryListener. When MemoryState reports high usage, or moderate usage in the
 * background, the listener builds an OOMInfo report and sends it as a local warning. It then
 * queues a heap dump on a low-priority thread in the "OOMMonitor" group. The flags mOom and mBGOom
 * make each kind of report fire once; start resets only mOom.
 */
package com.alibaba.doraemon.impl.health.monitor.offline.oom;

import android.app.Application;
import android.os.Debug;
import android.os.Environment;

import com.alibaba.doraemon.Doraemon;
import com.alibaba.doraemon.DoraemonLog;
import com.alibaba.doraemon.Priority;
import com.alibaba.doraemon.impl.health.LocalModeImpl;
import com.alibaba.doraemon.threadpool.Thread;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

public class MemoryMonitor {

    private static final String TAG = "OOMMonitor";

    private Application         mApplication;
    private boolean             mIsStarted       = false;
    /**
     * Both dump tasks are created by the constructor only in debug mode; otherwise they stay null
     * and the queued tasks do nothing.
     */
    private Runnable            mDumpOOMRunnable = null;
    private Runnable            mDumpBgRunnable  = null;
    private MemoryState.MemoryListener mMemoryListener = new MemoryState.MemoryListener() {

        @Override
        public void onMemoryWarnInBg() {
            // mBGOom is never reset in this class, so the background report and dump happen at
            // most once per instance.
            if (!mBGOom && mIsStarted) {
                OOMInfo ooo = new OOMInfo();
                Debug.MemoryInfo info = new Debug.MemoryInfo();
                Debug.getMemoryInfo(info);
                ooo.setMemInfo(info);
                ooo.setmImageMemoryStatus(ImageLeakMonitor.getInstance(mApplication).dumpImageMemoryInfo());

                LocalModeImpl.getInstance(mApplication).notifyWarn(3, ooo.toJson().toString());
                mBGOom = true;
                Thread t = (Thread)Doraemon.getArtifact("THREAD");
                t.addThread2Group("OOMMonitor");
                t.setPriority(Priority.LOW);
                t.start(new Runnable() {

                    @Override
                    public void run() {
                        // Rechecked on the worker thread because stop may run between queuing and
                        // execution; the foreground task below does not make this check.
                        if (mIsStarted) {
                            if (mDumpBgRunnable != null) {
                                mDumpBgRunnable.run();
                            }
                        }
                    }
                });
            }
        }

        @Override
        public void onMemoryWarn(float percentage) {
            if (!mOom && mIsStarted) {
                // MemoryState calls this only above 0.8, so this branch covers 0.8 up to 0.9. For
                // example 0.85 reports and dumps, while 0.95 does nothing and leaves mOom false,
                // so a later check that falls back into the band can still report.
                if (percentage < 0.9) {
                    OOMInfo ooo = new OOMInfo();
                    Debug.MemoryInfo info = new Debug.MemoryInfo();
                    Debug.getMemoryInfo(info);
                    ooo.setMemInfo(info);
                    ooo.setmImageMemoryStatus(ImageLeakMonitor.getInstance(mApplication).dumpImageMemoryInfo());

                    LocalModeImpl.getInstance(mApplication).notifyWarn(2, ooo.toJson().toString());

                    // Set before the dump is queued so the next periodic check does not start a
                    // second report.
                    mOom = true;
                    Thread t = (Thread)Doraemon.getArtifact("THREAD");
                    t.addThread2Group("OOMMonitor");
                    t.setPriority(Priority.LOW);
                    t.start(new Runnable() {

                        @Override
                        public void run() {
                            if (mDumpOOMRunnable != null) {
                                mDumpOOMRunnable.run();
                            }
                        }
                    });

                }

            }
        }

    };

    private boolean mOom  = false;
    private boolean mBGOom  = false;
    
    
    public MemoryMonitor(Application app){
        mApplication = app;
        int mode = Doraemon.getRunningMode();
        if(mode == Doraemon.MODE_DEBUG) {
            // Dumps go under external storage in a folder named after the package; for
            // com.example.app the foreground folder is …/com.example.app/MemoryMonitor/hprof/ and
            // the background one ends in bgHprof/.
            String mHprofDir = Environment.getExternalStorageDirectory()
                    .toString() + "/" + app.getPackageName()
                            + "/" + "MemoryMonitor/hprof/";
            String mBgDir = Environment.getExternalStorageDirectory().toString() + "/"
                    + app.getPackageName() + "/"
                    + "MemoryMonitor/bgHprof/";
            mDumpOOMRunnable = new OOMDumpHprof(mHprofDir);
            mDumpBgRunnable = new OOMDumpHprof(mBgDir);
        }
        // Sets the OOMMonitor group's concurrency to one before any dump task is queued in it.
        Thread t = (Thread)Doraemon.getArtifact("THREAD");
        t.addThread2Group("OOMMonitor");
        t.setGroupConcurrents(1);
    }

    public synchronized void start() {
        // Starts the sub-monitors only in debug mode and only once; each sub-monitor also has its
        // own guard.
        if (Doraemon.getRunningMode() == Doraemon.MODE_DEBUG && !mIsStarted) {
            ActivityLeakMonitor.getInstance(mApplication).startMonitor();
            ImageLeakMonitor.getInstance(mApplication).startMonitor();
            // The listener is registered before MemoryState starts its timer, so the first check
            // already has a receiver.
            MemoryState.getInstance(mApplication).registerMemoryListener(mMemoryListener);
            MemoryState.getInstance(mApplication).start();
            mOom = false;
            mIsStarted = true;
        }
    }

    /**
     * Stops every part regardless of mode; mOom and mBGOom keep their values.
     */
    public synchronized void stop() {
        ActivityLeakMonitor.getInstance(mApplication).stopMonitor();
        ImageLeakMonitor.getInstance(mApplication).stopMonitor();
        MemoryState.getInstance(mApplication).unregisterMemoryListener(mMemoryListener);
        MemoryState.getInstance(mApplication).stop();
        mIsStarted = false;
    }
    
    
    /**
     * watch the object of interest
     */
    public void watch(Object watchedReference) {
        // Forwarded only while started; ActivityLeakMonitor applies its own mode and started
        // checks as well.
        if (mIsStarted) {
            ActivityLeakMonitor.getInstance(mApplication).watch(watchedReference);
        }
    }

    /**
     * Non-static inner class; one instance exists per dump directory.
     */
    class OOMDumpHprof implements Runnable {
        private String mDir;

        public OOMDumpHprof(String dir){
            mDir = dir;
        }
        
        @Override
        public void run() {
            File dir = new File(mDir);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // clear all previous files.
            File[] fs = dir.listFiles();
            if (fs != null) {
                for (File f : fs) {
                    DoraemonLog.d(TAG, "delete file : " + f.getAbsolutePath());
                    f.delete();
                }
            }

            Date date = new Date();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
            String timestamp = sdf.format(date);
            String uuid = UUID.randomUUID().toString();
            // Keeps the first twelve hex digits by skipping the dash at index 8; for example
            // 123e4567-e89b-… becomes 123e4567e89b, giving hprof-<14-digit
            // timestamp>-123e4567e89b.hprof.
            uuid = uuid.substring(0, 8) + uuid.substring(9, 13);
            File file = new File(dir.getAbsolutePath(),
                    "hprof-" + timestamp + "-" + uuid
                            + ".hprof");
            try {
                DoraemonLog.d(TAG, "dump " + file.getAbsolutePath());
                // Writes the heap on this worker thread; an IOException is only printed and no
                // report of it is sent.
                Debug.dumpHprofData(file.getAbsolutePath());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    

}
