package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 图片存储：聊天自定义背景存在应用私有目录（{@link #saveBitmap(Context, Bitmap)}、
 * {@link #deleteBackground}）；用户保存的图片存在外部存储的下载目录并登记到系统相册。
 */
public class BackgroundManager {

    private static final String TAG = "BackgroundManager";

    private static final String BACKGROUND_DIR = "chat_backgrounds";
    private static final String DOWNLOAD_DIR = "selrovel_image";

    /**
     * 保存聊天自定义背景，返回文件的绝对路径（存入会话设置）；失败为 null。
     */
    public static String saveBitmap(Context context, Bitmap bitmap) {
        File dir = new File(context.getFilesDir(), BACKGROUND_DIR);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, "bg_" + System.currentTimeMillis() + ".jpg");
        return writeBitmap(bitmap, file, Bitmap.CompressFormat.JPEG, 90) ? file.getAbsolutePath() : null;
    }

    /**
     * 删除 {@link #saveBitmap(Context, Bitmap)} 保存的背景（给路径或文件名都可以）。
     */
    public static boolean deleteBackground(Context context, String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return false;
        }
        File file = new File(fileName);
        if (!file.isAbsolute()) {
            file = new File(new File(context.getFilesDir(), BACKGROUND_DIR), fileName);
        }
        return file.exists() && file.delete();
    }

    /**
     * 下载目录中一个新的图片文件（尚未写入）。
     */
    public static File createDownloadFile(boolean isGif) {
        File dir = new File(Environment.getExternalStorageDirectory(), DOWNLOAD_DIR);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, "IMG_" + System.currentTimeMillis() + (isGif ? ".gif" : ".jpg"));
    }

    /**
     * 把已写好的图片文件登记到系统相册。
     */
    public static void insertToGallery(Context context, String path, String mimeType) {
        try {
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DATA, path);
            values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
            context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } catch (Exception e) {
            Logger2.error(TAG, "insertToGallery " + path, e);
        }
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path))));
    }

    /**
     * 把位图存为下载目录中的 JPEG 并登记到相册，返回路径；失败为 null。
     */
    public static String saveBitmapToFile(Bitmap bitmap, Context context, boolean isGif) {
        File file = createDownloadFile(isGif);
        if (!writeBitmap(bitmap, file, Bitmap.CompressFormat.JPEG, 100)) {
            return null;
        }
        insertToGallery(context, file.getAbsolutePath(), "image/jpeg");
        return file.getAbsolutePath();
    }

    /**
     * 把位图按给定格式存到下载目录，addToGallery 时登记到相册；返回路径，失败为 null。
     */
    public static String saveBitmap(Bitmap bitmap, Context context, Bitmap.CompressFormat format, boolean addToGallery) {
        boolean png = format == Bitmap.CompressFormat.PNG;
        File file = createDownloadFile(false);
        if (png) {
            file = new File(file.getParentFile(), file.getName().replace(".jpg", ".png"));
        }
        if (!writeBitmap(bitmap, file, format, 100)) {
            return null;
        }
        if (addToGallery) {
            insertToGallery(context, file.getAbsolutePath(), png ? "image/png" : "image/jpeg");
        }
        return file.getAbsolutePath();
    }

    private static boolean writeBitmap(Bitmap bitmap, File file, Bitmap.CompressFormat format, int quality) {
        if (bitmap == null || bitmap.isRecycled()) {
            return false;
        }
        OutputStream out = null;
        try {
            out = new BufferedOutputStream(new FileOutputStream(file));
            boolean ok = bitmap.compress(format, quality, out);
            out.flush();
            if (!ok) {
                file.delete();
            }
            return ok;
        } catch (IOException e) {
            Logger2.error(TAG, "writeBitmap " + file, e);
            file.delete();
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
