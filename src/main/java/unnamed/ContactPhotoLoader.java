package unnamed;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import com.alibaba.android.babylon.R;

/**
 * Shows the photo of a device contact, read by its photo id from the contacts provider away
 * from the main thread and kept in a small memory cache. A contact without a photo, or one
 * that cannot be read, shows the default picture.
 */
public class ContactPhotoLoader {
    private final Context context;
    private final int defaultResId;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final LruCache<Long, Bitmap> cache = new LruCache<Long, Bitmap>(64);

    public ContactPhotoLoader(Context context, int defaultResId) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.defaultResId = defaultResId;
    }

    public void loadPhoto(final ImageView view, final long photoId) {
        if (view == null) {
            return;
        }
        view.setTag(R.id.contact_photo_loader_tag, photoId);
        if (photoId <= 0) {
            view.setImageResource(defaultResId);
            return;
        }
        Bitmap cached = cache.get(photoId);
        if (cached != null) {
            view.setImageBitmap(cached);
            return;
        }
        view.setImageResource(defaultResId);
        ThreadPools.getAsyncPool().execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = readPhoto(photoId);
                if (bitmap != null) {
                    cache.put(photoId, bitmap);
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Object tag = view.getTag(R.id.contact_photo_loader_tag);
                        if (bitmap != null && tag instanceof Long && (Long) tag == photoId) {
                            view.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    private Bitmap readPhoto(long photoId) {
        Uri uri = ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, photoId);
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri,
                    new String[]{ContactsContract.CommonDataKinds.Photo.PHOTO}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                byte[] data = cursor.getBlob(0);
                if (data != null && data.length > 0) {
                    return BitmapFactory.decodeByteArray(data, 0, data.length);
                }
            }
        } catch (Throwable t) {
            Logger2.error("ContactPhotoLoader", "photo " + photoId + " not read", t);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
