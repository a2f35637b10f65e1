package com.cyrarex.kakalib.business.decodeflow;

import android.graphics.Bitmap;

import com.cyrarex.kaka.decode.DecodeResult;
import com.cyrarex.kakalib.KakaLibScanController;
import com.cyrarex.kakalib.business.KakaLibImageWrapper;
import com.cyrarex.kakalib.business.resultprocesser.KakaLibAbsDecodeResultProcesser;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.Collection;
import java.util.EnumMap;
import java.util.Map;

/**
 * A flow that reads the given code formats with zxing, from a picture or an NV21 camera frame.
 */
class KakaLibZxingDecodeFlow extends KakaLibAbsDecodeFlow {

    private final Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
    private final boolean express;

    KakaLibZxingDecodeFlow(KakaLibScanController scanController, KakaLibAbsDecodeResultProcesser processer,
                           Collection<BarcodeFormat> formats, boolean tryHarder, boolean express) {
        super(scanController, processer);
        this.express = express;
        hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        if (tryHarder) {
            hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        }
    }

    @Override
    public DecodeResult decode(KakaLibImageWrapper image) {
        LuminanceSource source;
        if (image.bitmap != null) {
            Bitmap bitmap = image.bitmap;
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            int[] pixels = new int[w * h];
            bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
            source = new RGBLuminanceSource(w, h, pixels);
        } else if (image.yuv != null) {
            source = new PlanarYUVLuminanceSource(image.yuv, image.width, image.height, 0, 0,
                    image.width, image.height, false);
        } else {
            return null;
        }
        MultiFormatReader reader = new MultiFormatReader();
        try {
            Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)), hints);
            int type;
            if (result.getBarcodeFormat() == BarcodeFormat.QR_CODE) {
                type = DecodeResult.TYPE_QR;
            } else {
                type = express ? DecodeResult.TYPE_EXPRESS : DecodeResult.TYPE_BARCODE;
            }
            return new DecodeResult(type, result.getText());
        } catch (ReaderException e) {
            return null;
        } finally {
            reader.reset();
        }
    }
}
