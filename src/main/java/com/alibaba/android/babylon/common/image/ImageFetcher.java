package com.alibaba.android.babylon.common.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.View;

import com.alibaba.android.babylon.common.file.DownloadProtocol;
import com.alibaba.android.babylon.tools.FailReason;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import unnamed.BitmapBlur;
import unnamed.DisplayOptions;
import unnamed.ImageLoadingListener;
import unnamed.ImageWorker;
import unnamed.Logger2;
import unnamed.SpdyHttpClient;

/**
 * The image worker of the app's image loader: it reads a picture from a local file or downloads
 * it (through the loader's HTTP client when there is one), keeps the downloaded bytes in the
 * disk cache, and decodes it sampled down to the target size, cut round or blurred when the
 * display options ask for it.
 */
public class ImageFetcher extends ImageWorker {

    private static final String TAG = "ImageFetcher";
    private static final int CONNECT_TIMEOUT = 15 * 1000;
    private static final int READ_TIMEOUT = 30 * 1000;

    private static ImageFetcher instance;

    private final Context context;
    private final int imageSize;
    private final SpdyHttpClient client;
    private final boolean diskCacheEnabled;

    /**
     * Schemes of image references; crop gives the reference without its scheme.
     */
    public enum Scheme {
        HTTP("http://"), HTTPS("https://"), FILE("file://");

        private final String prefix;

        Scheme(String prefix) {
            this.prefix = prefix;
        }

        public boolean belongsTo(String uri) {
            return uri != null && uri.toLowerCase().startsWith(prefix);
        }

        public String crop(String uri) {
            return belongsTo(uri) ? uri.substring(prefix.length()) : uri;
        }

        public String wrap(String path) {
            return prefix + path;
        }
    }

    private ImageFetcher(Context context, int imageSize, SpdyHttpClient client, boolean diskCacheEnabled) {
        super(context);
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.imageSize = imageSize;
        this.client = client;
        this.diskCacheEnabled = diskCacheEnabled;
    }

    /**
     * The one fetcher of the process; the arguments of the first call are kept.
     *
     * @param imageSize size a picture is sampled to when its view gives no size
     */
    public static synchronized ImageFetcher getInstance(Context context, int imageSize, SpdyHttpClient client,
                                                        boolean diskCacheEnabled) {
        if (instance == null) {
            instance = new ImageFetcher(context, imageSize, client, diskCacheEnabled);
        }
        return instance;
    }

    @Override
    public Bitmap processBitmap(Object data, BitmapFactory.Options decodeOptions, String netType,
                                DownloadProtocol protocol, DisplayOptions disOptions, int targetWidth,
                                int targetHeight, ImageLoadingListener listener) {
        String uri = String.valueOf(data);
        byte[] bytes;
        try {
            bytes = readBytes(uri, listener);
        } catch (IOException e) {
            Logger2.warn(TAG, "load " + uri, e);
            notifyFailed(listener, uri, new FailReason(FailReason.FailType.IO_ERROR, e));
            return null;
        }
        if (bytes == null) {
            notifyFailed(listener, uri, new FailReason(FailReason.FailType.IO_ERROR, null));
            return null;
        }
        Bitmap bitmap;
        try {
            int width = targetWidth > 0 ? targetWidth : imageSize;
            int height = targetHeight > 0 ? targetHeight : imageSize;
            bitmap = decodeSampled(bytes, decodeOptions, width, height);
        } catch (OutOfMemoryError e) {
            notifyFailed(listener, uri, new FailReason(FailReason.FailType.OUT_OF_MEMORY, e));
            return null;
        }
        if (bitmap == null) {
            notifyFailed(listener, uri, new FailReason(FailReason.FailType.DECODING_ERROR, null));
            return null;
        }
        if (disOptions != null && (disOptions.needCircle || isCircleImageUrl(uri))) {
            bitmap = toCircle(bitmap);
        }
        if (disOptions != null && disOptions.cacheInMemory) {
            // The memory and disk keys of these options carry the blur suffix.
            bitmap = BitmapBlur.blur(context, bitmap);
        }
        if (listener != null) {
            listener.onProgressUpdate(uri, 100);
        }
        return bitmap;
    }

