package com.cyrarex.kakalib.business.resultprocesser;

import android.support.v4.app.FragmentActivity;

import com.cyrarex.kaka.decode.DecodeResult;
import com.cyrarex.kakalib.KakaLibScanController;
import com.cyrarex.kakalib.util.dialoghelper.KakaLibBarCodeDialogHelper;
import com.cyrarex.kakalib.views.KakaLibQrTextDialogFragment;

/**
 * The library's predefined processors.
 */
public class KakaLibDecodeResultProcesserBuilder {

    /** Goods bar codes only: a QR code is left unhandled and the scan goes on. */
    public static KakaLibAbsDecodeResultProcesser builderTaobaoProductProcesser(KakaLibScanController controller, FragmentActivity activity) {
        return new KakaLibDecodeResultOnlyTaobaoProductProcesser(controller, activity);
    }

    /** A picture from the album: its QR text is shown as it is; none found is said so. */
    public static KakaLibAbsDecodeResultProcesser builderQrFromAlbumRawProcesser(final KakaLibScanController controller, final FragmentActivity activity) {
        return new KakaLibAbsDecodeResultProcesser(controller, activity) {
            @Override
            public boolean processDecodeResult(DecodeResult result) {
                showDialog(KakaLibQrTextDialogFragment.newInstance(result.strCode), "qrText");
                return true;
            }

            @Override
            public boolean decodeFailed(Throwable e) {
                new KakaLibBarCodeDialogHelper(activity, controller).showNoQRCodeFoundDialog();
                return true;
            }
        };
    }
}
