/*
 * Declares a closeable image store keyed by string: raw bytes or drawables go in with cache
 * params, bytes or a decoded, target-sized bitmap come out, and single entries can be removed or
 * all pending writes flushed.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import java.io.Closeable;
import java.io.IOException;

public interface BitmapCache extends Closeable {

    void flush() throws IOException;


    boolean isAvailable();


    boolean putBytes(String key, byte[] bs, ImageCache.ImageCacheParams params);


    boolean putDrawable(String key, BitmapDrawable data, ImageCache.ImageCacheParams params);


    byte[] getBytes(String key);


    Bitmap decodeBitmap(String key, ImageCache cacheUtils, BitmapFactory.Options imageOptions, SpdyHttpClient cacheConfig, int targetWidth, int targetHeight);

    boolean remove(String url);
}
