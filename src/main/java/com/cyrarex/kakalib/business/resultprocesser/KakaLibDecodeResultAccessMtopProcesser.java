package com.cyrarex.kakalib.business.resultprocesser;

import android.support.v4.app.FragmentActivity;

import com.cyrarex.kaka.decode.DecodeResult;
import com.cyrarex.kakalib.KakaLibScanController;
import com.cyrarex.kakalib.util.KakaLibCallTaoBaoClientUtil;
import com.cyrarex.kakalib.views.KakaLibQRUrlDialogFragment;
import com.cyrarex.kakalib.views.KakaLibQrTextDialogFragment;

import java.util.regex.Pattern;

/**
 * The default handling: a QR code holding a web link is shown in the link dialog, any other
 * text in the text dialog; a bar code is looked up in the shopping client's search.
 */
public class KakaLibDecodeResultAccessMtopProcesser extends KakaLibAbsDecodeResultProcesser {

    private static final Pattern WEB_URL = Pattern.compile("^(?i)(https?)://\\S+$");

    public KakaLibDecodeResultAccessMtopProcesser(KakaLibScanController scanController, FragmentActivity activityContext) {
        super(scanController, activityContext);
    }

    @Override
    public boolean processDecodeResult(DecodeResult result) {
        if (result.type == DecodeResult.TYPE_QR) {
            handleQRCodeDecodeResult(result);
        } else {
            handleBarCodeDecodeResult(result);
        }
        return true;
    }

    protected void handleQRCodeDecodeResult(DecodeResult result) {
        String code = result.strCode == null ? "" : result.strCode.trim();
        if (WEB_URL.matcher(code).matches()) {
            showDialog(KakaLibQRUrlDialogFragment.newInstance(code), "qrUrl");
        } else {
            showDialog(KakaLibQrTextDialogFragment.newInstance(result.strCode), "qrText");
        }
    }

    protected void handleBarCodeDecodeResult(DecodeResult result) {
        KakaLibCallTaoBaoClientUtil.goTaobaoClientSearchListActivity(activityContext, result.strCode);
        scanController.getPreviewController().restartPreviewModeAndRequestOneFrame();
    }
}
