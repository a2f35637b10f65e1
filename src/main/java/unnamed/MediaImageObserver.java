/*
 * Keeps preferences in step with the newest image in external MediaStore storage.
 * registerImageObserver runs one background check that sets a baseline and then flags initialized,
 * and registers a ContentObserver whose onChange, posted on the main looper, repeats the check.
 * Each check reads the highest _id and compares it with the saved IMAGE_TOKEN to record a new
 * image path, clear it after a deletion, or do nothing.
 */
package unnamed;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import com.alibaba.android.babylon.BBLApplication;

public class MediaImageObserver {

    private static Handler mainHandler = new Handler(Looper.getMainLooper());


    /**
     * Volatile because the pool thread sets it while onChange reads it on the main thread.
     */
    private static volatile boolean initialized = false;


    // 创建图片观察者
    public static ContentObserver imageObserver = new ContentObserver(mainHandler) {

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            checkLatestImage();
        }
    };

    /**
     * 注册图片观察者
     */
    public static void registerImageObserver(Context context) {
        //初始化数据
        ThreadPools.getAsyncPool().execute(new Runnable() {
            @Override
            public void run() {
                // Until this first check finishes, every check saves the current id with an empty
                // path and no update time, so the baseline never counts as a new image.
                checkLatestImage();
                initialized = true;
            }
        });
        context.getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, false, imageObserver);
    }

    public static void unregisterImageObserver(Context context) {
        context.getContentResolver().unregisterContentObserver(imageObserver);
    }

    /**
     * 查询最新的一张图片
     */
    private static void checkLatestImage() {
        Cursor cursor = null;
        // Sorting by _id descending with LIMIT 1 in the sort clause returns at most the newest
        // row.
        try {
            /**查询相册*/
            cursor = BBLApplication.getInstance().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                    , null, null, null, "_id DESC LIMIT 1");

            if (cursor == null) {
                return;
            }

            if (cursor.moveToNext()) {
                /**获取图片Path*/
                String imagePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                // A missing column throws in these lookups; the catch below discards it and the
                // preferences stay unchanged.
                long imageToken = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
                long oldToken = PreferenceUtils.getInstance().getLong("IMAGE_TOKEN", 0);
                // E.g. with stored token 100: id 105 saves its path and time; id 98 clears the
                // path and stores 98; id 100 writes nothing.
                if (!initialized) {
                    //首次查询
                    saveImageToken("", imageToken, false);

                } else if (imageToken > oldToken) {
                    //相册有更新
                    saveImageToken(imagePath, imageToken, true);

                } else if (imageToken < oldToken) {
                    //相册有删除
                    saveImageToken("", imageToken, false);
                }
            }

        } catch (Throwable e) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * 保存最新一张图片信息
     *
     * @param path 图片路径
     */
    public static void saveImageToken(String path, long magicToken, boolean updateTime) {
        // Path and token are written on each call; the time stamp only when updateTime is true.
        PreferenceUtils.getInstance().put("FAST_IMAGE", path);
        PreferenceUtils.getInstance().put("IMAGE_TOKEN", magicToken);
        if (updateTime)
            PreferenceUtils.getInstance().put("IMAGE_UPDATE_TIME", System.currentTimeMillis());
    }
}
