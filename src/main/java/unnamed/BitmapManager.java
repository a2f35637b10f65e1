/*
 * Loads, sub-samples, reshapes and saves bitmaps through the stored Context's ContentResolver and
 * private files. loadBitmapWithConfig first finds the image's MediaStore id and decodes its mini
 * thumbnail file, and falls back to loadThumbnail if that yields nothing. loadThumbnail reads only
 * the bounds with decodeBounds, then decodes a sub-sampled copy in createRotatedThumbnail. Both
 * paths pass the decoded bitmap through ImageUtils.adjustBitmap and recycle the input whenever a
 * different bitmap comes back. The shared instance keeps the Context from the first getInstance
 * call.
 */
package unnamed;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.net.Uri;
import android.provider.MediaStore;

import com.alibaba.android.babylon.tools.ImageUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Loads bitmaps
 */
public class BitmapManager {

    public static int maxFileSize = 1024 * 1000;
    private static BitmapManager instance;
    private Context context;

    /**
     * Only the first call creates the instance, so its context is the one kept. The constructor is
     * public, so separate instances can still be made.
     */
    public static BitmapManager getInstance(Context context) {
        if (instance == null) {
            instance = new BitmapManager(context);
        }
        return instance;
    }

    public BitmapManager(Context context) {
        this.context = context;
    }

    /**
     * @param uri uri of image
     * @return bitmap for uri
     */
    public Bitmap loadBitmap(Uri uri) {
        return loadBitmapWithConfig(uri, null);
    }

