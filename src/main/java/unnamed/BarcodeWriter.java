package unnamed;

import com.alibaba.android.babylon.common.qrcode.BarcodeFormat;
import com.alibaba.android.babylon.common.qrcode.EncodeHintType;
import com.alibaba.android.babylon.common.qrcode.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.Map;

/**
 * Encodes text as a two-dimensional barcode of the given format and size.
 */
public interface BarcodeWriter {

    BitMatrix encode(String contents, BarcodeFormat format, int width, int height,
                     Map<EncodeHintType, ?> hints) throws WriterException;
}
