package com.cyrarex.kakalib.business.decodeflow;

import com.cyrarex.kakalib.KakaLibScanController;
import com.cyrarex.kakalib.business.resultprocesser.KakaLibAbsDecodeResultProcesser;
import com.google.zxing.BarcodeFormat;

import java.util.Arrays;
import java.util.EnumSet;

/**
 * The library's predefined flows.
 */
public class KakaLibDecodeFlowBuilder {

    /** Goods bar codes. */
    private static final EnumSet<BarcodeFormat> PRODUCT_FORMATS = EnumSet.of(BarcodeFormat.EAN_13,
            BarcodeFormat.EAN_8, BarcodeFormat.UPC_A, BarcodeFormat.UPC_E);

    /** The codes printed on parcel waybills. */
    private static final EnumSet<BarcodeFormat> EXPRESS_FORMATS = EnumSet.of(BarcodeFormat.CODE_128,
            BarcodeFormat.CODE_39, BarcodeFormat.CODE_93, BarcodeFormat.ITF);

    public static KakaLibAbsDecodeFlow buildDecodeQROnlyFlow(KakaLibScanController controller, KakaLibAbsDecodeResultProcesser processer) {
        return new KakaLibZxingDecodeFlow(controller, processer, EnumSet.of(BarcodeFormat.QR_CODE), false, false);
    }

    public static KakaLibAbsDecodeFlow buildBarCodeDecodeFlow(KakaLibScanController controller, KakaLibAbsDecodeResultProcesser processer) {
        return new KakaLibZxingDecodeFlow(controller, processer, PRODUCT_FORMATS, false, false);
    }

    public static KakaLibAbsDecodeFlow buildDecodeExpressOnlyFlow(KakaLibScanController controller, KakaLibAbsDecodeResultProcesser processer) {
        return new KakaLibZxingDecodeFlow(controller, processer, EXPRESS_FORMATS, false, true);
    }

    public static KakaLibAbsDecodeFlow buildDecodeQRAndBarCodeFlow(KakaLibScanController controller, KakaLibAbsDecodeResultProcesser processer) {
        EnumSet<BarcodeFormat> formats = EnumSet.copyOf(PRODUCT_FORMATS);
        formats.add(BarcodeFormat.QR_CODE);
        return new KakaLibZxingDecodeFlow(controller, processer, formats, false, false);
    }

    /** A still picture gets one try, so it is read harder than a camera frame. */
    public static KakaLibAbsDecodeFlow buildQRCodeFromAlbumDecodeFlow(KakaLibScanController controller, KakaLibAbsDecodeResultProcesser processer) {
        return new KakaLibZxingDecodeFlow(controller, processer, Arrays.asList(BarcodeFormat.QR_CODE), true, false);
    }
}
