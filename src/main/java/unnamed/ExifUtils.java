package unnamed;

import android.media.ExifInterface;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 读取 JPEG 的 EXIF 方向，换算成需要顺时针旋转的角度（0、90、180、270）。
 */
public class ExifUtils {

    public static int getRotationDegree(byte[] jpeg) {
        if (jpeg == null) {
            return 0;
        }
        return getRotationDegree(new ByteArrayInputStream(jpeg));
    }

    public static int getRotationDegree(InputStream in) {
        try {
            ExifInterface exif = new ExifInterface(in);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }
}
