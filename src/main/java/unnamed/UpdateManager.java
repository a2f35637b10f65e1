/*
 * Decides where update information comes from: a cached offer stored in preferences, or a fresh
 * server check through UpdateChecker. checkUpdate shows the cached offer with ApkUpdater2 when the
 * offer is complete and newer than the installed version, then clears it. Every other case,
 * including any exception, falls back to the server. The class also holds the version comparison
 * used by UpdateChecker and a clock offset stored against the server's time.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.android.babylon.model.UpdateEnum;

/**
 * 对版本检查
 */
public class UpdateManager {
    private static UpdateManager instance;
    private final static String TAG = UpdateManager.class.getSimpleName();

    public static synchronized UpdateManager getInstance() {
        if (instance == null) {
            instance = new UpdateManager();
        }
        return instance;
    }

    public void checkUpdate(Activity activity, boolean showCheckResult, View view) {
        try {
            boolean hasNewVersion = PreferenceUtils.getInstance().getBoolean("has_new_version", false);
            String md5 = PreferenceUtils.getInstance().getStringWithDefault("md5", "");
            String apkSize = PreferenceUtils.getInstance().getStringWithDefault("apkSize", "");
            // A user-requested check, a missing new-version flag, or a missing MD5 or size always
            // goes to the server instead of the cache.
            if (showCheckResult || !hasNewVersion || TextUtils.isEmpty(md5) || TextUtils.isEmpty(apkSize)) {
                checkServerUpdate(activity, showCheckResult, view);
                return;
            }
            String versionName = PreferenceUtils.getInstance().getStringWithDefault("versionName", "");
            String versionDesc = PreferenceUtils.getInstance().getStringWithDefault("versionDesc", "");
            String downloadUrl = PreferenceUtils.getInstance().getStringWithDefault("downloadUrl", "");
            String verImportanceLevel = PreferenceUtils.getInstance().getStringWithDefault("verImportanceLevel", "");
            // Fills PushPayload using the mapping that ApkUpdater2.applyUpdateInfo reads back:
            // title holds the URL, imageUrl the version name, action the description and extra the
            // MD5.
            PushPayload pushPayload = new PushPayload();
            pushPayload.title = downloadUrl;
            pushPayload.imageUrl = versionName;
            pushPayload.action = versionDesc;
            pushPayload.extra = md5;
            try{
                // A size that is not a number leaves startTime unchanged, and the offer still goes
                // ahead.
                pushPayload.startTime = Long.parseLong(apkSize);
            }catch (Exception e){}

            String currentVersion = DisplayUtils.getVersionName(activity);
            if (compareVersion(versionName, currentVersion) <= 0) {
                checkServerUpdate(activity, showCheckResult, view);
            }else if(!TextUtils.isEmpty(downloadUrl) && !TextUtils.isEmpty(versionDesc)){
                boolean forceUpdate = false;
                // Integer.valueOf throws on an empty or non-numeric level; the outer catch then
                // runs a server check instead of showing the cached offer.
                if (UpdateEnum.FORCE.value() == Integer.valueOf(verImportanceLevel)) {
                    forceUpdate = true;
                }

                ApkUpdater2.obtain(activity,pushPayload,forceUpdate).showUpdateDialog();
                // The cache is removed right after the dialog is shown, so this offer is shown
                // from preferences only once.
                clearCachedUpdate();
            }else{
                checkServerUpdate(activity, showCheckResult, view);
            }
        } catch (Throwable t) {
            checkServerUpdate(activity, showCheckResult, view);
        }
    }

    /**
     * Compares dot-separated versions segment by segment, treating a missing segment as 0, so 1.2
     * equals 1.2.0 and 1.10 is newer than 1.9. When a pair of segments is not both numeric, string
     * order decides, e.g. 1.2a sorts before 1.2b. Only the sign of the result is meaningful.
     */
    static int compareVersion(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            String s = i < x.length ? x[i] : "0";
            String t = i < y.length ? y[i] : "0";
            int c;
            try {
                c = Long.valueOf(s).compareTo(Long.valueOf(t));
            } catch (NumberFormatException e) {
                c = s.compareTo(t);
            }
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    /**
     * Builds a new UpdateChecker on each call; exceptions are printed and dropped.
     */
    private void checkServerUpdate(Context context, boolean showCheckResult, View anchorView){
        try {
            UpdateChecker updateChecker = new UpdateChecker();
            if (anchorView != null) {
                updateChecker.setAnchor(anchorView);
            }

            updateChecker.check(context, showCheckResult);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void clearCachedUpdate(){
        PreferenceUtils.getInstance().getEditor().
                remove("has_new_version").
                remove("versionName").
                remove("versionDesc").
                remove("downloadUrl").
                remove("verImportanceLevel").
                remove("md5").
                remove("apkSize").
                commit();

    }

    /**
     * Returns the current time minus the stored offset, or the plain current time when no offset
     * is stored. With the local clock 1000 ms ahead of the server, the result is roughly the
     * server's time.
     */
    public long getTimeSinceRedress(){
        long readressTime = PreferenceUtils.getInstance().getLong("readress_time", 0l);
        return System.currentTimeMillis() - readressTime;
    }

    /**
     * Stores local time minus serverTime only when the difference exceeds 400 ms in either
     * direction. A zero serverTime is ignored, and a smaller difference leaves the old value in
     * place.
     */
    public void syncServerTime(long serverTime) {
        if (serverTime == 0) {
            return;
        }

        long redress = System.currentTimeMillis() - serverTime;
        Logger2.debug(TAG, "redress:" + redress);
        if (Math.abs(redress) > 400) {
            PreferenceUtils.getInstance().putLong2("readress_time", redress);
        }
    }

}
