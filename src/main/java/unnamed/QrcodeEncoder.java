package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.alibaba.android.babylon.common.qrcode.BarcodeFormat;
import com.alibaba.android.babylon.common.qrcode.EncodeHintType;
import com.alibaba.android.babylon.common.qrcode.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.EnumMap;
import java.util.Map;

/**
 * Draws text (a link) as a square QR code bitmap, with a one-module quiet zone.
 */
public final class QrcodeEncoder {

    private QrcodeEncoder() {
    }

    /**
     * Black modules on white.
     */
    public static Bitmap encode(String contents, int size) throws WriterException {
        return encode(contents, size, 0xFF000000, 0xFFFFFFFF);
    }

    /**
     * Modules in foreground color on background color, each ARGB; null takes black or white.
     */
    public static Bitmap encode(String contents, int size, Integer foreground, Integer background)
            throws WriterException {
        Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.MARGIN, 1);
        BitMatrix matrix = new QrCodeWriter().encode(contents, BarcodeFormat.QR_CODE, size, size, hints);

        int fg = foreground != null ? foreground : 0xFF000000;
        int bg = background != null ? background : 0xFFFFFFFF;
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            int offset = y * width;
            for (int x = 0; x < width; x++) {
                pixels[offset + x] = matrix.get(x, y) ? fg : bg;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * A copy of the code with the logo scaled to logoWidth x logoHeight drawn over its centre.
     */
    public static Bitmap addLogo(Bitmap qrCode, Bitmap logo, int logoWidth, int logoHeight) {
        Bitmap result = qrCode.copy(Bitmap.Config.ARGB_8888, true);
        int left = (result.getWidth() - logoWidth) / 2;
        int top = (result.getHeight() - logoHeight) / 2;
        new Canvas(result).drawBitmap(logo, null,
                new Rect(left, top, left + logoWidth, top + logoHeight), new Paint(Paint.FILTER_BITMAP_FLAG));
        return result;
    }
}
