package unnamed;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

import dalvik.system.DexClassLoader;

/**
 * Keeps the hot patches of the installed app version. A downloaded patch is checked against its
 * MD5, copied into the app's private patch folder and recorded per group with its version; at
 * the next start (or when applied) the recorded patch is opened with a class loader of its own.
 * Patches recorded for another app version are dropped at init.
 */
public class HotPatchLoader {

    private static final String TAG = "HotPatchLoader";
    private static final String PREFS = "hotpatch";

    private static HotPatchLoader instance;

    private Application application;
    private String appVersion;
    private File patchDir;
    private final Map<String, ClassLoader> loaded = new HashMap<String, ClassLoader>();

    public static synchronized HotPatchLoader getInstance() {
        if (instance == null) {
            instance = new HotPatchLoader();
        }
        return instance;
    }

    private HotPatchLoader() {
    }

    /**
     * @param appVersion   the installed version name; patches are kept per version
     * @param patchDirName folder name under the app's private files (null: "hotpatch")
     */
    public void init(Application application, String appVersion, String patchDirName) {
        this.application = application;
        this.appVersion = appVersion;
        this.patchDir = application.getDir(TextUtils.isEmpty(patchDirName) ? "hotpatch" : patchDirName, Context.MODE_PRIVATE);
        SharedPreferences prefs = prefs();
        if (!TextUtils.equals(prefs.getString("app_version", null), appVersion)) {
            // A new app version: patches made for the old one must not run.
            prefs.edit().clear().putString("app_version", appVersion).commit();
            FileUtils.deleteFiles(patchDir);
        }
    }

    private SharedPreferences prefs() {
        return application.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private File patchFile(String group) {
        return new File(patchDir, group + ".apk");
    }

    /**
     * The version of the group's recorded patch, "" when there is none.
     */
    public String getPatchVersion(String group) {
        return application == null ? "" : prefs().getString(group + "_version", "");
    }

    /**
     * Asks the server (through the query) whether a newer patch of the group exists.
     */
    public void queryPatch(HotPatchQuery query, String group) {
        if (application == null || query == null) {
            return;
        }
        query.query(application, appVersion, getPatchVersion(group));
    }

    /**
     * Opens the patches recorded for this version (at start).
     */
    public void loadPatch() {
        if (application == null) {
            return;
        }
        for (Map.Entry<String, ?> entry : prefs().getAll().entrySet()) {
            String key = entry.getKey();
            if (key.endsWith("_version") && !"app_version".equals(key)) {
                applyPatch(key.substring(0, key.length() - "_version".length()));
            }
        }
    }

    /**
     * Records a downloaded patch of the group: kept only when its MD5 matches (and, unless
     * forced, when it is another version than the recorded one).
     */
    public void loadPatch(String group, String apkPath, String patchVersion, String md5, boolean force) {
        if (application == null || TextUtils.isEmpty(apkPath)) {
            return;
        }
        if (!force && TextUtils.equals(patchVersion, getPatchVersion(group))) {
            return;
        }
        File source = new File(apkPath);
        String actual = md5Of(source);
        if (actual == null || !actual.equalsIgnoreCase(md5)) {
            Logger2.errorOrFile(TAG, "patch " + group + " fails its md5 check", true);
            return;
        }
        File target = patchFile(group);
        if (!FileUtils.copyFile(source, target)) {
            return;
        }
        prefs().edit().putString(group + "_version", patchVersion).putString(group + "_md5", actual).commit();
        loaded.remove(group);
    }

    /**
     * Opens the group's recorded patch with its own class loader, once its file still matches
     * the recorded MD5.
     */
    public void applyPatch(String group) {
        if (application == null || loaded.containsKey(group)) {
            return;
        }
        File file = patchFile(group);
        String md5 = prefs().getString(group + "_md5", null);
        if (!file.isFile() || md5 == null || !md5.equalsIgnoreCase(md5Of(file))) {
            return;
        }
        try {
            File optimized = application.getDir("hotpatch_opt", Context.MODE_PRIVATE);
            ClassLoader loader = new DexClassLoader(file.getAbsolutePath(), optimized.getAbsolutePath(), null,
                    application.getClassLoader());
            loaded.put(group, loader);
        } catch (Throwable t) {
            Logger2.errorOrFile(TAG, "patch " + group + " cannot be opened", t, true);
        }
    }

    /**
     * The class loader of the group's opened patch, null when none is open.
     */
    public ClassLoader getClassLoader(String group) {
        return loaded.get(group);
    }

    private static String md5Of(File file) {
        if (file == null || !file.isFile()) {
            return null;
        }
        InputStream in = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest()) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        } finally {
            StreamUtils.close(in);
        }
    }
}
