package com.alibaba.android.babylon.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.android.babylon.BBLApplication;
import com.selrovel.protocol.media.MediaIdEncodingException;
import com.selrovel.protocol.media.MediaIdManager;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import unnamed.BigPicUtils;
import unnamed.BitmapManager;
import unnamed.HashFileNameGenerator;
import unnamed.Logger2;
import unnamed.NetworkUtils3;
import unnamed.WebpUtils;

/**
 * Image helpers of the app: the image references the server and the local store hand out (http
 * URLs, media ids, file paths) turned into loadable URIs and sized CDN URLs, the size of a
 * picture for its place in a post, and bitmap decode, rotate, watermark and save.
 * <p>
 * Several callers name the same helper differently (resizeUrl, getResizedUrl, thumbnailUrl...);
 * those names all lead to one implementation here.
 */
public class ImageUtils {

    private static final String TAG = "ImageUtils";

    /**
     * The placeholder avatars the server gives an account that never set one.
     */
    public static final List<String> imageUrls = Collections.unmodifiableList(Arrays.asList(
            "http://img.example/image/avatar35x35.gif",
            "http://img.example/image/avatar50x50.gif",
            "http://img.example/111/image/avatar50x50.gif"));

    /**
     * Where a picture of a post is shown: alone (Post) or as one cell of a grid (Grid). Each
     * place asks the CDN for a thumbnail of its own size.
     */
    public enum ImagePlot {
        Post(320),
        Grid(160);

        public final int size;

        ImagePlot(int size) {
            this.size = size;
        }
    }

    /**
     * A picture reference resolved for display: url is the reference as given, uri the one to
     * load, thumbnailUri the sized thumbnail to load, width and height the picture's own size
     * (0 when unknown).
     */
    public static class PicInfo {
        public String url;
        public String uri;
        public String thumbnailUri;
        public int width;
        public int height;
    }

    public static class ImageInfo extends PicInfo {
    }

    // ---------------------------------------------------------------- references and URLs

    public static boolean isLocalPath(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        return path.startsWith("/") || path.startsWith("file://");
    }

    public static boolean isLocalFile(String path) {
        return isLocalPath(path);
    }

