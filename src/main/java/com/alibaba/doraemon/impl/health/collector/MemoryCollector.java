/*
 * Turns image-loading events from the IMAGE artifact into category-1 data points for
 * LocalModeImpl, each carrying the image's size. startRecord registers a single listener on the UI
 * thread, and stopRecord unregisters it there. mIsStart is updated as soon as the work is passed
 * to CallbackUtils.runOnUiThread, before the registration itself has necessarily run.
 */
package com.alibaba.doraemon.impl.health.collector;

import android.content.Context;
import android.view.View;

import com.alibaba.doraemon.Doraemon;
import com.alibaba.doraemon.image.ImageEventListener;
import com.alibaba.doraemon.image.ImageMagician;
import com.alibaba.doraemon.impl.health.LocalModeImpl;
import com.alibaba.doraemon.utils.CallbackUtils;

public class MemoryCollector {

    /**
     * These are the type codes passed to notifyData, one for each add or release of a bitmap or of
     * image bytes.
     */
    public static final int TYPE_IMAGE_BITMAP_ADD       = 285059;
    public static final int TYPE_IMAGE_BITMAP_DES       = 4559987;
    public static final int TYPE_IMAGE_IMAGEBYTES_ADD   = 283177;
    public static final int TYPE_IMAGE_IMAGEBYTES_DES   = 4536217;

    private boolean mIsStart;
    private Context mContext;
    private ImageEventListener mListener = new ImageEventListener () {
        @Override
        public void onImageProcessListener(int evtType, View view, String url, long size) {
            // Event types 4 to 7 are forwarded. Any other type is ignored, as are the overflow,
            // error and progress callbacks below.
            switch (evtType) {
                case 4:
                    LocalModeImpl.getInstance(mContext).notifyData(1, TYPE_IMAGE_BITMAP_ADD, size);
                    break;
                case 5:
                    LocalModeImpl.getInstance(mContext).notifyData(1, TYPE_IMAGE_BITMAP_DES, size);
                    break;
                case 6:
                    LocalModeImpl.getInstance(mContext).notifyData(1, TYPE_IMAGE_IMAGEBYTES_ADD, size);
                    break;
                case 7:
                    LocalModeImpl.getInstance(mContext).notifyData(1, TYPE_IMAGE_IMAGEBYTES_DES, size);
                    break;
            }
        }

        @Override
        public void onMemoryOverflow(long imgSize, long limitSize, String[] exceedImgUrls) {}

        @Override
        public void onError(int type, String exception, String imgUrl, View view) {}

        @Override
        public void onDownloadProgressListener(View view, int p, String progress) {}
    };

    public MemoryCollector(Context context) {
        mContext = context;
    }

    public synchronized void startRecord() {
        // The guard keeps repeated starts from registering the same listener more than once.
        if ( !mIsStart ) {
            CallbackUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ImageMagician magician = (ImageMagician) Doraemon.getArtifact("IMAGE");
                    magician.registerEventListener(mListener);
                }
            });
            mIsStart = true;
        }
    }

    /**
     * This runs the unregistration even when recording was never started.
     */
    public synchronized void stopRecord() {
        CallbackUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ImageMagician magician = (ImageMagician) Doraemon.getArtifact("IMAGE");
                magician.unregisterEventListener(mListener);
            }
        });

        mIsStart = false;
    }

}
