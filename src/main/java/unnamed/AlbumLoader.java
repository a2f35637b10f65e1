/*
 * Reads albums and images from the external MediaStore images table. run() clears the per-folder
 * cache, loads the folder list unless a folder scan is already running, and publishes it to the
 * ImageSelector singleton. If not cancelled, it then loads every image and publishes that too.
 * loadImages skips files that are missing or empty, looks up a thumbnail path for each kept row,
 * fills folderCache by bucket id, and pushes batches to Observable observers and the optional
 * callback as it goes. The volatile cancel flag lets another thread stop either loop between rows.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDiskIOException;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.laiwang.tide.album.app.model.ImageItem;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;

public class AlbumLoader extends Observable implements Runnable {

    private Context context;

    public interface AlbumLoadCallback {
        void onImagesLoaded(List<ImageItem> imageItems);
    }


    private List<ImageFolder> folders;
    private List<ImageItem> items;
    /**
     * Maps a bucket id to its images and is filled only by loadImages, so a folder is cached once
     * a full or per-folder load has passed its rows.
     */
    private Map<String, List<ImageItem>> folderCache;

    private boolean isQuerying = false;
    /**
     * Lets run() skip starting a second folder query while loadFolders is in progress; it is a
     * plain field with no locking.
     */
    private boolean isScanningFolders = false;
    /**
     * Volatile so a cancel set from another thread is seen by the running loops; only setCancelled
     * changes it.
     */
    private volatile boolean isCancelled = false;
    /**
     * When set, both image queries keep only rows whose MIME type is image/jpeg.
     */
    private boolean noGif = false;
    private AlbumLoadCallback callback;

    public void setNoGif(boolean isNoGIF) {
        noGif = isNoGIF;
    }

    public AlbumLoader(Context context) {
        this.context = context;
        this.folders = new ArrayList<ImageFolder>();
        this.items = new ArrayList<ImageItem>();
        this.folderCache = new HashMap<String, List<ImageItem>>();
    }

    public List<ImageFolder> getFolders() {
        // An empty list counts as not loaded, so a device with no albums is queried again on every
        // call.
        return folders.size() == 0 ? loadFolders(context) : folders;
    }

    public List<ImageItem> getImagesInFolder(String folderId) {
        // An unknown id queries that bucket, and the query also caches it.
        return folderCache.containsKey(folderId) ? folderCache.get(folderId) : loadImages(folderId);
    }


    public void setCancelled(boolean finished) {
        this.isCancelled = finished;
    }

    @Override
    public void run() {
        // Clearing first means the full load below rebuilds the cache for every folder.
        folderCache.clear();
        if (!isScanningFolders) {
            // If a scan is already running, the current folders list is published as it is.
            folders = loadFolders(context);
        }
        ImageSelector.getInstance().setFolders(folders);
        if (!isCancelled) {
            // A null folder id loads all buckets; the cast holds because loadImages builds its
            // result as an ArrayList.
            items = loadImages(null);
            ImageSelector.getInstance().setCurrentImages((ArrayList<ImageItem>) items);
        }
    }

    private List<ImageItem> loadImages(String folderId) {
        isQuerying = true;

        List<ImageItem> imageList = new ArrayList<ImageItem>();
        // For a null id this removes the null key, which no cached item uses.
        folderCache.remove(folderId);

        // Newest images first.
        final String DEFAULT_IMAGE_SORT_ORDER = "date_added DESC";
        final String WHERE_CLAUSE_WITH_BUCKET_ID = "bucket_id=?";
        final String where_image_type = MediaStore.Images.Media.MIME_TYPE + "=?";
        String[] PROJECTION = {
                MediaStore.Images.Media.BUCKET_ID,
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.SIZE,
        };
        Cursor cursor;
        // An empty or null id queries all buckets; otherwise the bucket id is bound first,
        // followed by image/jpeg when noGif adds the MIME clause.
        if (TextUtils.isEmpty(folderId)) {
            cursor = context.getContentResolver().query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    PROJECTION,
                    noGif ? where_image_type : null,
                    noGif ? new String[]{"image/jpeg"} : null,
                    DEFAULT_IMAGE_SORT_ORDER);
        } else {
            cursor = context.getContentResolver().query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    PROJECTION,
                    WHERE_CLAUSE_WITH_BUCKET_ID + (noGif ? " and " + where_image_type : ""),
                    noGif ? new String[]{folderId, "image/jpeg"} : new String[]{folderId},
                    DEFAULT_IMAGE_SORT_ORDER);
        }

        String[] THUMBNAILPROJECTION = {MediaStore.Images.Thumbnails.DATA};
        String WHERE_CLAUSE_WITH_MEDIA_ID = MediaStore.Images.Thumbnails.IMAGE_ID + "=?";

        List<ImageItem> loadItems = new ArrayList<ImageItem>();
        if (cursor != null) {
            String thumbnailPath;
            // The cancel check comes after moveToNext, so the row just reached is dropped, but
            // rows gathered so far are still flushed below.
            while (cursor.moveToNext() && !isCancelled) {
                // folderId is reused for each row's bucket id, since the parameter is not needed
                // after the query.
                folderId = cursor.getString(0);
                String imagePath = cursor.getString(1);
                long originId = cursor.getLong(2);
                long size = cursor.getLong(3);

                File file = new File(imagePath);
                // Rows whose file is gone or zero bytes never reach the cache, the result or
                // observers.
                if (!file.exists() || file.length() <= 0) {
                    continue;
                }

                ImageItem item = new ImageItem(folderId, imagePath);
                // The full image is the fallback thumbnail, replaced below only when the
                // thumbnails table has a row whose file exists.
                item.setThumbnailPath(imagePath);
                item.setSize(size);

                // One extra query per image, matched on the image's _ID.
                Cursor thumbnailCursor = context.getContentResolver().query(
                        MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
                        THUMBNAILPROJECTION,
                        WHERE_CLAUSE_WITH_MEDIA_ID,
                        new String[]{originId + ""},
                        null);
                if (thumbnailCursor != null) {
                    if (thumbnailCursor.moveToFirst()) {
                        thumbnailPath = thumbnailCursor.getString(0);
                        if (new File(thumbnailPath).exists()) {
                            item.setThumbnailPath(thumbnailPath);
                        }
                    }
                    thumbnailCursor.close();
                }
                loadItems.add(item);
                imageList.add(item);
                addToFolderCache(item);
                // 每满一批即通知观察者
                if (loadItems.size() > 20) {
                    // Reached once the batch holds 21 items, because the check is strictly greater
                    // than 20. Example: 50 images give batches of 21 and 21 here, then 8 after the
                    // loop.
                    setChanged();
                    notifyObservers(loadItems);
                    if (callback != null) {
                        callback.onImagesLoaded(loadItems);
                    }
                    // A new list is started rather than cleared, so observers keep the batch they
                    // were given.
                    loadItems = new ArrayList<ImageItem>();
                }

            }
            // Flushes the remainder, so each kept image is delivered in exactly one batch.
            if (!loadItems.isEmpty()) {
                setChanged();
                notifyObservers(loadItems);
                if (callback != null) {
                    callback.onImagesLoaded(loadItems);
                }
            }
            cursor.close();
        }
        isQuerying = false;
        return imageList;
    }

    private void addToFolderCache(ImageItem item) {
        List<ImageItem> items;
        // Groups items by folder id, creating a folder's list the first time that id is seen.
        if (folderCache.containsKey(item.getFolderId())) {
            items = folderCache.get(item.getFolderId());
        } else {
            items = new ArrayList<ImageItem>();
            folderCache.put(item.getFolderId(), items);
        }
        items.add(item);
    }

    private List<ImageFolder> loadFolders(Context content) {
        isScanningFolders = true;
        List<ImageFolder> folders = new ArrayList<ImageFolder>();
        // The fourth column is a count aggregate with no column name, so it is read by index.
        String[] projection = new String[]{MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATA, "count(" + MediaStore.Images.Media._ID + ")"};
        // 借助 selection 拼接 group by，按相册分组统计图片数
        String selection = " 0==0) group by " + MediaStore.Images.Media.BUCKET_ID + " --(";
        ContentResolver cr = content.getContentResolver();
        Cursor cursor = null;
        try {
            // The selection text closes the parenthesis the provider wraps around it, appends a
            // group by on bucket id, and turns the rest of the statement into an SQL comment with
            // --, giving one row per album with its image count.
            cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, null, MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
        }catch (SQLiteDiskIOException e){
            Log.e("ALBUM_QUERY","album query excption:"+e.getMessage());
        }
        // After a disk I/O error the cursor stays null and an empty list is returned.
        if (cursor != null) {
            while (cursor.moveToNext() && !isCancelled) {
                String id = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID));
                String name = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
                String cover = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                int quantity = cursor.getInt(3);
                folders.add(new ImageFolder(id, name, cover, quantity));
            }
            cursor.close();
        }
        // Cleared even when the loop stops early on cancel, so a later run() can scan again.
        isScanningFolders = false;
        return folders;
    }

}
