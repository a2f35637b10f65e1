/*
 * Keeps one EmoiDownloader per package in an in-memory map keyed "zip#<dataId>". It starts and
 * cancels zip downloads and relays their status as command messages to the main handler.
 * startDownload registers a loader, attaches the shared listener and fills an extras map, and the
 * listener's onUpdate reads those extras on every status change. On Success it posts an installing
 * message, then on the async pool it unzips, parses the info JSON and checks the package before
 * sending progress and install messages. Loaders leave the map on cancel, or on Success or Error
 * when the extras carry the notify key.
 */
package unnamed;

import android.text.TextUtils;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.emotion.file.EmotionFileStruct;
import com.alibaba.android.babylon.emotion.loader.EmoiDownloader;
import com.alibaba.android.babylon.emotion.loader.EmoiDownloader.DownloadType;
import com.alibaba.android.babylon.emotion.loader.EmoiDownloader.DownloaderData;
import com.alibaba.android.babylon.model.EmoiPackageModel;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;

public class EmotionDownloadManager {
    public static String KEY_DOWNLOAD_ID = "downloadId";
    public static String KEY_DOWNLOAD_TYPE = "downloadType";
    public static String KEY_DOWNLOAD_TAG = "download_tag";
    public static String KEY_STATUS = "newtatus";
    public static String KEY_PROGRESS = "progress";
    public static String KEY_DATA_ID = "dataId";
    public static String KEY_NOTIFY = "notify";

