package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 生成缩略图：从 Uri（file 或 content）按目标大小采样解码并按 EXIF 方向转正，
 * 或把已有位图缩小；结果可存成缓存目录中的 JPEG 文件（供上传）或压成字节（分享用的缩略图）。
 */
public final class BitmapThumbnailer {

    private static final String TAG = "BitmapThumbnailer";

    /**
     * 不指定大小时，上传前的图片长边不超过此值。
     */
    private static final int DEFAULT_MAX_SIDE = 1280;

    private static final int FILE_QUALITY = 85;

    private BitmapThumbnailer() {
    }

    /**
     * 解码为不超过 maxWidth x maxHeight（保持宽高比，不放大）的位图；读不到或解码失败时为 null。
     */
    public static Bitmap decodeThumbnail(Context context, Uri uri, int maxWidth, int maxHeight) {
        if (context == null || uri == null) {
            return null;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        if (!decode(context, uri, bounds) || bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null;
        }
        int degree = readRotation(context, uri);
        // 旋转 90/270 度时，宽高按转正后的方向比较
        int width = degree % 180 == 0 ? bounds.outWidth : bounds.outHeight;
        int height = degree % 180 == 0 ? bounds.outHeight : bounds.outWidth;

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize(width, height, maxWidth, maxHeight);
        Bitmap decoded = decodeBitmap(context, uri, options);
        if (decoded == null) {
            return null;
        }
        Bitmap rotated = rotate(decoded, degree);
        return fit(rotated, maxWidth, maxHeight, false);
    }

    /**
     * 不超过 size x size 的位图。
     */
    public static Bitmap loadThumbnail(Context context, Uri uri, int size) {
        return decodeThumbnail(context, uri, size, size);
    }

    /**
     * 宽不超过 size、高不超过 size / aspectRatio（aspectRatio 为屏幕宽比高）的位图。
     */
    public static Bitmap loadThumbnail(Context context, Uri uri, int size, float aspectRatio) {
        int height = aspectRatio > 0 ? Math.round(size / aspectRatio) : size;
        return decodeThumbnail(context, uri, size, height);
    }

    /**
     * 缩到不超过 maxWidth x maxHeight 后存为缓存目录中的 JPEG 文件；失败时为 null。
     */
    public static File createThumbnailFile(Context context, Uri uri, int maxWidth, int maxHeight) {
        Bitmap bitmap = decodeThumbnail(context, uri, maxWidth, maxHeight);
        if (bitmap == null) {
            return null;
        }
        File dir = FileUtils.getCacheDir(context);
        if (dir == null) {
            bitmap.recycle();
            return null;
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, "thumb_" + System.currentTimeMillis() + "_" + Math.abs(uri.hashCode()) + ".jpg");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, FILE_QUALITY, out)) {
                file.delete();
                return null;
            }
            return file;
        } catch (IOException e) {
            Logger2.error(TAG, "createThumbnailFile " + uri, e);
            file.delete();
            return null;
        } finally {
            bitmap.recycle();
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * 上传前的压缩：长边不超过 {@value #DEFAULT_MAX_SIDE}。
     */
    public static File createThumbnailFile(Context context, Uri uri) {
        return createThumbnailFile(context, uri, DEFAULT_MAX_SIDE, DEFAULT_MAX_SIDE);
    }

    /**
     * 缩到不超过 maxWidth x maxHeight 的新位图（原图不动，调用方可各自回收）。quality 用于
     * {@link #createThumbnailBytes} 的压缩，这里不起作用。
     */
    public static Bitmap createThumbnail(Bitmap source, int quality, float maxWidth, float maxHeight) {
        if (source == null || source.isRecycled()) {
            return null;
        }
        return fit(source, Math.round(maxWidth), Math.round(maxHeight), true);
    }

    /**
     * 缩到不超过 maxWidth x maxHeight 后按 quality 压成 JPEG 字节（分享渠道的缩略图）。
     */
    public static byte[] createThumbnailBytes(Bitmap source, int quality, float maxWidth, float maxHeight) {
        Bitmap thumb = createThumbnail(source, quality, maxWidth, maxHeight);
        if (thumb == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        thumb.compress(Bitmap.CompressFormat.JPEG, quality, out);
        thumb.recycle();
        return out.toByteArray();
    }

    private static int sampleSize(int width, int height, int maxWidth, int maxHeight) {
        int sample = 1;
        if (maxWidth <= 0 || maxHeight <= 0) {
            return sample;
        }
        while (width / (sample * 2) >= maxWidth && height / (sample * 2) >= maxHeight) {
            sample *= 2;
        }
        return sample;
    }

    /**
     * 等比缩到框内；不需要缩小时，copy 为 true 返回副本，否则返回原图。
     */
    private static Bitmap fit(Bitmap bitmap, int maxWidth, int maxHeight, boolean copy) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float scale = 1f;
        if (maxWidth > 0 && maxHeight > 0) {
            scale = Math.min((float) maxWidth / width, (float) maxHeight / height);
        }
        if (scale >= 1f) {
            if (!copy) {
                return bitmap;
            }
            Bitmap.Config config = bitmap.getConfig() != null ? bitmap.getConfig() : Bitmap.Config.ARGB_8888;
            return bitmap.copy(config, false);
        }
        int w = Math.max(1, Math.round(width * scale));
        int h = Math.max(1, Math.round(height * scale));
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, w, h, true);
        if (!copy && scaled != bitmap) {
            bitmap.recycle();
        }
        return scaled;
    }

    private static Bitmap rotate(Bitmap bitmap, int degree) {
        if (degree == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        if (rotated != bitmap) {
            bitmap.recycle();
        }
        return rotated;
    }

    private static int readRotation(Context context, Uri uri) {
        InputStream in = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            return in == null ? 0 : ExifUtils.getRotationDegree(in);
        } catch (IOException | SecurityException e) {
            return 0;
        } finally {
            closeQuietly(in);
        }
    }

    private static boolean decode(Context context, Uri uri, BitmapFactory.Options options) {
        InputStream in = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                return false;
            }
            BitmapFactory.decodeStream(in, null, options);
            return true;
        } catch (IOException | SecurityException e) {
            Logger2.error(TAG, "decode bounds " + uri, e);
            return false;
        } finally {
            closeQuietly(in);
        }
    }

    private static Bitmap decodeBitmap(Context context, Uri uri, BitmapFactory.Options options) {
        InputStream in = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            return in == null ? null : BitmapFactory.decodeStream(in, null, options);
        } catch (IOException | SecurityException | OutOfMemoryError e) {
            Logger2.error(TAG, "decode " + uri, e);
            return null;
        } finally {
            closeQuietly(in);
        }
    }

    private static void closeQuietly(InputStream in) {
        if (in != null) {
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
    }
}
