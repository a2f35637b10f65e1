package com.cyrarex.kakalib;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.cyrarex.kaka.decode.DecodeResult;
import com.cyrarex.kakalib.business.KakaLibImageWrapper;
import com.cyrarex.kakalib.business.KakaLibPreviewController;
import com.cyrarex.kakalib.business.decodeflow.KakaLibAbsDecodeFlow;
import com.cyrarex.kakalib.util.KakaLibLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs the scan: camera frames go through the current preview flow, an album picture through the
 * album flow; a found code goes to the flow's processor on the main thread, with the preview's
 * feedback. A frame with no code asks for the next one.
 */
public class KakaLibScanController {

    private static final String TAG = "KakaLibScanController";
    /** Album pictures are read at most this many pixels on a side. */
    private static final int MAX_ALBUM_SIDE = 1280;

    private final KakaLibPreviewController previewController;
    private final FragmentActivity activity;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<KakaLibAbsDecodeFlow> flows = new ArrayList<KakaLibAbsDecodeFlow>();
    private KakaLibAbsDecodeFlow currentPreviewDecodeFlow;
    private KakaLibAbsDecodeFlow mAlbumDecodeFlow;

    public KakaLibScanController(KakaLibPreviewController previewController, FragmentActivity activity) {
        this.previewController = previewController;
        this.activity = activity;
    }

    public KakaLibPreviewController getPreviewController() {
        return previewController;
    }

    public FragmentActivity getActivity() {
        return activity;
    }

    public void registerDecodeResultProcesser(KakaLibAbsDecodeFlow flow) {
        if (!flows.contains(flow)) {
            flows.add(flow);
        }
    }

    public void setCurrentPreviewDecodeFlow(KakaLibAbsDecodeFlow flow) {
        currentPreviewDecodeFlow = flow;
    }

    public KakaLibAbsDecodeFlow getCurrentPreviewDecodeFlow() {
        return currentPreviewDecodeFlow;
    }

    /** Switches to the registered flow of that name and scans on with it. */
    public void setCurrentPreviewDecodeFlowByTag(String tag) {
        for (KakaLibAbsDecodeFlow flow : flows) {
            if (TextUtils.equals(flow.getFlowName(), tag)) {
                currentPreviewDecodeFlow = flow;
                previewController.restartPreviewModeAndRequestOneFrame();
                return;
            }
        }
    }

    public void setmAlbumDecodeFlow(KakaLibAbsDecodeFlow flow) {
        mAlbumDecodeFlow = flow;
    }

    public KakaLibAbsDecodeFlow getmAlbumDecodeFlow() {
        return mAlbumDecodeFlow;
    }

    /** A camera frame (NV21) for the current preview flow. */
    public void decodePreviewFrame(byte[] data, int width, int height) {
        KakaLibAbsDecodeFlow flow = currentPreviewDecodeFlow;
        if (flow == null) {
            return;
        }
        decode(flow, KakaLibImageWrapper.fromYuv(data, width, height), false);
    }

    /** Reads the picture at the path with the album flow, off the main thread. */
    public void performDecodeDecode(final String path) {
        final KakaLibAbsDecodeFlow flow = mAlbumDecodeFlow;
        if (flow == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap;
                try {
                    bitmap = loadPicture(path);
                } catch (final Throwable e) {
                    deliverFailure(flow, e);
                    return;
                }
                if (bitmap == null) {
                    deliverFailure(flow, new IllegalArgumentException("not a picture: " + path));
                    return;
                }
                decode(flow, KakaLibImageWrapper.fromBitmap(bitmap), true);
            }
        }, TAG).start();
    }

    private static Bitmap loadPicture(String path) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        int sample = 1;
        while (Math.max(opts.outWidth, opts.outHeight) / sample > MAX_ALBUM_SIDE) {
            sample *= 2;
        }
        opts = new BitmapFactory.Options();
        opts.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, opts);
    }

    private void decode(final KakaLibAbsDecodeFlow flow, KakaLibImageWrapper image, final boolean fromAlbum) {
        final DecodeResult result;
        try {
            result = flow.decode(image);
        } catch (Throwable e) {
            KakaLibLog.Loge(TAG, "decode failed: " + e);
            deliverFailure(flow, e);
            return;
        }
        if (result == null) {
            if (fromAlbum) {
                deliverFailure(flow, null);
            } else {
                previewController.requestCameraFrame();
            }
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                previewController.stopCameraFrame();
                previewController.playScanSuccessSound();
                previewController.playLockAnim(result);
                flow.getProcesser().processDecodeResult(result);
            }
        });
    }

    private void deliverFailure(final KakaLibAbsDecodeFlow flow, final Throwable e) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!flow.getProcesser().decodeFailed(e)) {
                    previewController.restartPreviewModeAndRequestOneFrame();
                }
            }
        });
    }
}