    /**
     * @param uri            uri of image
     * @param bitmapProvider bitmap config
     * @return bitmap for uri
     */
    public Bitmap loadBitmapWithConfig(Uri uri, Bitmap.Config bitmapProvider) {
        // bmOrigin is the first decode and bmNew is what gets returned. They differ only when
        // adjustBitmap makes a new bitmap.
        Bitmap bmOrigin = null;
        Bitmap bmNew = null;

        Long id = null;
        String[] projection = { MediaStore.Images.Media._ID };
        ContentResolver crThumb = context.getContentResolver();
        // Only the _ID column is asked for. A null cursor, or an id not found, skips the
        // MediaStore path and goes straight to the fallback.
        Cursor cursor = crThumb.query(uri, projection, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int idid = cursor.getColumnIndex(MediaStore.Images.Media._ID);
                id = cursor.getLong(idid);
            }
            cursor.close();

            // id stays null when the cursor had no row.
            if (id != null) {
                String imagePath = null;
                projection = new String[] { MediaStore.Images.Thumbnails.DATA };
                // This looks up the MINI_KIND thumbnail for the id and reads its file path from
                // the DATA column.
                Cursor cur = MediaStore.Images.Thumbnails.queryMiniThumbnail(crThumb, id, MediaStore.Images.Thumbnails.MINI_KIND, projection);
                if (cur != null) {
                    if (cur.moveToFirst()) {
                        int ch = cur.getColumnIndex(MediaStore.Images.Thumbnails.DATA);
                        imagePath = cur.getString(ch);
                    }
                    cur.close();
                    // The thumbnail file is decoded at full size with no sampling, because it is
                    // already a small image.
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = false;
                    if (bitmapProvider != null) {
                        // When no config is given, the decoder keeps its default pixel format.
                        options.inPreferredConfig = bitmapProvider;
                    }
                    bmOrigin = BitmapFactory.decodeFile(imagePath, options);
                }
            }
        }
        // The fallback path skips adjustBitmap here, because createRotatedThumbnail already
        // applies it. The fallback size is 800 px on the longer side.
        if (bmOrigin == null) {
            bmOrigin = loadThumbnail(uri, 800);
            bmNew = bmOrigin;
        } else {
            bmNew = ImageUtils.adjustBitmap(context, uri, bmOrigin);
            // The input is recycled only when adjustBitmap returned a new object. Recycling the
            // returned bitmap would hand the caller an unusable image.
            if (bmOrigin != bmNew) {
                bmOrigin.recycle();
            }
        }
        return bmNew;
    }

    /**
     * Determine the size of an image
     */
    public BitmapFactory.Options decodeBounds(Uri uri) {
        // With inJustDecodeBounds set, only outWidth, outHeight and outMimeType are filled in, and
        // no pixel memory is used. Any failure is swallowed, so the options then carry no decoded
        // size, and the scale loops that use them keep a scale of 1.
        InputStream is = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        try {
            is = context.getContentResolver().openInputStream(uri);
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(is, null, options);
        } catch (Throwable e) {
            // do nothing
        } finally {
            if (null != is) {
                StreamUtils.closeQuietly(is);
            }
        }

        return options;
    }

    /**
     * Loading bitmap uri on activity  operator
     *
     * @param activity activity
     * @param uri      uri of activity
     * @return {@link Bitmap}
     */
    public Bitmap loadFromActivityUri(Activity activity, Uri uri) {
        Bitmap picture = null;
        InputStream is = null;
        try {
            is = openUriStream(activity, uri);
            // If openUriStream returned null because the file was not found, decodeStream gets a
            // null stream and yields null.
            picture = BitmapFactory.decodeStream(is);
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    // Ignore.
                }
            }
        }

        return picture;
    }

    private InputStream openUriStream(Activity activity, Uri mUri) throws IOException {
        InputStream inputStream = null;
        try {
            // FileNotFoundException is swallowed here, so the caller receives null instead of an
            // exception.
            inputStream = mUri.getScheme().equals("file")
                    ? new FileInputStream(mUri.getPath())
                    : activity.getContentResolver().openInputStream(mUri);
        } catch (FileNotFoundException e) {
            // Ignore.
        }
        return inputStream;
    }

    /**
     * is picture in extreme
     *
     * @param options {@link BitmapFactory.Options}
     * @return is picture in extreme
     */
    public static boolean isExtremeOptionsRatio(BitmapFactory.Options options) {
        // This uses integer division. For example, 900/300 gives 3, which is true, but 899/300
        // gives 2, which is false, and any image wider than it is tall gives 0. The positive
        // checks come first so that a zero width is never used as a divisor.
        return options.outHeight > 0 && options.outWidth > 0 && options.outHeight / options.outWidth >= 3;
    }

    /**
     * is picture in extreme
     *
     * @param w width of picture
     * @param h height of picture
     * @return is picture in extreme
     */
    public static boolean isExtremeSizeRatio(int w, int h) {
        // This applies the same rule to raw sizes: h/w must be at least 3 in integer division, and
        // both sizes must be positive.
        return h > 0 && w > 0 && h / w >= 3;
    }

    /**
     * Obtains a thumbnail bitmap of the image at uri
     *
     * @param imageUri imageUri Url picture depends on
     * @param size     Thumbnail display size
     */
    public Bitmap loadThumbnail(Uri imageUri, int size) {
        // Decoding takes two passes, first the bounds and then the pixels, so the sample size is
        // known before any pixel memory is used.
        BitmapFactory.Options options = decodeBounds(imageUri);
        return createRotatedThumbnail(imageUri, options, size);
    }

    /**
     * Creating bitmap thumbnail
     *
     * @param imageUri imageUri Url picture depends on
     * @param options  {@link BitmapFactory.Options}
     * @param size     Thumbnail display size
     */
    public Bitmap createRotatedThumbnail(Uri imageUri, BitmapFactory.Options options, int size) {
        InputStream is = null;
        try {
            // scale is the smallest integer at which both sides, each divided by it, are no larger
            // than size. For example, 3000x2000 with size 800 gives 4, because 3000/3 is 1000,
            // which is too big, and 3000/4 is 750. For 2000x1500 it gives 3, but the decoder
            // rounds inSampleSize down to a power of two, so the image decodes at 1000x750, larger
            // than size.
            int scale = 1;
            while (options.outWidth / scale > size || options.outHeight / scale > size) {
                scale++;
            }
            // A fresh Options object is used so the bounds-only flag and the old out fields do not
            // carry into the real decode.
            options = new BitmapFactory.Options();
            options.inJustDecodeBounds = false;
            options.inSampleSize = scale;
            is = context.getContentResolver().openInputStream(imageUri);
            Bitmap bitmap = BitmapFactory.decodeStream(is, null, options);
            // A null decode means the stream held no decodable image, and it is returned directly
            // without adjustment.
            if (bitmap == null) {
                return null;
            }
            Bitmap img = ImageUtils.adjustBitmap(context, imageUri, bitmap);
            if (bitmap != img) {
                bitmap.recycle();
            }
            return img;
        } catch (Throwable e) {
            Logger2.warn("ImageManager", "createThumbnailBitmap failed :", e);
            System.gc();
            return null;
        } finally {
            StreamUtils.closeQuietly(is);
        }
    }

    /**
     * Creating bitmap thumbnail
     *
     * @param imageUri imageUri Local address depends on bitmap
     * @param options  {@link BitmapFactory.Options}
     * @param size     Thumbnail display size
     */
    public Bitmap decodeThumbnailBitmap(Uri imageUri, BitmapFactory.Options options, int size) {
        // This uses the same sampling as createRotatedThumbnail, but returns the decoded bitmap
        // without adjustBitmap. The caller supplies bounds options, for example from decodeBounds,
        // and a GC is requested only on OutOfMemoryError.
        InputStream is = null;
        try {
            int scale = 1;
            while (options.outWidth / scale > size || options.outHeight / scale > size) {
                scale++;
            }
            options = new BitmapFactory.Options();
            options.inJustDecodeBounds = false;
            options.inSampleSize = scale;
            is = context.getContentResolver().openInputStream(imageUri);
            return BitmapFactory.decodeStream(is, null, options);
        } catch (Throwable e) {
            Logger2.warn("ImageManager", "createThumbnailBitmap failed :", e);
            if(e instanceof OutOfMemoryError) {
                try {
                    System.gc();
                } catch (Throwable e1) {

                }
            }
            return null;
        } finally {
            StreamUtils.closeQuietly(is);
        }
    }

    /**
     * Save picture
     *
     * @param bitmap {@link Bitmap}
     * @param q      Storage quality size reserved between 0-100
     * @param f      Destination save path
     */
    public void saveBitmap(Bitmap bitmap, int q, String f) {
        // A null bitmap is logged and no file is created.
        if (bitmap == null) {
            Logger2.warn("ImageManager", "Can't write file. Bitmap is null.");
            return;
        }
        BufferedOutputStream bos = null;

        try {
            // openFileOutput with MODE_PRIVATE writes into the app's private files directory, so f
            // must be a plain file name with no path separator. q is the JPEG quality, from 0 to
            // 100.
            bos = new BufferedOutputStream(context.openFileOutput(f, Context.MODE_PRIVATE));
            bitmap.compress(Bitmap.CompressFormat.JPEG, q, bos);
        } catch (IOException e) {
            Logger2.error("ImageManager", e.getMessage());
        } finally {
            if (bos != null) {
                try {
                    // The stream is flushed and then closed in finally, so buffered bytes reach
                    // the file even if compress threw.
                    bos.flush();
                    bos.close();
                } catch (IOException e) {
                    Logger2.error("ImageManager", "Could not close file.");
                }
            }
        }
    }

    /**
     * Get cache file
     *
     * @param fileUrl Destination path
     * @return File objects
     */
    public File getCacheFile(String fileUrl) {
        // This resolves the same private directory that saveBitmap writes to, so saveBitmap(b, 80,
        // name) followed by getCacheFile(name) gives that file.
        return context.getFileStreamPath(fileUrl);
    }

    /**
     * Zoom pictures
     *
     * @param oldbmp original
     * @param w      width
     * @param h      heigth
     * @return Bitmap
     */
    public static Bitmap scaleBitmap(Bitmap oldbmp, int w, int h) {
        // Each axis is scaled on its own, so the aspect ratio is not kept. For example, 200x100 to
        // 100x100 gives sx = 0.5 and sy = 1.0. Filtering is turned on for smoother results.
        int width = oldbmp.getWidth();
        int height = oldbmp.getHeight();
        Matrix m = new Matrix();
        float sx = (float) w / width;
        float sy = (float) h / height;
        m.postScale(sx, sy);// Scaling operation
        return Bitmap.createBitmap(oldbmp, 0, 0, width, height, m, true);
    }

    /**
     * This draws an opaque circle, then draws the thumbnail with SRC_IN so its pixels remain only
     * where the circle is. The radius is half the width and the circle is centred, so on a
     * thumbnail shorter than it is wide the circle is cut off at the top and bottom.
     */
    public Bitmap createCircleBitmap(Uri avatarUri, int avatarSize) {
        Bitmap mid = loadThumbnail(avatarUri, avatarSize);
        Bitmap ret = Bitmap.createBitmap(mid.getWidth(), mid.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(ret);
        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, mid.getWidth(), mid.getHeight());

        paint.setAntiAlias(true);
        // The canvas is cleared to fully transparent so everything outside the circle stays clear.
        canvas.drawARGB(0, 0, 0, 0);
        // Only this colour's opaque alpha matters. SRC_IN keeps source pixels where the
        // destination has alpha, so the circle acts purely as a mask.
        paint.setColor(0xff424242);
        canvas.drawCircle(mid.getWidth() / 2, mid.getHeight() / 2, mid.getWidth() / 2, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(mid, rect, rect, paint);
        return ret;
    }

}