    /**
     * Created lazily by getInstance with a plain null check and no locking.
     */
    private static EmotionDownloadManager instance = null;
    /**
     * Holds buildKey strings mapped to their loaders. A loader stays here from startDownload until
     * cancel or a finishing status, so hasLoader blocks a second start for the same package in the
     * meantime.
     */
    private HashMap<String, EmoiDownloader> loaders = null;
    private EmoiDownloader.StatusListener downloadListener = new EmoiDownloader.StatusListener() {
        @Override
        public void onUpdate(final HashMap<String, Object> extras, final EmoiDownloader.DownloaderData data) {
            boolean isNotify = false;
            try{
                // containsKey makes this true whenever the key is present, whatever value it
                // holds; startDownload always puts it.
                isNotify = Boolean.valueOf(extras.containsKey(KEY_NOTIFY));
            }catch (Throwable e){

            }
            // String concatenation turns a missing id into "null", which matches no key built by
            // buildKey.
            final String key = "" + extras.get(KEY_DOWNLOAD_ID);
            if (data.status == EmoiDownloader.DownloadStatus.Success) {

                // Sent before the install work is queued. It also adds a label entry to extras, so
                // every message built later from the same extras carries that entry too.
                notifyInstalling(extras, data);
                /**
                 *  Install in async loop
                 */
                ThreadPools.getAsyncPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        // These three calls run in this order on a pool thread, so the install
                        // message goes out only after the unzip, parse and check steps have
                        // returned.
                        installPackage(extras, data);
                        notifyProgress(extras,data);
                        CommandRequest commandMessage = new CommandRequest("com.selrovel.emotion.message.install", buildParams(extras, data));
                        MessageSender.send(MainHandler.getInstance(), commandMessage);
                    }
                });
            }

            if (isNotify) {
                switch (data.status) {
                    case Success:
                        // Removal happens at once on the listener's thread, while the install
                        // queued above may still be running.
                        removeLoader(key);
                        break;
                    case Error:
                        removeLoader(key);
                        notifyProgress(extras,data);
                        break;
                    case Downloading:
                        notifyProgress(extras,data);
                        break;
                    default:
                        break;
                }
            }
        }
    };

    private EmotionDownloadManager() {
        loaders = new HashMap<String, EmoiDownloader>();
    }

    public static EmotionDownloadManager getInstance() {
        if (instance == null) {
            instance = new EmotionDownloadManager();
        }
        return instance;
    }

    /**
     * Does nothing when a loader for the same dataId is already registered.
     */
    public void startDownload(EmoiPackageModel model) {
        String key = buildKey(model.getDataId());
        if (!hasLoader(key)) {
            //there has not a downLoader
            EmoiDownloader loader = new EmoiDownloader(model.getDataId(), model.getResUrl(), EmoiDownloader.DownloadType.zip);
            //fill extras
            String downloadTag = EmotionPackageLoader.buildDownloadTag(model);
            // The loader is registered, observed and given its params before start(), so the first
            // status update already finds it in the map and has extras to read.
            registerLoader(key, loader);
            loader.setObserver(downloadListener);
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put(KEY_DOWNLOAD_ID, key);
            params.put(KEY_DATA_ID, model.getDataId());
            params.put(KEY_DOWNLOAD_TYPE, EmoiDownloader.DownloadType.zip);
            params.put(KEY_DOWNLOAD_TAG, downloadTag);
            params.put(KEY_NOTIFY, true);
            loader.setParams(params);
            loader.start();
        }
    }

    public void cancelDownload(EmoiPackageModel model) {
        String key = buildKey(model.getDataId());
        EmoiDownloader loader = removeLoader(key);
        if (loader != null) {
            loader.cancel();
        }
    }

    public DownloaderData getDownloadStatus(EmoiPackageModel model) {
        String key = buildKey(model.getDataId());
        EmoiDownloader download = getLoader(key);
        // Returns null when no download is registered for the package, including after a finished
        // one has been removed.
        return download == null ? null : download.takeSnapshot();
    }

    /**
     * Returns false and keeps the existing loader when the key is already taken.
     */
    public boolean registerLoader(String key, EmoiDownloader loader) {
        boolean success = false;
        if (!loaders.containsKey(key)) {
            loaders.put(key, loader);
            success = true;
        }
        return success;
    }

    public EmoiDownloader removeLoader(String key) {
        return loaders.remove(key);
    }

    public boolean hasLoader(String key) {
        return loaders.containsKey(key);
    }

    public EmoiDownloader getLoader(String key) {
        return loaders.get(key);
    }

    public static String buildKey(String cid) {
        // For example, cid "42" gives "zip#42".
        String key = EmoiDownloader.DownloadType.zip.name() + "#" + cid;
        return key;
    }

    /**
     * Copies extras into a new map, so status and progress never reach the caller's map. If extras
     * already hold the same keys, these two puts overwrite them.
     */
    private HashMap<String, Object> buildParams(HashMap<String, Object> extras, DownloaderData data) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        Iterator<String> it = extras.keySet().iterator();
        while (it.hasNext()) {
            String key = it.next();
            Object value = extras.get(key);
            params.put(key, value);
        }
        params.put(KEY_STATUS, data.status);
        params.put(KEY_PROGRESS, data.progress);
        return params;
    }

    public void notifyProgress(HashMap<String, Object> extras, DownloaderData data) {
        CommandRequest commandMessage = new CommandRequest("dwd:progressupdate", buildParams(extras, data));
        MessageSender.send(MainHandler.getInstance(), commandMessage);
    }

    public void notifyInstalling(HashMap<String, Object> extras, DownloaderData data) {
        // This writes into the caller's extras map itself, not into a copy.
        extras.put("emotion:downloader_label_tip", R.string.jj);
        CommandRequest commandMessage = new CommandRequest("dwd:emotion:installing", buildParams(extras, data));
        MessageSender.send(MainHandler.getInstance(), commandMessage);
    }

    /**
     * Can only support zip
     */
    private void installPackage(HashMap<String, Object> extras, DownloaderData data) {
        // Only the zip type goes on. Any other type, or a missing one, leaves the method without
        // doing anything.
        DownloadType type = (DownloadType) extras.get(KEY_DOWNLOAD_TYPE);
        if (type == DownloadType.zip) {
            String fileDir = data.fileDir;
            String fileName = data.fileName;
            // Joins directory and name. "/a/b" plus "p.zip" gives "/a/b/p.zip", and "/a/b/" plus
            // "p.zip" gives the same path without a doubled separator.
            if (!fileDir.endsWith(File.separator)) {
                fileDir = fileDir + File.separator + fileName;
            } else {
                fileDir = fileDir + fileName;
            }
            String cid = String.valueOf(extras.get(KEY_DATA_ID));
            File file = new File(fileDir);
            String folderPath = EmoiFileCache.getFolderPath(cid, EmotionFileStruct.EmotionFolder.unzip);
            PackageUnzipStep step = new PackageUnzipStep(file, folderPath);
            // Unzip runs synchronously. Its failures are caught inside the step, so the code below
            // still runs and goes on whenever the info file exists.
            step.execute();
            String jsonFile = EmoiFileCache.getInfoPath(cid);
            if (!TextUtils.isEmpty(jsonFile)) {
                File jFile = new File(jsonFile);
                // Parsing and checking run only when the info path names an existing regular file.
                // Otherwise the package is left unparsed and no error is raised.
                if (jFile.exists() && jFile.isFile()) {
                    InfoJsonParseStep infostep = new InfoJsonParseStep(jFile);
                    infostep.setCid(cid);
                    infostep.execute();
                    EmotionCheckStep checkStep = new EmotionCheckStep(cid,data);
                    checkStep.execute();
                }
            }
        }
    }
}
