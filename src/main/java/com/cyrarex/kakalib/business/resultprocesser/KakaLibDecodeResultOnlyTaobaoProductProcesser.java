package com.cyrarex.kakalib.business.resultprocesser;

import android.support.v4.app.FragmentActivity;

import com.cyrarex.kaka.decode.DecodeResult;
import com.cyrarex.kakalib.KakaLibScanController;

/**
 * Goods bar codes only: each is looked up in the shopping client's search; any other code is
 * left unhandled and the scan goes on.
 */
public class KakaLibDecodeResultOnlyTaobaoProductProcesser extends KakaLibDecodeResultAccessMtopProcesser {

    public KakaLibDecodeResultOnlyTaobaoProductProcesser(KakaLibScanController scanController, FragmentActivity activityContext) {
        super(scanController, activityContext);
    }

    @Override
    public boolean processDecodeResult(DecodeResult result) {
        if (result.type == DecodeResult.TYPE_QR) {
            scanController.getPreviewController().restartPreviewModeAndRequestOneFrame();
            return false;
        }
        handleBarCodeDecodeResult(result);
        return true;
    }
}
