package unnamed;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import com.alibaba.android.babylon.common.file.DownloadProtocol;

/**
 * Image worker that loads bitmaps from resource ids, sampled down to the
 * requested size.
 */
public class ResourceImageWorker extends ImageWorker {
    private int reqWidth;
    private int reqHeight;

    /**
     * imageSize becomes both the required width and the required height.
     */
    public ResourceImageWorker(Context context, int imageSize) {
        super(context);
        setImageSize(imageSize);
    }

    /**
     * Sets the size for resource images to be loaded.
     */
    public void setSize(int width, int height) {
        reqWidth = width;
        reqHeight = height;
    }

    /**
     * Sets the size for resource images to be loaded.
     *
     * @param size width and height
     */
    public void setImageSize(int size) {
        setSize(size, size);
    }

    /**
     * The main process method, which will be called by the ImageWorker in the
     * AsyncTask background thread.
     *
     * @param data The data to load the bitmap, in this case, a resource
     *             integer/id.
     * @return The decoded and sampled bitmap
     */
    private Bitmap decodeResourceBitmap(int data, BitmapFactory.Options opts) {
        // Sampling uses the size from setSize, and the worker's cache can supply a bitmap to
        // reuse.
        return decodeSampledBitmap(resources, data, reqWidth, reqHeight,
                getCache());
    }

    @Override
    public Bitmap processBitmap(Object data, BitmapFactory.Options opts, String netType,
                                DownloadProtocol protocol, DisplayOptions disOptions, int targetWidth,
                                int targetHeight, ImageLoadingListener listener) {
        // data goes through its string form, so an Integer id or a numeric String both work. A
        // non-numeric value throws NumberFormatException.
        return decodeResourceBitmap(Integer.parseInt(String.valueOf(data)),
                opts);
    }

    public static Bitmap decodeSampledBitmap(Resources res, int resId,
                                             int reqWidth, int reqHeight, ImageCache cache) {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The bounds-only pass fills outWidth and outHeight without allocating pixels;
        // calculateInSampleSize needs them.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth,
                reqHeight);

        // If we're running on Honeycomb or newer, try to use inBitmap
        if (DisplayUtils.isApiLevelAtLeast(Build.VERSION_CODES.HONEYCOMB)) {
            addInBitmapOptions(options, cache);
        }

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        // inJustDecodeBounds must be false here, or this call returns no bitmap.
        return BitmapFactory.decodeResource(res, resId, options);
    }

    /**
     * Makes the decoded bitmap mutable and lets it reuse a bitmap from the cache.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private static void addInBitmapOptions(BitmapFactory.Options options,
                                           ImageCache cache) {
        // inBitmap only works with mutable bitmaps, so force the decoder to
        // return mutable bitmaps.
        options.inMutable = true;

        // With no cache the bitmap is still made mutable, but nothing is reused.
        if (cache != null) {
            // Try and find a bitmap to use for inBitmap
            Bitmap inBitmap = cache.getReusableBitmap(options);

            if (inBitmap != null) {
                options.inBitmap = inBitmap;
            }
        }
    }

    /**
     * Example: a 2000x1500 image with 300x300 requested. Halves are 1000x750. The first loop stops
     * at 4 because 250 is not above 300. Then 3,000,000/16 = 187,500 pixels exceeds the cap of
     * 180,000, so the size doubles to 8 (46,875 pixels).
     */
    public static int calculateInSampleSize(BitmapFactory.Options options,
                                            int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // An image no larger than requested in either dimension keeps a sample size of 1.
        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and
            // keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }

            // The final size of the bitmap is limited to double the requested
            // width and height. If this is still bigger than the target size we
            // continue increasing the sample size by powers of 2.
            long totalPixels = width * height / (inSampleSize * inSampleSize);
            // The cap is twice the requested pixel area.
            final long totalReqPixelsCap = reqWidth * reqHeight * 2;

            while (totalPixels > totalReqPixelsCap) {
                inSampleSize *= 2;
                totalPixels /= 4;
            }
        }
        return inSampleSize;
    }
}