    /**
     * The reference as a URI the image loader takes: media ids become their http URL, plain
     * file paths get "file://"; null or empty gives "".
     */
    public static String toFullUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        if (MediaIdManager.isMediaIdUri(url)) {
            try {
                return MediaIdManager.transferToHttpUrl(url);
            } catch (MediaIdEncodingException e) {
                Logger2.errorOrFile(TAG, "media id error", e, true);
                return url;
            }
        }
        return NetworkUtils3.normalizeUrl(url);
    }

    public static String getFullUrl(String url) {
        return toFullUrl(url);
    }

    public static String toValidUri(String url) {
        return toFullUrl(url);
    }

    public static String toUri(String url) {
        return toFullUrl(url);
    }

    public static String toImageUri(String url) {
        return toFullUrl(url);
    }

    public static String toLoadUrl(String url) {
        return toFullUrl(url);
    }

    public static String getImageUri(String url) {
        return toFullUrl(url);
    }

    public static String normalizeUrl(String url) {
        return toFullUrl(url);
    }

    public static String formatUrl(String url) {
        return toFullUrl(url);
    }

    public static String formatImageUrl(String url) {
        return toFullUrl(url);
    }

    /**
     * The CDN URL of the picture scaled to the given box; other references are returned as
     * they are (see BigPicUtils.buildSizedUrl).
     */
    public static String getResizedUrl(String url, int width, int height) {
        return BigPicUtils.buildSizedUrl(url, width, height);
    }

    public static String resizeUrl(String url, int width, int height) {
        return getResizedUrl(url, width, height);
    }

    public static String getSizedImageUrl(String url, int width, int height) {
        return getResizedUrl(url, width, height);
    }

    public static String thumbnailUrl(String url, int width, int height) {
        return getResizedUrl(url, width, height);
    }

    public static String getThumbnailUrl(String url, int width, int height) {
        return getResizedUrl(url, width, height);
    }

    public static String buildThumbnailUrl(String url, int width, int height) {
        return getResizedUrl(url, width, height);
    }

    public static String buildUserAvatarUrl(String url, int width, int height) {
        return getResizedUrl(url, width, height);
    }

    public static String buildLogoUrl(String url, int width, int height) {
        return getResizedUrl(url, width, height);
    }

    public static String a(String url, int width, int height) {
        return getResizedUrl(url, width, height);
    }

    public static String c(String url, int width, int height) {
        return getResizedUrl(url, width, height);
    }

    /**
     * The sized URL, in its WebP form when webp is set.
     */
    public static String getScaledUrl(String url, int width, int height, boolean webp) {
        String sized = getResizedUrl(url, width, height);
        return webp ? WebpUtils.toWebpUrl(sized) : sized;
    }

    /**
     * Appends a CDN size token such as "_160x240xz.jpg" to a picture URL.
     */
    public static String withSizeSuffix(String url, String suffix) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        return BigPicUtils.isBigPicUrl(url) ? url + suffix : url;
    }

    // ---------------------------------------------------------------- picture size and plot

    /**
     * A picture at least three times as tall as wide (the rule of BitmapManager); its size is
     * read from the CDN name or from the file.
     */
    public static boolean isLongImage(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        BigPicUtils.BigPicInfo info = BigPicUtils.getPicInfo(url);
        return info.width > 0 && info.height > 0 && BitmapManager.isExtremeSizeRatio(info.width, info.height);
    }

    public static boolean isLongImage(Uri uri) {
        if (uri == null) {
            return false;
        }
        return isLongImage("file".equals(uri.getScheme()) ? uri.getPath() : uri.toString());
    }

    /**
     * Resolves a post picture for its plot: null for an empty reference.
     */
    public static ImageInfo resolveImage(String url, ImagePlot plot) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        ImageInfo info = new ImageInfo();
        info.url = url;
        BigPicUtils.BigPicInfo size = BigPicUtils.getPicInfo(url);
        if (size.width > 0 && size.height > 0) {
            info.width = size.width;
            info.height = size.height;
        }
        if (isLocalPath(url)) {
            info.uri = toFullUrl(url);
            info.thumbnailUri = info.uri;
        } else {
            info.uri = toFullUrl(url);
            info.thumbnailUri = toFullUrl(getResizedUrl(url, plot.size, plot.size));
        }
        return info;
    }

    public static ImageInfo getImageInfo(String url, ImagePlot plot) {
        return resolveImage(url, plot);
    }

    public static PicInfo parsePicInfo(String url, ImagePlot plot) {
        return resolveImage(url, plot);
    }

    public static PicInfo getPicInfo(String url, ImagePlot plot) {
        return resolveImage(url, plot);
    }

    public static PicInfo parseDefaultPicInfo(String url) {
        return resolveImage(url, ImagePlot.Post);
    }

    /**
     * The size of an image file, read from its header; null when there is no readable file.
     */
    public static PicInfo decodeImageSize(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        String filePath = path.startsWith("file://") ? path.substring("file://".length()) : path;
        if (!new File(filePath).exists()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        PicInfo info = new PicInfo();
        info.url = path;
        info.uri = toFullUrl(path);
        info.thumbnailUri = info.uri;
        info.width = options.outWidth;
        info.height = options.outHeight;
        return info;
    }

    public static PicInfo decodeLocalImageSize(String path) {
        return decodeImageSize(path);
    }

    /**
     * The file the image loader keeps for a downloaded picture.
     */
    public static String getCacheFilePath(String url) {
        Context context = BBLApplication.getInstance();
        File dir = new File(context.getCacheDir(), "event_img");
        return new File(dir, new HashFileNameGenerator().generate(url)).getAbsolutePath();
    }

    /**
     * Pictures sent without the HD flag are sent as they are only when they are small; a large
     * file (over BitmapManager.maxFileSize) is better sent as HD.
     */
    public static boolean needsHd(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        return file.exists() && file.length() > BitmapManager.maxFileSize;
    }

    // ---------------------------------------------------------------- bitmaps

    public static Bitmap decodeBitmap(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        try {
            return BitmapFactory.decodeFile(path);
        } catch (OutOfMemoryError e) {
            Logger2.errorOrFile(TAG, "decode " + path, e, true);
            return null;
        }
    }

    public static Bitmap decodeFile(String path) {
        return decodeBitmap(path);
    }

    public static Bitmap loadBitmap(String path) {
        return decodeBitmap(path);
    }

    public static Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
        if (bitmap == null || degrees % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        try {
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } catch (OutOfMemoryError e) {
            Logger2.errorOrFile(TAG, "rotate", e, true);
            return bitmap;
        }
    }

    /**
     * Turns a bitmap decoded from a file upright as the file's EXIF orientation says. The input
     * itself is returned when nothing is to be turned.
     */
    public static Bitmap adjustBitmap(Context context, Uri uri, Bitmap bitmap) {
        if (uri == null || bitmap == null || !"file".equals(uri.getScheme())) {
            return bitmap;
        }
        int degrees = 0;
        try {
            ExifInterface exif = new ExifInterface(uri.getPath());
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degrees = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degrees = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degrees = 270;
                    break;
                default:
                    break;
            }
        } catch (IOException e) {
            Logger2.error(TAG, "exif " + uri, e);
        }
        return rotateBitmap(bitmap, degrees);
    }

    /**
     * Draws the watermark in the bottom-right corner, right and bottom margins in pixels, on a
     * copy of the bitmap; with a path the result is also saved there as JPEG.
     */
    public static Bitmap addWatermark(Bitmap bitmap, Bitmap watermark, int marginRight, int marginBottom,
                                      String path) {
        if (bitmap == null) {
            return null;
        }
        Bitmap result = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        if (watermark != null) {
            Canvas canvas = new Canvas(result);
            canvas.drawBitmap(watermark, result.getWidth() - watermark.getWidth() - marginRight,
                    result.getHeight() - watermark.getHeight() - marginBottom, null);
        }
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            saveBitmap(file.getParent(), file.getName(), result, 100);
        }
        return result;
    }

    public static Bitmap applyWatermark(Bitmap bitmap, Bitmap watermark, int marginRight, int marginBottom,
                                        String path) {
        return addWatermark(bitmap, watermark, marginRight, marginBottom, path);
    }

    /**
     * Writes the bitmap as JPEG to dir/fileName (the directory is made when missing).
     *
     * @return true when the file was written
     */
    public static boolean saveBitmap(String dir, String fileName, Bitmap bitmap, int quality) {
        if (bitmap == null || TextUtils.isEmpty(dir) || TextUtils.isEmpty(fileName)) {
            return false;
        }
        File folder = new File(dir);
        if (!folder.exists() && !folder.mkdirs()) {
            return false;
        }
        BufferedOutputStream out = null;
        try {
            out = new BufferedOutputStream(new FileOutputStream(new File(folder, fileName)));
            return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } catch (IOException e) {
            Logger2.error(TAG, "save " + fileName, e);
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

    public static boolean a(String dir, String fileName, Bitmap bitmap, int quality) {
        return saveBitmap(dir, fileName, bitmap, quality);
    }

    /**
     * Tells the media store about a saved file so the gallery shows it.
     */
    public static void scanMediaFile(Context context, File file, String mimeType) {
        if (context == null || file == null) {
            return;
        }
        MediaScannerConnection.scanFile(context.getApplicationContext(), new String[]{file.getAbsolutePath()},
                new String[]{mimeType}, null);
    }

    public static void notifyGallery(Context context, File file, String mimeType) {
        scanMediaFile(context, file, mimeType);
    }
}
