package com.cyrarex.kakalib.business.resultprocesser;

import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;

import com.cyrarex.kaka.decode.DecodeResult;
import com.cyrarex.kakalib.KakaLibScanController;
import com.cyrarex.kakalib.views.KaDialogFragment;

/**
 * Handles what a decode flow found. When the shown result goes away, the scan goes on (a screen
 * with no camera closes instead, see its preview controller).
 */
public abstract class KakaLibAbsDecodeResultProcesser {

    protected final KakaLibScanController scanController;
    protected final FragmentActivity activityContext;

    public KakaLibAbsDecodeResultProcesser(KakaLibScanController scanController, FragmentActivity activityContext) {
        this.scanController = scanController;
        this.activityContext = activityContext;
    }

    /** Returns whether the result was handled. */
    public abstract boolean processDecodeResult(DecodeResult result);

    /**
     * The image held no code (e is null) or reading it failed. Returns whether the failure was
     * handled; unhandled, the preview goes on scanning.
     */
    public boolean decodeFailed(Throwable e) {
        return false;
    }

    protected void showDialog(KaDialogFragment dialog, String tag) {
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                scanController.getPreviewController().restartPreviewModeAndRequestOneFrame();
            }
        });
        dialog.show(activityContext.getSupportFragmentManager(), tag);
    }
}
