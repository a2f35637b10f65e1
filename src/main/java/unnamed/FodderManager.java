/*
 * Turns the cached server fodder list into categories and per-category item lists, tracks which
 * fodders have verified local resources, and starts downloads. reloadFodders rebuilds every
 * structure from FodderRepository's cache, swaps the new structures in under the instance lock and
 * then notifies the listener. It runs from refreshAsync, from the repository's update callback and
 * from the update broadcast. Download results come back as local broadcasts, which update every
 * copy of the item with that id. Category 0 is synthetic and shares one list object with
 * downloadedFodders, so any change to that list also shows in category 0.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.SparseArray;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.story.capture.fodder.DatModel;
import com.alibaba.android.babylon.story.capture.fodder.FodderDownloadService;
import com.alibaba.android.babylon.story.capture.fodder.SoundModel;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selrovel.openapi.model.FodderAllVO;
import com.selrovel.openapi.model.FodderCategoryVO;
import com.selrovel.openapi.model.FodderExtraParam;
import com.selrovel.openapi.model.FodderVO;
import com.selrovel.sdk.android.common.MD5Util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class FodderManager {

    private FodderListener listener;
    private Context context;
    private FodderRepository repository;
    private List<ChartletCategory> categories;
    private SparseArray<List<FodderItem>> categoryFodders;
    /**
     * Searched in order: the external cache first when storage is mounted, then the internal
     * cache. Both the lookup of existing resources and the choice of download target follow this
     * order.
     */
    private List<File> cacheDirs;
    /**
     * The same list object as category 0's entry in categoryFodders; it is null until the first
     * successful reload.
     */
    private List<FodderItem> downloadedFodders;  // may be null

    public interface FodderListener {
        public void onFodderListChanged(FodderManager manager);
        public void onFodderDownloaded(FodderManager manager, int fodderId);
    }

    public FodderManager(Context context) {
        this.context = context;
        cacheDirs = new ArrayList<>();
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            cacheDirs.add(context.getExternalCacheDir());
        }
        cacheDirs.add(context.getCacheDir());

        repository = new FodderRepository(context);
        // Each time the repository saves a server list, the manager does a full rebuild.
        repository.setListener(new FodderRepository.FodderDataListener() {
            @Override
            public void onListUpdated(FodderRepository manager) {
                reloadFodders();
            }
        });

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.alibaba.android.babylon.ACTINO_BROADCAST_FODDER_DOWNLOAD_EVENT");
        filter.addAction("com.alibaba.android.babylon.ACTION_BROADCAST_FODDER_UPDATE");
        // The receiver stays registered until unregisterReceiver2 is called.
        LocalBroadcastManager.getInstance(context).registerReceiver(fodderReceiver, filter);
    }

    /**
     * Returns false only when the repository has no cached list; refreshAsync treats that as the
     * cue to fetch from the network.
     */
    private boolean reloadFodders() {
        List<FodderAllVO> data = repository.getCachedFodderList();
        if (data == null) {
            return false;
        }

        List<ChartletCategory> newCategories = new ArrayList<>();
        SparseArray<List<FodderItem>> newCategoryFodders = new SparseArray<>();
        List<FodderItem> newDownloadedFodders = new ArrayList<>();

        SharedPreferences sp = repository.getPreferences();

        for (FodderAllVO obj : data) {
            FodderCategoryVO cat = obj.getCategory();
            // Categories with no category object or no fodders are left out entirely, both from
            // the category list and from categoryFodders.
            if (cat == null) continue;
            List<FodderVO> fodders = obj.getFodders();
            if (fodders == null || fodders.isEmpty()) continue;

            ChartletCategory category = toCategory(cat);
            long updateTime = cat.getLastPublishTime();
            long localTime = sp.getLong(getCategoryPrefKey(cat.getId()), 0);
            // Red dot rule: the dot shows when the category was never marked as seen (stored 0) or
            // the server published after the stored time. For example, stored 1000 and server 1500
            // shows the dot; once saveCategoryUpdateTime stores 1500, the times are equal and it
            // hides.
            if (localTime == 0 || updateTime > localTime) {
                category.setRedFlag(true);  // 设置红点标志
            }
            newCategories.add(category);

            List<FodderItem> items = new ArrayList<>();
            // A fodder listed in several categories yields a separate FodderItem per category.
            // Every downloaded copy is collected here, and cleanDownloadedList later keeps one per
            // id.
            for (FodderVO vo : fodders) {
                FodderItem item = toFodderItem(vo);
                items.add(item);

                // 1: downloaded
                if (item.getStatus() == 1) {
                    newDownloadedFodders.add(item);
                }
            }
            newCategoryFodders.put(cat.getId(), items);
        }

        // The synthetic all-downloaded category is always first, and its list is stored under key
        // 0.
        newCategories.add(0, createAllCategory());
        newCategoryFodders.put(0, newDownloadedFodders);

        // All four fields are swapped together under the lock. The receiver locks the same object,
        // so it never mixes categories from one reload with lists from another.
        synchronized (this) {
            downloadedFodders = newDownloadedFodders;
            cleanDownloadedList();
            categories = newCategories;
            categoryFodders = newCategoryFodders;
        }

        if (listener != null) {
            MainThread.post(new Runnable() {
                @Override
                public void run() {
                    // The listener is checked again inside the posted runnable because it may be
                    // cleared between posting and running.
                    if (listener != null) {
                        listener.onFodderListChanged(FodderManager.this);
                    }
                }
            });
        }

        return true;
    }

    private Comparator<FodderItem> getItemComparator() {
        return FodderItemTimeComparator.getInstance();
    }

    // drops items that are not downloaded or duplicated, then sorts by time
    private void cleanDownloadedList() {
        if (downloadedFodders == null || downloadedFodders.isEmpty()) {
            return;
        }

        List<Integer> fodderIds = new ArrayList<>();
        Iterator<FodderItem> it = downloadedFodders.iterator();
        while (it.hasNext()) {
            FodderItem item = it.next();
            if (item.getStatus() != 1) {
                it.remove();
            } else if (fodderIds.contains(item.getFodderId())){
                it.remove();
            }else{
                fodderIds.add(item.getFodderId());
            }
        }
        // A sorting failure is only logged, and the list stays deduplicated.
        try {
            Collections.sort(downloadedFodders,getItemComparator());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String getCategoryPrefKey(int id) {
        return "last_update_category_" + id;
    }

    // 保存该分类最新的时间（publishTime）
    public void saveCategoryUpdateTime(ChartletCategory category) {
        SharedPreferences sp = repository.getPreferences();
        sp.edit().putLong(getCategoryPrefKey(category.getCategoryId()), category.getLastPublishTime()).apply();
    }

    private ChartletCategory toCategory(FodderCategoryVO src) {
        ChartletCategory dest = new ChartletCategory();
        dest.setCategoryId(src.getId());
        dest.setIconNormalUrl(src.getIconUrl());
        dest.setIconSelectedUrl(src.getIconSelectUrl());
        dest.setLastPublishTime(src.getLastPublishTime());
        return dest;
    }

    /**
     * Extra params are optional. Without them the item has no models, so isResourceComplete
     * rejects every directory and the status ends up 0.
     */
    private FodderItem toFodderItem(FodderVO src) {
        FodderItem item = new FodderItem();
        item.setCategoryId(src.getCategoryId());
        item.setDownloadUrl(src.getDownloadUrl());
        item.setIconUrl(src.getIconUrl());
        item.setFodderId(src.getId());

        FodderExtraParam param = src.getExtraParam();
        if (param != null) {
            item.setMusicFlag("Y".equals(param.getMusic_flag()));
            item.setMd5(param.getDesc_md5());

            if (!TextUtils.isEmpty(param.getDesc_dats())) {
                List<DatModel> models = new ArrayList<>();
                try {
                    // If an entry fails to parse, the models read so far are kept, so the item may
                    // get a shorter array rather than none.
                    JSONArray array = (JSONArray)JSON.parse(param.getDesc_dats());
                    for (int i = 0, size = array.size(); i < size; i++) {
                        JSONObject json = array.getJSONObject(i);
                        models.add(JSON.parseObject(json.toJSONString(), DatModel.class));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // An empty array, not null, is stored when nothing parsed, and isResourceComplete
                // then finds no names to check.
                item.setDatModels(models.toArray(new DatModel[models.size()]));
            }

            if (!TextUtils.isEmpty(param.getDesc_musics())) {
                List<SoundModel> models = new ArrayList<>();
                try {
                    JSONArray array = (JSONArray)JSON.parse(param.getDesc_musics());
                    for (int i = 0, size = array.size(); i < size; i++) {
                        JSONObject json = array.getJSONObject(i);
                        models.add(JSON.parseObject(json.toJSONString(), SoundModel.class));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                item.setSoundModels(models.toArray(new SoundModel[models.size()]));
            }
            if(!TextUtils.isEmpty(param.getDesc_speed())){
                try {
                    int frameNum=Integer.parseInt(param.getDesc_speed());
                    item.setIntervalFrameNum(frameNum);
                } catch (Exception e) {
                }
            }
            item.setShowType(param.getDesc_show_type());
            item.setRandomModel(param.getDesc_random_model());
            item.setInteractionText(param.getInteraction_text());
        }

        // check resource dir
        findCachedResource(item);
        if (item.getResourceDir() != null && item.getResourceDir().exists()) {
            item.setStatus(1);
        } else {
            item.setStatus(0);
        }
        return item;
    }

    /**
     * Takes the first cache directory whose copy is complete, and leaves resourceDir unset when
     * none is.
     */
    private void findCachedResource(FodderItem item) {
        for (File cacheDir : cacheDirs) {
            File dir = new File(cacheDir, "fodder/" + item.getFodderId());
            if (isResourceComplete(item, dir)) {
                item.setResourceDir(dir);
                return;
            }
        }
    }

    /**
     * Picks the first writable cache directory, even if a complete copy exists in another one.
     * Returns null when the item is null or no directory is writable.
     */
    private File getWritableResourceDir(FodderItem item) {
        if (item == null) return null;

        for (File cacheDir : cacheDirs) {
            if (cacheDir == null || !cacheDir.canWrite()) {
                continue;
            }

            return new File(cacheDir, "fodder/" + item.getFodderId());
        }

        return null;
    }

    /**
     * A directory is complete when it exists, the item names at least one dat or sound file, and
     * config.json vouches for every one of those names.
     */
    public boolean isResourceComplete(FodderItem item, File resourceDir) {
        if (resourceDir == null || !resourceDir.exists()) return false;

        List<String> fileNames = new ArrayList<>();
        if (item.getDatModels() != null) {
            for (DatModel model : item.getDatModels()) {
                fileNames.add(model.getName());
            }
        }
        if (item.getSoundModels() != null) {
            for (SoundModel model : item.getSoundModels()) {
                fileNames.add(model.getName());
            }
        }
        if (fileNames.isEmpty() || !verifyConfig(resourceDir, fileNames, item.getDownloadUrl())) {
            return false;
        }

        return true;
    }

    /**
     * Only the first line of config.json is read, so the JSON must sit on a single line. Its md5
     * field must equal the MD5 of the item's current download URL, which ties the cache to that
     * URL: if the URL changes, old resources count as missing.
     */
    private boolean verifyConfig(File dir, List<String> fileNames, String downloadUrl) {
        File file = new File(dir, "config.json");
        if (!file.exists()) {
            return false;
        }
        if (file.length() > 1024 * 1024) {
            return false;  // too large, assume that it's invalid
        }

        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
            String content = reader.readLine();
            reader.close();
            if (TextUtils.isEmpty(content)) {
                return false;
            }

            org.json.JSONObject json = new org.json.JSONObject(content);
            String url = json.getString("md5");
            if (!url.equals(MD5Util.md5(downloadUrl, false))) {  // url is not match
                return false;
            }

            org.json.JSONArray array = json.getJSONArray("files");
            Map<String, String> fileMD5s = new HashMap<>();
            for (int i = 0, len = array.length(); i < len; i++) {
                org.json.JSONObject obj = array.getJSONObject(i);
                String fileName = obj.optString("name");
                String fileSign = obj.optString("sign");
                if (!TextUtils.isEmpty(fileName) && !TextUtils.isEmpty(fileSign)) {
                    fileMD5s.put(fileName, fileSign);
                }
            }
            // Entries without a name or sign are skipped, and a files array with no usable entry
            // fails the check.
            if (fileMD5s.isEmpty()) {
                return false;
            }

            // verify files
            for (String name : fileNames) {
                String sign = fileMD5s.get(name);
                if (sign == null) {
                    return false;
                }

                File f = new File(dir, name);
                if (!f.exists() || !sign.equals(FodderDownloadService.computeSign(f))) {
                    return false;
                }
            }

            return true;
        } catch (Exception e) {
        }

        return false;
    }

    private BroadcastReceiver fodderReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }

            String action = intent.getAction();
            if ("com.alibaba.android.babylon.ACTION_BROADCAST_FODDER_UPDATE".equals(action)) {
                reloadFodders();
            }
            else if ("com.alibaba.android.babylon.ACTINO_BROADCAST_FODDER_DOWNLOAD_EVENT".equals(action)) {
                // A result of 1 means success, and -1 or 0 means failure; a missing extra reads as
                // 0, so it counts as a failure. Any other value changes no status, but the
                // listener is still told and the download is still logged.
                int result = intent.getIntExtra("result", 0);
                int fodderId = intent.getIntExtra("id", -1);
                String resDir = intent.getStringExtra("dir");
                List<FodderItem> items;
                synchronized (FodderManager.this) {
                    // Matches can include the copy already in category 0. Each match is added and
                    // the list then deduplicated, so one entry per id remains. The matches sit in
                    // a separate list, so adding to downloadedFodders while looping is allowed.
                    items = findItemsById(fodderId);
                    for (FodderItem item : items) {
                        if (result == 1) {
                            item.setStatus(1);
                            item.setResourceDir(new File(resDir));
                            if (downloadedFodders != null) {
                                downloadedFodders.add(item);
                            }
                        } else if (result == -1 || result == 0) {
                            // 3 marks a failed download, the same code downloadFodder sets when it
                            // cannot start.
                            item.setStatus(3);
                        }
                    }

                    cleanDownloadedList();
                }

                // The listener is told only when some item matched the id.
                if (!items.isEmpty()) {
                    if (listener != null) {
                        listener.onFodderDownloaded(FodderManager.this, fodderId);
                    }
                }

                if (fodderId != -1) {
                    logStickerDownload(fodderId);
                }
            }
        }
    };

    /**
     * Walks the category list rather than the sparse array, so only listed categories are
     * searched. Category 0 is included, so a downloaded fodder can be returned twice. Returns an
     * empty list before the first reload.
     */
    private List<FodderItem> findItemsById(int fodderId) {
        List<FodderItem> result = new ArrayList<>();
        if (categoryFodders == null || categories == null) {
            return result;
        }

        for (ChartletCategory category : categories) {
            List<FodderItem> items = categoryFodders.get(category.getCategoryId());
            if (items != null) {
                for (FodderItem item : items) {
                    if (item.getFodderId() == fodderId) {
                        result.add(item);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Reads the cache off the main thread. Only when nothing is cached does it ask the repository
     * to fetch, and the saved fetch result then triggers reloadFodders through the repository
     * listener.
     */
    public void refreshAsync() {
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {
                return reloadFodders();
            }

            @Override
            protected void onPostExecute(Boolean bb) {
                onResult(bb);
            }

            protected void onResult(Boolean success) {
                if (!success) {
                    repository.fetchFodderList();
                }
            }
        }.execute();
    }

    // category for show all downloaded fodders
    private ChartletCategory createAllCategory() {
        ChartletCategory category = new ChartletCategory();
        category.setCategoryId(0);
        category.setIconNormalResId(R.drawable.qy);
        category.setIconSelectedResId(R.drawable.qz);
        return category;
    }

    public List<ChartletCategory> getCategories() {
        return this.categories;
    }

    /**
     * Category 0 returns the downloaded list. The result is null before the first reload or for an
     * id that has no list.
     */
    public List<FodderItem> getItemsByCategory(int categoryId) {
        return categoryFodders == null ? null : categoryFodders.get(categoryId);
    }

    /**
     * Sets status 2 and hands the job to FodderDownloadService, whose outcome arrives later
     * through the download broadcast. Sets status 3 when the network is down, with a toast, or
     * when no cache directory is writable.
     */
    public void downloadFodder(FodderItem item) {
        if (NetworkUtils3.isNetworkAvailable(context)) {
            File resourceDir = getWritableResourceDir(item);
            if (resourceDir == null) {
                item.setStatus(3);
                return;
            }

            // 2: downloading
            item.setStatus(2);
            FodderDownloadService.startDownload(context, item.getFodderId(),
                    item.getDownloadUrl(), resourceDir.getAbsolutePath(), "resource.temp", item.getMd5());
        } else {
            item.setStatus(3);
            ToastUtils.showLongToast(context, R.string.ti);
        }
    }

    /**
     * Deletes every downloaded resource directory and resets all copies of each fodder to status 0
     * with no directory. Clearing the shared list also empties category 0, and the listener is
     * called directly on the calling thread.
     */
    public void clearDownloaded() {
        if (downloadedFodders == null || downloadedFodders.isEmpty()) return;

        for (FodderItem item : downloadedFodders) {
            FileUtils.deleteFile(item.getResourceDir());
            for (FodderItem same : findItemsById(item.getFodderId())) {
                same.setResourceDir(null);
                same.setStatus(0);
            }
        }
        downloadedFodders.clear();

        if (listener != null) {
            listener.onFodderListChanged(this);
        }
    }

    public void setListener(FodderListener listener) {
        this.listener = listener;
    }

    /**
     * Exceptions are ignored, so calling this more than once does not throw.
     */
    public void unregisterReceiver2() {
        try {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(fodderReceiver);
        } catch (Exception e) {
        }
    }

    public void logStickerClick(int stickerId) {
        StatsTracker.clickButtonWithArgs("Camera_sticker_click","stickerId=" + stickerId );
    }

    public void logStickerDownload(int stickerId) {
        StatsTracker.clickButtonWithArgs("Camera_sticker_download","stickerId="+stickerId);
    }
}
