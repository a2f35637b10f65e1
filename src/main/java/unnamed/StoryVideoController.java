/*
 * Caches story snippet videos locally and saves story pictures and videos to the public Downloads
 * folder, reporting every outcome as a Handler message. loadStoryVideo checks a per-snippet state
 * map, network and free space, then downloads to a temp file. onVideoDownloaded turns that file
 * into a cache entry made of a 4-byte length, an MD5 digest and the video bytes. saveStoryVideo
 * copies such an entry without its header, or downloads anew when there is none. Loads report with
 * what 10, saves with what 11.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.android.babylon.R;
import android.os.AsyncTask;
import com.alibaba.android.babylon.tools.FailReason;
import com.selrovel.sdk.android.common.MD5Util;
import com.alibaba.android.babylon.tools.ImageUtils;
import com.selrovel.openapi.model.SceneStorySnipVO;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;

import rx.functions.Action1;

public class StoryVideoController {

    /**
     * Process-wide singleton, built lazily by getInstance and cleared by releaseInstance.
     */
    private static StoryVideoController instance;
    private final Context context;

    /**
     * Creates the instance under the class lock so concurrent first calls share one object; the
     * context from that first call is kept and later arguments are ignored.
     */
    public static StoryVideoController getInstance(Context context) {
        synchronized (StoryVideoController.class) {
            if (instance == null) {
                instance = new StoryVideoController(context);
            }
            return instance;
        }
    }

    private Handler handler;

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * Messages go to the current handler's thread; while no handler is set, every result is
     * dropped silently.
     */
    private void sendMessage(int what, int arg1, int arg2, Object msg) {
        if (handler != null) {
            handler.obtainMessage(what, arg1, arg2, msg).sendToTarget();
        }
    }

    private StoryVideoController(Context context) {
        this.context = context;
    }

    private ExecutorService executor;
    //下载状态：1 下载中，2 已下载，-1 下载失败
    private ConcurrentHashMap<String, Integer> downloadStates;

    /**
     * Reports through what 10 with index in arg2: arg1 1 when the video is cached or downloaded,
     * -1 for a missing URL, low space or a failed download, -2 when offline. A download already
     * running for the same snippet returns with no message.
     */
    public void loadStoryVideo(final int index, SceneStorySnipVO storySnipVO) {
        if (storySnipVO == null) {
            return;
        }
        if (downloadStates == null) {
            downloadStates = new ConcurrentHashMap<>();
        }
        final long storyId = storySnipVO.getStoryId();
        final long storySnipId = storySnipVO.getStorySnipId();
        String videoUrl = storySnipVO.getVideo();
        final long gmtCreate = storySnipVO.getGmtCreate();
        // The key omits gmtCreate, e.g. story 7 and snippet 3 give "7:3", while the file name
        // includes it, so a changed gmtCreate keeps the key but needs a new file.
        final String key = storyId + ":" + storySnipId;
        Integer downloadState = downloadStates.get(key);
        // State 1 stops here; state 2 answers at once only if the file for the current gmtCreate
        // exists; state -1 or a missing file falls through to a fresh download.
        if (downloadState != null) {
            //后台在下载中，不再其它操作
            if (downloadState == 1) {
                return;
            }
            //已下载
            if (downloadState == 2 && isVideoCached(storySnipVO)) {
                sendMessage(10, 1, index, null);
                return;
            }
        }
        if (TextUtils.isEmpty(videoUrl)) {
            sendMessage(10, -1, index, null);
            return;
        }
        if (!NetworkUtils3.isNetworkAvailable(context)) {
            sendMessage(10, -2, index, null);
            return;
        }
        final File targetVideoFile = buildVideoFile(storyId, storySnipId, gmtCreate);
        final File targetParent = targetVideoFile.getParentFile();
        //筛选是否需要清理视频文件夹
        try {
            // Requires 104857600 bytes (100 × 1024 × 1024) free; an IllegalArgumentException from
            // either size check is reported as a failed load.
            long spaceLeft = FileUtils.getAvailableSize(targetParent.getAbsolutePath());
            //剩余空间不足100MB
            if (spaceLeft < 104857600L) {
                sendMessage(10, -1, index, null);
                return;
            }
            // Above 78643200 bytes (75 × 1024 × 1024) of cache, the files of every other story are
            // deleted before this download.
            long dirSize = FileUtils.getDirSize(targetParent);
            //超过75MB时清理其它story的视频
            if (dirSize > 78643200L) {
                deleteOtherStoryFiles(targetParent, storyId);
            }
        } catch (IllegalArgumentException e) {
            sendMessage(10, -1, index, null);
            return;
        }
        //开始下载
        downloadStates.put(key, 1);
        //先下载到临时目录中
        final File tmpDir = getTmpDir(context);
        if (!tmpDir.exists()) {
            tmpDir.mkdirs();
        }
        // The temp name comes from the URL, so one URL always maps to one temp path; a leftover
        // from an interrupted attempt is deleted so the download starts from an empty file.
        final File tmpFile = new File(tmpDir, MD5Util.md5(videoUrl, false));
        if (tmpFile.exists()) {
            tmpFile.delete();
        }
        // Both outcomes end in onDownloadSucceeded or onDownloadFailed, which replace the state 1
        // set above so later calls for this key are not blocked.
        StoryShareHelper.downloadFile(tmpFile, videoUrl)
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean success) {
                        onVideoDownloaded(key, index, tmpFile, targetVideoFile, success);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        onVideoDownloadError(key, index, throwable);
                    }
                });
    }

    /**
     * 在临时文件夹中下载完成后的处理
     *
     * @param key             下载项的键值
     * @param index           视频在列表中的位置
     * @param tmpFile         临时文件
     * @param targetVideoFile 需要生成的视频缓存文件
     */
    void onVideoDownloaded(String key, int index, File tmpFile, File targetVideoFile, Boolean success) {
        // A null or false result fails the load; the temp file stays until the next attempt
        // deletes it.
        if (success == null || !success) {
            onDownloadFailed(key, index);
            return;
        }
        //生成MD5
        MessageDigest md5 = null;
        FileInputStream fis = null;
        FileChannel fc = null;
        byte[] digest = null;
        try {
            md5 = MessageDigest.getInstance("MD5");
            fis = new FileInputStream(tmpFile);
            fc = fis.getChannel();
            // Hashes the temp file in 102400-byte chunks: only the n bytes just read go into the
            // digest, and resetting position to 0 makes the next read overwrite the buffer from
            // its start.
            ByteBuffer grain = ByteBuffer.allocate(100 * 1024);
            for (int n; (n = fc.read(grain)) != -1; ) {
                md5.update(grain.array(), 0, n);
                grain.position(0);
            }
            digest = md5.digest();
        } catch (Exception e) {
            Logger2.error("StoryVideoController", e.getMessage(), e);
        } finally {
            StreamUtils.closeQuietly(fis);
            StreamUtils.closeQuietly(fc);
        }
        // An error while hashing leaves digest null, so no cache file is written.
        if (digest == null) {
            onDownloadFailed(key, index);
            return;
        }
        //删除已存在的完成文件
        if (targetVideoFile.exists()) {
            targetVideoFile.delete();
        }
        // For MD5 the digest is 16 bytes, so the header is {0,0,0,16} followed by the digest and
        // the video begins at byte 20, the offset saveStoryVideo skips.
        byte[] len = intToBytes(digest.length);
        FileInputStream in = null;
        FileOutputStream out = null;
        try {
            in = new FileInputStream(tmpFile);
            out = new FileOutputStream(targetVideoFile);
            out.write(len);
            out.write(digest);
            StreamUtils.copy(in, out);
            onDownloadSucceeded(key, index);
        } catch (Exception e) {
            e.printStackTrace();
            // Closes the output first so the half-written cache file can be deleted.
            StreamUtils.closeQuietly(out);
            targetVideoFile.delete();
            onDownloadFailed(key, index);
        } finally {
            // The temp file is removed whether the copy succeeded or not.
            tmpFile.delete();
            StreamUtils.closeQuietly(in);
            StreamUtils.closeQuietly(out);
        }
    }

    void onVideoDownloadError(String key, int index, Throwable error) {
        onDownloadFailed(key, index);
    }

    private void onDownloadSucceeded(String key, int index) {
        downloadStates.put(key, 2);
        sendMessage(10, 1, index, null);
    }

    /**
     * State -1 does not block: the next loadStoryVideo call for the key downloads again.
     */
    private void onDownloadFailed(String key, int index) {
        downloadStates.put(key, -1);
        sendMessage(10, -1, index, null);
    }

    /**
     * Big-endian, most significant byte first; e.g. 258 gives {0, 0, 1, 2}.
     */
    private static byte[] intToBytes(int num) {
        byte[] bytes = new byte[4];
        bytes[0] = (byte) (num >> 24);
        bytes[1] = (byte) (num >> 16);
        bytes[2] = (byte) (num >> 8);
        bytes[3] = (byte) num;
        return bytes;
    }

    /**
     * Deletes each plain file whose second '_' segment is a storyId other than the given one, or
     * is missing or not a number; subfolders such as tmp are kept. E.g. hash_7_1000 survives only
     * for story 7.
     */
    private void deleteOtherStoryFiles(File targetParent, final long storyId) {
        File[] children = targetParent.listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                if (pathname.isDirectory()) {
                    return false;
                }
                String name = pathname.getName();
                String[] arr = name.split("_");
                //模式：videoFileName_storyId_gmtCreate
                if (arr.length >= 2) {
                    try {
                        return Long.parseLong(arr[1]) != storyId;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return true;
            }
        });
        if (children == null || children.length == 0) {
            return;
        }
        for (File child : children) {
            child.delete();
        }
    }

    /**
     * The next getInstance then builds a new object with an empty state map, no handler and
     * possibly a different context.
     */
    public static void releaseInstance() {
        if (instance != null) {
            instance.shutdownExecutor();
        }
        instance = null;
    }

    /**
     * 停止所有的任务
     */
    private void shutdownExecutor() {
        if (executor != null) {
            executor.shutdown();
        }
        executor = null;
    }

    /**
     * 当前视频是否已经下载到本地
     */
    public boolean isVideoCached(SceneStorySnipVO storySnipVO) {
        return getVideoFile(storySnipVO).exists();
    }

    public File getVideoFile(SceneStorySnipVO storySnipVO) {
        final long storyId = storySnipVO.getStoryId();
        final long storySnipId = storySnipVO.getStorySnipId();
        final long gmtCreate = storySnipVO.getGmtCreate();
        return buildVideoFile(storyId, storySnipId, gmtCreate);
    }

    private File buildVideoFile(long storyId, long storySnipId, long gmtCreate) {
        File videoParent = FileUtils.getStoryVideoDir(context);
        if (!videoParent.exists()) {
            videoParent.mkdirs();
        }
        //准备生成正式文件：视频文件名字规则为保留storyId用于判断是否需要删除，保留gmtCreate用于判定是否需要更新
        final String videoFileName = String.valueOf((storyId + ":" + storySnipId + ":" + gmtCreate).hashCode());
        String targetVideoFileName = videoFileName + "_" + storyId + "_" + gmtCreate;
        return new File(videoParent, targetVideoFileName);
    }

    /**
     * Saves the snippet picture as a JPEG in Downloads; results use what 11 with arg1 0 on
     * success, -1 when writing the bitmap fails, -2 without external storage and -3 when the image
     * fails to load.
     */
    public void saveStoryImage(final SceneStorySnipVO snipVO) {
        if (!FileUtils.isSdCardAvailable()) {
            ToastUtils.showToast(context, R.string.sdcard_unavailable);
            sendMessage(11, -2, 0, null);
            return;
        }
        // A timestamp with second resolution keeps repeated saves of one snippet in separate
        // files.
        final String saveFileName = "story_" + snipVO.getGmtCreate() + "_" + DateFormatter.formatDateWithPattern(System.currentTimeMillis(), "yyyyMMddHHmmss") + ".jpg";
        File downloadParentDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        if (!downloadParentDir.exists()) {
            downloadParentDir.mkdirs();
        }
        final File saveFile = new File(downloadParentDir, saveFileName);
        if (saveFile.exists()) {
            saveFile.delete();
        }
        String picUrl = snipVO.getPicture();
        final File downloadDir = downloadParentDir;
        ImageLoader.getInstance(context).displayImage(picUrl, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onProgressUpdate(String imageUri, int percent) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                MainThread.post(new Runnable() {
                    @Override
                    public void run() {
                        showSaveFailure();
                    }
                });
                sendMessage(11, -3, 0, null);
            }

            void showSaveFailure() {
                ToastUtils.showToast(context, R.string.save_failed);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // Writes into the same folder and name that saveFile points to, at quality 90, so
                // saveFile is the file registered with the media store.
                boolean saved = ImageUtils.saveBitmap(downloadDir.getAbsolutePath(), saveFileName, loadedImage, 90);
                if (saved) {
                    addToMediaStore(saveFile);
                    MainThread.post(new Runnable() {
                        @Override
                        public void run() {
                            showSaveSuccess();
                        }
                    });
                    sendMessage(11, 0, 0, null);
                } else {
                    MainThread.post(new Runnable() {
                        @Override
                        public void run() {
                            showLoadFailure();
                        }
                    });
                    sendMessage(11, -1, 0, null);
                }
            }

            void showSaveSuccess() {
                ToastUtils.showToast(context, R.string.save_succeeded);
            }

            void showLoadFailure() {
                ToastUtils.showToast(context, R.string.save_failed);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });
    }

    /**
     * Saves the snippet video as an mp4 in Downloads, copying the cache entry when present and
     * otherwise downloading the URL; results use the same what 11 codes as saveStoryImage.
     */
    public void saveStoryVideo(final SceneStorySnipVO snipVO) {
        if (!FileUtils.isSdCardAvailable()) {
            ToastUtils.showToast(context, R.string.sdcard_unavailable);
            sendMessage(11, -2, 0, null);
            return;
        }
        final String saveFileName = "story_" + snipVO.getGmtCreate() + "_" + DateFormatter.formatDateWithPattern(System.currentTimeMillis(), "yyyyMMddHHmmss") + ".mp4";
        File downloadParentDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        if (!downloadParentDir.exists()) {
            downloadParentDir.mkdirs();
        }
        final File saveFile = new File(downloadParentDir, saveFileName);
        if (saveFile.exists()) {
            saveFile.delete();
        }
        File originFile = getVideoFile(snipVO);
        if (!originFile.exists()) {
            // Downloads to a .temp sibling that onVideoSaved renames only on success, so a failed
            // download is not left under the final name.
            final File tempFile = new File(saveFile.getAbsolutePath() + ".temp");
            if (tempFile.exists()) {
                tempFile.delete();
            }
            StoryShareHelper.downloadFile(tempFile, snipVO.getVideo())
                    .subscribe(new Action1<Boolean>() {
                        @Override
                        public void call(Boolean success) {
                            onVideoSaved(tempFile, saveFile, success);
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            onSaveError(throwable);
                        }
                    });
        } else {
            // onPostExecute runs on the main thread, which is why these toasts are shown directly
            // while the other paths go through MainThread.post.
            new AsyncTask<Void, Void, Boolean>() {
                @Override
                protected Boolean doInBackground(Void... params) {
                    boolean suc = true;
                    FileInputStream originInput = null;
                    FileOutputStream saveOutput = null;
                    try {
                        // Leaves out the 20-byte length and MD5 header written by
                        // onVideoDownloaded.
                        originInput = new FileInputStream(originFile);
                        saveOutput = new FileOutputStream(saveFile);
                        //跳过缓存文件头部的长度和MD5
                        originInput.skip(20);
                        FileUtils.copy(originInput, saveOutput);
                    } catch (Exception e) {
                        suc = false;
                    } finally {
                        StreamUtils.closeQuietly(originInput);
                        StreamUtils.closeQuietly(saveOutput);
                    }
                    return suc;
                }

                @Override
                protected void onPostExecute(Boolean aBoolean) {
                    if (!aBoolean) {
                        ToastUtils.showToast(context, R.string.save_failed);
                        sendMessage(11, -1, 0, null);
                        return;
                    }
                    addToMediaStore(saveFile);
                    ToastUtils.showToast(context, R.string.save_succeeded);
                    sendMessage(11, 0, 0, null);
                }
            }.execute();
        }
    }

    /**
     * A null or false result, or a missing temp file, reports -3 after deleting the temp file;
     * otherwise the temp file is renamed to the final name and registered.
     */
    void onVideoSaved(File tempFile, File saveFile, Boolean success) {
        if (success == null || !success || !tempFile.exists()) {
            tempFile.delete();
            MainThread.post(new Runnable() {
                @Override
                public void run() {
                    showSaveFailToast();
                }
            });
            sendMessage(11, -3, 0, null);
        } else {
            tempFile.renameTo(saveFile);
            addToMediaStore(saveFile);
            MainThread.post(new Runnable() {
                @Override
                public void run() {
                    showSaveSuccessToast();
                }
            });
            sendMessage(11, 0, 0, null);
        }
    }

    void showSaveSuccessToast() {
        ToastUtils.showToast(context, R.string.save_succeeded);
    }

    void showSaveFailToast() {
        ToastUtils.showToast(context, R.string.save_failed);
    }

    void onSaveError(Throwable e) {
        MainThread.post(new Runnable() {
            @Override
            public void run() {
                showSaveFailToast();
            }
        });
        sendMessage(11, -3, 0, null);
    }

    /**
     * The .mp4 suffix selects the video table and video/mp4, and any other name the image table
     * and image/jpg; the file is also sent to the media scanner, and any exception is swallowed so
     * the caller's reported result stands.
     */
    private void addToMediaStore(File saveFile) {
        try {
            boolean isVideo = saveFile.getName().endsWith(".mp4");
            String saveMime = isVideo ? "video/mp4" : "image/jpg";
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DATA, saveFile.getAbsolutePath());
            values.put(MediaStore.MediaColumns.MIME_TYPE, saveMime);
            context.getContentResolver().insert(isVideo ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                    : MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(saveFile)));
        } catch (Exception e) {

        }
    }

    /**
     * The tmp folder sits inside the cache folder; because it is a directory, both
     * deleteOtherStoryFiles and clearExpiredCache skip it.
     */
    private static File getTmpDir(Context context) {
        File parent = FileUtils.getStoryVideoDir(context);
        File tmp = new File(parent, "tmp");
        if (!tmp.exists()) {
            tmp.mkdirs();
        }
        return tmp;
    }

    /**
     * 清除过期的缓存文件
     */
    public static void clearExpiredCache(final Context context) {
        // stmp holds the trimmed copy that SurfaceVideoPlayer.setDataSource writes; it is removed
        // on the caller's thread.
        File cacheDir = context.getCacheDir();
        File tmpFile = new File(cacheDir, "stmp");
        FileUtils.deleteFile(tmpFile);
        final File videoDir = FileUtils.getStoryVideoDir(context);
        if (!videoDir.exists()) {
            return;
        }
        // The rest of the cleanup, including the storyVideo folder under the app cache, runs on
        // the async pool.
        ThreadPools.getAsyncPool().execute(new Runnable() {
            @Override
            public void run() {
                File oldDir = new File(cacheDir, "storyVideo");
                FileUtils.deleteFile(oldDir);
                File[] caches = videoDir.listFiles();
                if (caches == null || caches.length == 0) {
                    return;
                }
                Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
                long current = calendar.getTimeInMillis();
                // 86400000 ms; gmtCreate is compared with the current epoch milliseconds, so a
                // file ending in _1000 is deleted once current passes 86401000. Names with fewer
                // than three segments or a non-numeric third segment are deleted too.
                long lastDay = 24 * 60 * 60 * 1000;
                //文件名中的创建时间距今大于24小时，则删除文件
                for (File cache : caches) {
                    if (cache == null || cache.isDirectory()) {
                        continue;
                    }
                    String name = cache.getName();
                    String[] arr = name.split("_");
                    //模式：videoFileName_storyId_gmtCreate
                    boolean needDelete = false;
                    if (arr.length >= 3) {
                        try {
                            long gmtCreate = Long.parseLong(arr[2]);
                            if (current - gmtCreate > lastDay) {
                                needDelete = true;
                            }
                        } catch (Exception e) {
                            needDelete = true;
                        }
                    } else {
                        needDelete = true;
                    }
                    if (needDelete) {
                        cache.delete();
                    }
                }
            }
        });
    }
}