    private static void notifyFailed(ImageLoadingListener listener, String uri, FailReason reason) {
        // Only logged: this runs on the loader's worker thread, and the worker that asked
        // (ImageWorker.deliverResult) tells the listener of the missing picture on the main thread,
        // where screens show it.
        Logger2.warn(TAG, "no picture from " + uri + ": " + reason.getType());
    }

    /**
     * The picture's bytes: a local file as it is, a remote one from the disk cache or else
     * downloaded (and then kept in the disk cache).
     */
    private byte[] readBytes(String uri, ImageLoadingListener listener) throws IOException {
        if (Scheme.FILE.belongsTo(uri) || uri.startsWith("/")) {
            File file = new File(Scheme.FILE.crop(uri));
            if (!file.isFile()) {
                return null;
            }
            InputStream in = new FileInputStream(file);
            try {
                return readAll(in, file.length(), uri, null);
            } finally {
                in.close();
            }
        }
        if (!Scheme.HTTP.belongsTo(uri) && !Scheme.HTTPS.belongsTo(uri)) {
            return null;
        }
        if (getCache() != null && diskCacheEnabled) {
            byte[] cached = getCache().getBytes(uri);
            if (cached != null) {
                return cached;
            }
        }
        HttpURLConnection connection = client != null ? client.open(new URL(uri), 0)
                : (HttpURLConnection) new URL(uri).openConnection();
        connection.setConnectTimeout(CONNECT_TIMEOUT);
        connection.setReadTimeout(READ_TIMEOUT);
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = connection.getInputStream();
            byte[] bytes;
            try {
                bytes = readAll(in, connection.getContentLength(), uri, listener);
            } finally {
                in.close();
            }
            if (getCache() != null && diskCacheEnabled) {
                getCache().putBytes(uri, bytes);
            }
            return bytes;
        } finally {
            connection.disconnect();
        }
    }

    private static byte[] readAll(InputStream in, long total, String uri, ImageLoadingListener listener)
            throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream(total > 0 ? (int) total : 8192);
        byte[] buffer = new byte[8192];
        long done = 0;
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
            done += read;
            if (listener != null && total > 0) {
                listener.onProgressUpdate(uri, (int) (done * 100 / total));
            }
        }
        return out.toByteArray();
    }

    /**
     * Decodes the bytes at the largest power-of-two reduction that still covers the target size.
     */
    private static Bitmap decodeSampled(byte[] bytes, BitmapFactory.Options given, int width, int height) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, bounds);
        BitmapFactory.Options options = new BitmapFactory.Options();
        if (given != null) {
            options.inPreferredConfig = given.inPreferredConfig;
            options.inDensity = given.inDensity;
            options.inTargetDensity = given.inTargetDensity;
        }
        int sample = 1;
        if (width > 0 && height > 0) {
            while (bounds.outWidth / (sample * 2) >= width && bounds.outHeight / (sample * 2) >= height) {
                sample *= 2;
            }
        }
        options.inSampleSize = Math.max(sample, given != null ? Math.max(1, given.inSampleSize) : 1);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
    }

    /**
     * The largest centred circle of the bitmap, on a transparent square.
     */
    public static Bitmap toCircle(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        android.graphics.Matrix matrix = new android.graphics.Matrix();
        matrix.setTranslate(-(bitmap.getWidth() - size) / 2f, -(bitmap.getHeight() - size) / 2f);
        shader.setLocalMatrix(matrix);
        paint.setShader(shader);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        return output;
    }

    /**
     * The bitmap with its corners rounded by the radius in pixels.
     */
    public static Bitmap toRoundedCorners(Bitmap bitmap, int radius) {
        if (bitmap == null) {
            return null;
        }
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        canvas.drawRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), radius, radius, paint);
        return output;
    }
}
