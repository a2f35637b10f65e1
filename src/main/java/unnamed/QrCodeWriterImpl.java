package unnamed;

import com.alibaba.android.babylon.common.qrcode.BarcodeFormat;
import com.alibaba.android.babylon.common.qrcode.EncodeHintType;
import com.alibaba.android.babylon.common.qrcode.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.EnumMap;
import java.util.Map;

/**
 * QR code writer on top of the ZXing library's encoder; the hints of the app's own
 * {@link EncodeHintType} are passed on under the library's names.
 */
public final class QrCodeWriterImpl implements BarcodeWriter {

    @Override
    public BitMatrix encode(String contents, BarcodeFormat format, int width, int height,
                            Map<EncodeHintType, ?> hints) throws WriterException {
        if (format != BarcodeFormat.QR_CODE) {
            throw new IllegalArgumentException("Can only encode QR_CODE, but got " + format);
        }
        Map<com.google.zxing.EncodeHintType, Object> libraryHints = null;
        if (hints != null) {
            libraryHints = new EnumMap<com.google.zxing.EncodeHintType, Object>(com.google.zxing.EncodeHintType.class);
            for (Map.Entry<EncodeHintType, ?> hint : hints.entrySet()) {
                libraryHints.put(com.google.zxing.EncodeHintType.valueOf(hint.getKey().name()), hint.getValue());
            }
        }
        try {
            return new QRCodeWriter().encode(contents, com.google.zxing.BarcodeFormat.QR_CODE, width, height, libraryHints);
        } catch (com.google.zxing.WriterException e) {
            throw new WriterException(e.getMessage());
        }
    }
}
