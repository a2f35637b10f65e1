package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

public class ImageDecoder2 {
    private static final String TAG = ImageDecoder2.class.getSimpleName();

    /**
     * Create a bitmap from a given inputstream. WebP data behind a WebP uri is
     * handed to the WebP decoder, other bytes already read from it to
     * {@link android.graphics.BitmapFactory#decodeByteArray}, everything else to
     * {@link android.graphics.BitmapFactory#decodeStream}.
     *
     * @param pathName    complete path name for the file to be decoded.
     * @param imageStream the input stream that holds the raw data
     *                    to be decoded into a bitmap.
     * @param opts        null-ok; Options that control downsampling and whether the
     *                    image should be completely decoded, or just is size returned.
     * @param spdyClient  spdy client, not used here
     * @return The decoded bitmap, or null if the stream is null or the image
     * data could not be decoded.
     */
    public static Bitmap decodeStream(String pathName, InputStream imageStream,
            BitmapFactory.Options opts, SpdyHttpClient spdyClient) throws IOException {
        // A null stream yields null before any path check or decoder call.
        if (imageStream == null) {
            return null;
        }

        byte[] imageData = null;
        if (WebpUtils.isWebpUri(pathName)) {
            imageData = StreamUtils.readAll(imageStream);
            // The path only selects the check; the bytes themselves must also be WebP before the
            // WebP decoder gets them.
            final boolean isWebp = WebpUtils.isWebpData(imageData);
            if (isWebp) {
                return WebpDecoder.decode(imageData);
            }
            return BitmapFactory.decodeByteArray(imageData, 0, imageData.length, opts);
        }

        return BitmapFactory.decodeStream(imageStream, null, opts);
    }

    /**
     * Same choice as decodeStream, but non-WebP bytes go to ByteArrayBitmapDecoder with the target
     * width and height.
     */
    public static Bitmap decodeBytes(String pathName, byte[] imageData,
            BitmapFactory.Options opts, int targetWidth, int targetHeight)
            throws IOException {
        // Null data yields null rather than reaching either decoder.
        if (imageData == null) return null;

        if (WebpUtils.isWebpUri(pathName)) {
            final boolean isWebp = WebpUtils.isWebpData(imageData);
            if (isWebp) {
                return WebpDecoder.decode(imageData);
            }
        }

        return ByteArrayBitmapDecoder.decode(imageData, targetWidth,
                targetHeight);
    }
}
