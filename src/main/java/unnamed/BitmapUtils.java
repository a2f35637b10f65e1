package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;

/**
 * Saves pictures into the camera folder of external storage and tells the gallery about them.
 * Each save returns the path written, or null when nothing could be written.
 */
public class BitmapUtils {

    private static final String TAG = "BitmapUtils";

    private static File getCameraDir() {
        File dir = new File(Environment.getExternalStorageDirectory(), "dcim/Camera");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * Lets the media scanner add the file, so it shows in the gallery.
     */
    public static void notifyGallery(Context context, String filePath, String mimeType) {
        if (context == null || TextUtils.isEmpty(filePath)) {
            return;
        }
        MediaScannerConnection.scanFile(context.getApplicationContext(), new String[]{filePath},
                new String[]{mimeType}, null);
    }

    /**
     * Compresses the bitmap (PNG when asked, else JPEG at quality 100) into a new file.
     */
    public static String saveBitmap(Bitmap bitmap, Context context, boolean asPng) {
        if (bitmap == null) {
            return null;
        }
        File file = new File(getCameraDir(), UUID.randomUUID().toString() + (asPng ? ".png" : ".jpg"));
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            if (!bitmap.compress(asPng ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out)) {
                return null;
            }
            out.flush();
        } catch (IOException e) {
            Logger2.error(TAG, "saveBitmap", e);
            return null;
        } finally {
            closeQuietly(out);
        }
        notifyGallery(context, file.getAbsolutePath(), asPng ? "image/png" : "image/jpeg");
        return file.getAbsolutePath();
    }

    /**
     * Writes the encoded picture as it is, with a .gif or .jpg name, and tells the gallery when
     * notify is set.
     */
    public static String saveBytes(byte[] data, Context context, boolean notify, boolean isGif) {
        if (data == null || data.length == 0) {
            return null;
        }
        File file = new File(getCameraDir(), UUID.randomUUID().toString() + (isGif ? ".gif" : ".jpg"));
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(data);
            out.flush();
        } catch (IOException e) {
            Logger2.error(TAG, "saveBytes", e);
            return null;
        } finally {
            closeQuietly(out);
        }
        if (notify) {
            notifyGallery(context, file.getAbsolutePath(), isGif ? "image/gif" : "image/jpeg");
        }
        return file.getAbsolutePath();
    }

    private static void closeQuietly(OutputStream out) {
        if (out != null) {
            try {
                out.close();
            } catch (IOException e) {
                // nothing left to do
            }
        }
    }
}
