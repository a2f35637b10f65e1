package unnamed;

import com.alibaba.android.babylon.common.qrcode.BarcodeFormat;
import com.alibaba.android.babylon.common.qrcode.EncodeHintType;
import com.alibaba.android.babylon.common.qrcode.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.Map;

/**
 * 多条码写入器外观类， 它根据指定的二维码类型查找二维码写入器。
 *
 */
public final class QrCodeWriter implements BarcodeWriter {

  /**
   * Encodes contents with the writer for the given format.
   *
   * @param contents The string to encode
   * @param format The barcode format to encode.
   * @param width The desired width in pixels
   * @param height The desired height in pixels
   * @param hints
   * @return {@link BitMatrix} representing encoded barcode image
   * @throws WriterException if contents cannot be encoded to a supported format
   */
  @Override
  public BitMatrix encode(String contents,
                          BarcodeFormat format,
                          int width,
                          int height,
                          Map<EncodeHintType, ?> hints) throws WriterException {

    // Only QR_CODE is supported. A null format throws NullPointerException at this switch.
    switch (format) {
      case QR_CODE:
        // Each call builds a new writer, so no state is shared between calls.
        BarcodeWriter writer = new QrCodeWriterImpl();
        return writer.encode(contents, format, width, height, hints);

      default:
        // An unsupported format raises the unchecked IllegalArgumentException, not the declared
        // WriterException.
        throw new IllegalArgumentException("No encoder available for format "+format);
    }
  }

}
