/*
 * Hooks the "IMAGE" artifact's event stream so that memory-overflow events become local warnings.
 * A lazily created singleton holds one listener: startMonitor registers it in debug mode and
 * stopMonitor unregisters it. dumpImageMemoryInfo returns the artifact's current image-memory
 * snapshot, which MemoryMonitor attaches to its reports.
 */
package com.alibaba.doraemon.impl.health.monitor.offline.oom;

import android.app.Application;
import android.view.View;

import com.alibaba.doraemon.Doraemon;
import com.alibaba.doraemon.image.ImageEventListener;
import com.alibaba.doraemon.image.ImageMagician;
import com.alibaba.doraemon.image.ImageMemoryStatus;
import com.alibaba.doraemon.impl.health.LocalModeImpl;

public class ImageLeakMonitor {

    private Application mApplication;
    private static ImageLeakMonitor mInstance;
    private boolean             mIsStarted = false;
    
    /**
     * Only onMemoryOverflow acts; download-progress, processing and error events are ignored.
     */
    private ImageEventListener  mListener    = new ImageEventListener() {

        @Override
        public void onDownloadProgressListener(View view, int progress, String url) {
        }

        @Override
        public void onImageProcessListener(int event, View view, String url, long value) {
        }

        @Override
        public void onError(int errCode, String errDes, String url, View view) {
        }

        @Override
        public void onMemoryOverflow(long max, long current, String[] strs) {
            StringBuilder strBuilder = new StringBuilder();
            // The strings are joined with no separator; a null or empty array yields an empty
            // message, which is still sent as warning type 1.
            if (strs != null && strs.length > 0) {
                for (String str : strs) {
                    strBuilder.append(str);
                }
            }
            LocalModeImpl.getInstance(mApplication).notifyWarn(1, strBuilder.toString());
        }
    };
    
    
    
    public ImageLeakMonitor(Application appli){
        mApplication = appli;
    }
    
    /**
     * Keeps the application from the first call; later arguments are ignored.
     */
    public static synchronized ImageLeakMonitor getInstance(Application appli){
        if (mInstance == null) {
            mInstance = new ImageLeakMonitor(appli);
        }
        return mInstance;
    }
    
    public synchronized void startMonitor(){
        int mode = Doraemon.getRunningMode();
        // Guarded by mIsStarted so the same listener is not registered twice.
        if (mode == Doraemon.MODE_DEBUG && !mIsStarted){
            ImageMagician magician = (ImageMagician)Doraemon.getArtifact("IMAGE");
            magician.registerEventListener(mListener);
            mIsStarted = true;
        }
    }
    
    /**
     * Unregisters regardless of mode or started state.
     */
    public synchronized void stopMonitor(){
        ImageMagician magician = (ImageMagician)Doraemon.getArtifact("IMAGE");
        magician.unregisterEventListener(mListener);
        mIsStarted = false;
    }
    
    /**
     * Works whether or not the monitor is started, since it only queries the artifact.
     */
    public ImageMemoryStatus dumpImageMemoryInfo(){
        ImageMagician magician = (ImageMagician)Doraemon.getArtifact("IMAGE");
        return magician.dumpImageMemory();
    }
    
    
    
}
