/*
 * Keeps a schedule of new-message icon entries and their images. saveData stores a JSON array and
 * a version in SharedPreferences and parses it into Data items with real start and end dates. It
 * then deletes stale image files, starts downloads for the current entry and broadcasts
 * "new_msg_data_received". getCurrentData loads from prefs on first use and returns the entry
 * whose time window contains now; the time, version and image getters build on it. Images live in
 * imageDir under the hash of their URL, fetched by AsyncTasks into a .temp file that is then
 * renamed.
 */
package com.alibaba.android.babylon.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.alibaba.android.babylon.BBLApplication;
import com.google.gson.Gson;

import java.io.Closeable;
import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;

import unnamed.AnimIconFirstTransform;
import unnamed.AnimIconSecondTransform;
import unnamed.CommandRequest;
import unnamed.Converter2;
import unnamed.FileUtils;
import unnamed.LocalBroadcaster;
import unnamed.Logger2;
import unnamed.StreamUtils;
import unnamed.ToastUtils;
import unnamed.UrlStreamOpener;

public class NewMsgAnimIconHelper {

    /**
     * Only the context passed on the first call sets prefs and imageDir; later contexts are
     * ignored.
     */
    private static NewMsgAnimIconHelper instance;

    public static NewMsgAnimIconHelper getInstance(Context context){
        synchronized (NewMsgAnimIconHelper.class) {
            if (instance == null) {
                instance = new NewMsgAnimIconHelper(context);
            }
            return instance;
        }
    }

    /**
     * Set once parseData has run, so getCurrentData loads from prefs at most once.
     */
    private boolean loaded;

    /**
     * Null when there is no data or the array is empty, otherwise the valid entries in array
     * order.
     */
    private List<Data> items;

    private File imageDir;

    private SharedPreferences prefs;

    private NewMsgAnimIconHelper(Context context) {
        prefs = context.getSharedPreferences("new_msg_icon_pref", Context.MODE_PRIVATE);
        File rootDir = FileUtils.getAppDir(context);
        imageDir = new File(rootDir, "egg/msg_img");
    }

    private void loadFromPrefs() {
        String jsonString = prefs.getString("last_new_msg_data", null);
        // Defaults to "" when nothing was saved.
        String version = prefs.getString("last_new_msg_version", "");
        parseData(jsonString, version);

    }

    private void parseData(String jsonString, String version) {
        // Set before parsing, so a failed parse is not retried from prefs; items is reset so old
        // entries never survive a new save.
        loaded = true;
        items = null;
        if (!TextUtils.isEmpty(jsonString)) {
            Gson gson = new Gson();
            try {
                JSONArray array = new JSONArray(jsonString);
                if (array.length() > 0) {
                    // items is built only for a non-empty array. An empty or null string leaves it
                    // null, matching the "" now held in prefs.
                    items = new ArrayList<>();
                    for (int i = 0; i < array.length(); i ++) {
                        // Each element is read back as JSON text and mapped by Gson; entries
                        // missing startTime or endTime are skipped.
                        Data d = gson.fromJson(array.getString(i), Data.class);
                        if (d == null || d.startTime == null || d.endTime == null) {
                            continue;
                        }

                        try {
                            // Parsed in the device's default time zone; an unparsable date drops
                            // only that entry.
                            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            d.startDate = dateFormat.parse(d.startTime);
                            d.endDate = dateFormat.parse(d.endTime);
                            d.version = version;
                            items.add(d);
                         } catch (Exception e) {
                            Logger2.error("NewMsgAnimIcon", e.getMessage(), e);
                        }
                    }
                }
            } catch (Exception e) {
                // Malformed JSON leaves items null, or partly filled if an element fails mid-loop,
                // and shows the error in a toast.
                Logger2.error("NewMsgAnimIcon", e.getMessage(), e);
                ToastUtils.showToast(BBLApplication.getInstance(), "解析出错了:" + e.getMessage());
            }
        }

        // loaded is already true here, so the getCurrentData call inside cleanOldFiles does not
        // load from prefs again.
        cleanOldFiles();
    }

    public void saveData(String jsonString, String version) {
        // A null becomes "", so prefs hold an empty string and parsing leaves items null.
        if (jsonString == null) {
            jsonString = "";
        }

        // apply writes asynchronously; the in-memory state is updated right after by parseData.
        prefs.edit().putString("last_new_msg_data", jsonString).putString("last_new_msg_version", version).apply();
        parseData(jsonString, version);

        Data data = getCurrentData();
        if (data != null && data.imageResource != null) {
            // Only the current entry's images are fetched now; an entry that becomes current later
            // downloads through the path getters.
            downloadImage(data.imageResource.idle);
            downloadImage(data.imageResource.newMsgTips);
        }

        LocalBroadcaster.send(new CommandRequest("new_msg_data_received", null));
    }

    public String getVersion() {
        Data data = getCurrentData();
        if (data != null) {
            return data.version;
        } else {
            // Returned when no entry is current.
            return "1";
        }
    }

    public static class Data implements Serializable {
        String title;
        String startTime;
        /**
         * Filled in parseData from the string fields; Gson skips transient fields, so these never
         * come from the JSON.
         */
        transient Date startDate;
        String endTime;
        transient Date endDate;
        ImageResource imageResource;
        ImageResource imageResource3X;

        String version; // 在 parse 时加入

        private Data() {}

        static class ImageResource implements Serializable {
            String idle;
            String newMsgTips;
            String bg;
            String silence;

            private ImageResource() {}
        }
    }

