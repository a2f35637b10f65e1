package com.cyrarex.kakalib.util.dialoghelper;

import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;

import com.alibaba.android.babylon.R;
import com.cyrarex.kakalib.KakaLibScanController;
import com.cyrarex.kakalib.util.KakaLibResourceUtil;
import com.cyrarex.kakalib.views.KakaLibTextDialogFragment;

/**
 * Dialogs of a scan that found nothing; when one goes away the scan goes on.
 */
public class KakaLibBarCodeDialogHelper {

    private final FragmentActivity activity;
    private final KakaLibScanController scanController;

    public KakaLibBarCodeDialogHelper(FragmentActivity activity, KakaLibScanController scanController) {
        this.activity = activity;
        this.scanController = scanController;
    }

    public void showNoQRCodeFoundDialog() {
        KakaLibTextDialogFragment dialog = KakaLibTextDialogFragment.newInstance(activity.getString(
                KakaLibResourceUtil.getStringIdByName(activity, "kakalib_no_qrcode_found", R.string.kakalib_no_qrcode_found)));
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                scanController.getPreviewController().restartPreviewModeAndRequestOneFrame();
            }
        });
        dialog.show(activity.getSupportFragmentManager(), "noQRCode");
    }
}
