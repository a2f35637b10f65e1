/*
 * Package-level helpers for the current user: the user id from UserSession, a fixed set of special
 * package ids, and thin wrappers over EmotionPackageDao that look up the application context.
 * checkNewPackagesDaily runs on the async pool. When at least a day has passed since the stored
 * last update time, it starts a server check and updates one package's status.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteException;

import com.alibaba.android.babylon.BBLApplication;
import com.alibaba.android.babylon.model.EmoiPackageModel;

import java.util.HashMap;
import java.util.List;

public class EmotionPackages {
    private static EmotionPackages instance = null;
    /**
     * Filled once in the static block. Only its keys are read, through isSpecialPackage.
     */
    private static final HashMap<String, Integer> specialPackageTypes = new HashMap<String, Integer>();
    static {
        specialPackageTypes.put("34487", 4);
    }

    public static EmotionPackages getInstance() {
        if (instance == null) {
            instance = new EmotionPackages();
        }
        return instance;
    }

    private EmotionPackages() {
    }

    public static final String getCurrentUserId() {
        return UserSession.getInstance().getUid();
    }

    public static final boolean isSpecialPackage(String cid) {
        return specialPackageTypes.containsKey(cid);
    }

    public void checkNewPackagesDaily() {
        /**
         * Async query
         */
        ThreadPools.getAsyncPool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    long lastUpdateTime = EmotionPackageLoader.getLastUpdateTime(UserSession.getInstance().getUid());
                    // 86400000 ms is 24 hours. The stored time comes from a package's added time
                    // set by saveNewPackages, not from when the check ran, and when nothing is
                    // stored it is 0, so the check goes ahead.
                    if (System.currentTimeMillis() - lastUpdateTime >= 86400000L) {
                        Logger2.debug("emotion", "start check new emotion pkg for 24h");
                        EmotionPackageLoader loader = new EmotionPackageLoader();
                        // checkNewPackages returns after sending the request, so the status update
                        // below does not wait for the server result.
                        loader.checkNewPackages();
                        // Sets package "32" of type 3 to status 2 in the database.
                        EmotionPackages.updatePackageStatus("32", 3, 2);
                    }
                } catch (IllegalArgumentException e) {
                    Logger2.errorOrFile(ErrorKeyBuilder.buildKey("IM", "L_DB_012"), "user id is null", e, true);
                } catch (SQLiteException e) {
                    Logger2.errorOrFile(ErrorKeyBuilder.buildKey("IM", "L_DB_012"), "database is error", e, true);
                }
            }
        });
    }


    public static EmoiPackageModel findPackage(int type, String emoiId) {
        Context c = BBLApplication.getInstance().getApplicationContext();
        return EmotionPackageDao.queryPackage(c, getCurrentUserId(), type, emoiId);
    }

    public static void updatePackageStatus(String cid, int type, int status) {
        Context c = BBLApplication.getInstance().getApplicationContext();
        EmotionPackageDao.updateStatus(c, getCurrentUserId(), type, cid, status);
    }

    public static void updatePackageNewFlag(String cid, int type, int newFlag) {
        Context c = BBLApplication.getInstance().getApplicationContext();
        EmotionPackageDao.updateNewFlag(c, getCurrentUserId(), type, cid, newFlag);
    }

    public static void savePackages(List<EmoiPackageModel> models) {
        Context c = BBLApplication.getInstance().getApplicationContext();
        EmotionPackageDao.saveAllPackages(c, models);
    }


}