    public static Long startTimeOf(Data data) {
        // Throws NullPointerException for an entry without startDate; entries from getCurrentData
        // always have both dates.
        return data.startDate.getTime();
    }

    public long getStartTime() {
        // Yields 0 when no entry is current, through evaluateCurrent.
        return evaluateCurrent(AnimIconFirstTransform.getInstance());
    }

    public static Long endTimeOf(Data data) {
        return data.endDate.getTime();
    }

    public long getEndTime() {
        return evaluateCurrent(AnimIconSecondTransform.getInstance());
    }

    private long evaluateCurrent(Converter2<Data, Long> func) {
        Data data = getCurrentData();
        if (data != null) {
            return func.convert(data);
        } else {
            return 0L;
        }
    }

    public String getTipsImagePath() {
        Data data = getCurrentData();
        if (data == null || data.imageResource == null) {
            return null;
        }

        if (TextUtils.isEmpty(data.imageResource.newMsgTips)) {
            return null;
        }

        String fileName = hashUrl(data.imageResource.newMsgTips);
        File file = new File(imageDir, fileName);
        // When the file is missing a background download starts and null is returned, so a path
        // appears only on a later call.
        if (file.exists()) {
            return file.getAbsolutePath();
        } else {
            downloadImage(data.imageResource.newMsgTips);
        }

        return null;
    }

    public String getIdleImagePath() {
        Data data = getCurrentData();
        if (data == null || data.imageResource == null) {
            return null;
        }

        if (TextUtils.isEmpty(data.imageResource.idle)) {
            return null;
        }

        String fileName = hashUrl(data.imageResource.idle);
        File file = new File(imageDir, fileName);
        if (file.exists()) {
            return file.getAbsolutePath();
        } else {
            downloadImage(data.imageResource.idle);
        }

        return null;
    }

    /**
     * Unlike the other two getters, returns the raw silence value rather than a local file, and
     * nothing is downloaded.
     */
    public String getSilenceImagePath() {
        Data data = getCurrentData();
        if (data == null || data.imageResource == null) {
            return null;
        }

        return data.imageResource.silence;
    }

    private Data getCurrentData() {

        if (!loaded) {
            loadFromPrefs();
        }

        if (items == null || items.isEmpty()) {
            return null;
        }

        Date now = new Date();
        for (Data data : items) {
            if (data == null || data.startDate == null || data.endDate == null) {
                continue;
            }

            // Both bounds are exclusive, and if windows overlap the first entry in array order
            // wins.
            if (now.after(data.startDate) && now.before(data.endDate)) {
                return data;
            }
        }

        return null;
    }

    private String hashUrl(String url) {
        // Names are the absolute hash code, so hash codes 5 and -5 give the same name "5".
        return String.valueOf(Math.abs(url.hashCode()));
    }

    private void cleanOldFiles() {

        // Nothing has been downloaded yet if the directory does not exist.
        if (!imageDir.exists()) {
            return;
        }

        String tipsName, idleName;
        Data data = getCurrentData();
        if (data != null && data.imageResource != null) {
            // images are stored under the hash of their url
            tipsName = data.imageResource.newMsgTips != null ? hashUrl(data.imageResource.newMsgTips) : null;
            idleName = data.imageResource.idle != null ? hashUrl(data.imageResource.idle) : null;
        } else {
            tipsName = null;
            idleName = null;
        }

        final String keptTipsName = tipsName, keptIdleName = idleName;
        File[] files = imageDir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                String n = pathname.getName();
                // A null kept name matches nothing; every other file, including any .temp file, is
                // deleted.
                return !(n.equals(keptTipsName) || n.equals(keptIdleName));
            }
        });

        if (files == null || files.length <= 0) {
            return;
        }

        for (File f : files) {
            f.delete();
        }
    }

    private HashSet<String> downloadingUrls;

    /**
     * Synchronized on the helper so the check and add on downloadingUrls pair with the removal in
     * the task's finally.
     */
    private synchronized void downloadImage(final String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        if (downloadingUrls == null) {
            downloadingUrls = new HashSet<>();
        }

        if (downloadingUrls.contains(url)) {
            return;
        }

        final String name = hashUrl(url);
        final File file = new File(imageDir, name);
        // Already downloaded.
        if (file.exists()) {
            return;
        }

        downloadingUrls.add(url);

        if (!imageDir.exists()) {
            imageDir.mkdirs();
        }

        // Data goes to a .temp file first so a partial download never shows under the name the
        // path getters check.
        final File temp = new File(imageDir, name + ".temp");
        if (temp.exists()) {
            temp.delete();
        }

        new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... params) {
                InputStream in = null;
                FileOutputStream out = null;
                try {
                    in = new UrlStreamOpener(30 * 1000, 30 * 1000).openStream(new URL(url));
                    out = new FileOutputStream(temp);
                    StreamUtils.copy(in, out);
                    // Closed before the rename so the data is written; the finally closes again
                    // quietly.
                    StreamUtils.closeQuietly((Closeable) in);
                    StreamUtils.closeQuietly(out);

                    if (file.exists()) {
                        file.delete();
                    }

                    temp.renameTo(file);
                    return true;
                } catch (Exception e) {
                    Logger2.error("NewMsgAnimIcon", e.getMessage(), e);
                } finally {
                    StreamUtils.closeQuietly((Closeable) in);
                    StreamUtils.closeQuietly(out);
                    // Same lock as downloadImage; removing the URL lets a failed download be tried
                    // again later.
                    synchronized (NewMsgAnimIconHelper.this) {
                        if (downloadingUrls != null) {
                            downloadingUrls.remove(url);
                        }
                    }
                }
                return false;
            }
        }.execute();
    }
}
