/*
 * Builds the list of emotion packages shown to the user, plus a tag map from "tag#type#dataId"
 * strings to models, and checks the server for new packages. loadModels rebuilds the list from the
 * database with a built-in default entry first and fills tagMap, and containsTag rebuilds the map
 * lazily when it is empty. checkNewPackages fetches packages newer than the stored last update
 * time. saveNewPackages then merges them on the async pool, raises the new-packages flag, stores
 * the new time and broadcasts a message. Per-user long and boolean values live in
 * SelrovelCacheHelper.
 */
package unnamed;

import android.content.Context;

import com.alibaba.android.babylon.BBLApplication;
import com.alibaba.android.babylon.model.EmoiPackageModel;
import com.selrovel.emotion.vo.EmoiPackage;
import com.selrovel.sdk.android.Selrovel;
import com.selrovel.sdk.android.exception.NetworkException;
import com.selrovel.sdk.android.exception.ServiceException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * helper to load emotion packages
 *
 */
public class EmotionPackageLoader {
    /**
     * Stays null until loadModels runs; rebuildTagMap uses that to choose between loading and
     * re-tagging.
     */
    private ArrayList<EmoiPackageModel> models = null;
    /**
     * Set at construction and never nulled in this class. Only rebuildTagMap clears it; every
     * other method only adds to it.
     */
    private HashMap<String, EmoiPackageModel> tagMap = new HashMap<String, EmoiPackageModel>();

    public boolean containsTag(String tag) {
        // An empty map triggers a rebuild, so the first lookup on a fresh instance loads from the
        // database.
        if (tagMap == null || tagMap.isEmpty()) {
            rebuildTagMap();
        }
        return tagMap == null ? false : tagMap.containsKey(tag);
    }

    /**
     * create default emoi package list to ui
     */
    public ArrayList<EmoiPackageModel> createDefaultList() {
        // Builds a separate list and leaves the models field and tagMap untouched.
        ArrayList<EmoiPackageModel> models = new ArrayList<EmoiPackageModel>();
        EmoiPackageModel basic = new EmoiPackageModel();
        basic.setType(1);
        basic.iconResourceId = com.alibaba.android.babylon.R.drawable.lh;
        basic.setDataId("default");
        models.add(basic);
        return models;
    }

    /**
     * load from database
     */
    public synchronized ArrayList<EmoiPackageModel> loadModels() {
        Context c = BBLApplication.getInstance().getApplicationContext();
        List<EmoiPackageModel> model2 = null;
        // A fresh list is assigned on every call, so lists returned earlier are not altered.
        // tagMap is not cleared here, so tags of packages no longer in the database remain.
        models = new ArrayList<EmoiPackageModel>();
        models.clear();
        //build default package
        EmoiPackageModel basic = new EmoiPackageModel();
        basic.setType(1);
        basic.iconResourceId = com.alibaba.android.babylon.R.drawable.lh;
        basic.setDataId("default");
        // The default entry's tag is "tag#1#default", the same string getDefaultTag returns.
        String key = buildTag(basic);
        tagMap.put(key, basic);
        models.add(basic);

        //load from database
        model2 = EmotionPackageDao.queryByStatus(c,EmotionPackages.getCurrentUserId(),new int[]{2, 1});
        if (model2 != null && model2.size() > 0) {
            for (EmoiPackageModel model : model2) {
                //Only filter special packages
                if (!EmotionPackages.isSpecialPackage(model.getDataId())) {
                    models.add(model);
                }
                //need to add extra data
                if("1".equals(model.getDataId())){
                    // The package with dataId "1" gets its icon resource set here.
                    model.iconResourceId = com.alibaba.android.babylon.R.drawable.li;
                }
                String keyTab = buildTag(model);
                tagMap.put(keyTab, model);
            }
        }
        return models;
    }

    public void cacheModel(EmoiPackageModel model) {
        // Adds a tag without touching models, so a later rebuild from models drops it unless the
        // model is in that list.
        if (model != null) {
            String tag = buildTag(model);
            if (tagMap != null) {
                tagMap.put(tag, model);
            }
        }
    }

    /**
     * Loads models when absent, which fills the map including special packages; otherwise
     * rebuilds from models only, so special packages, absent from that list, lose their tags here.
     */
    private void rebuildTagMap() {
        if(models == null){
            loadModels();
            return;
        }
        tagMap.clear();
        for (EmoiPackageModel model : models) {
            String key = buildTag(model);
            tagMap.put(key, model);
        }
    }

    public final static String buildDownloadTag(EmoiPackageModel model) {
        // Type 2 and dataId "42" give "dtag#2#42". It differs from buildTag only in its prefix.
        return "dtag" + "#" + model.getType() + "#" + model.getDataId();
    }
    public final static String buildTag(EmoiPackageModel model) {
        return "tag" + "#" + model.getType() + "#" + model.getDataId();
    }

    public final static String getDefaultTag() {
        return "tag#1#default";
    }

    public static boolean hasNewPublicPackages(String userId) {
        return SelrovelCacheHelper.getInstance().getBooleanStatus(userId, "has_new_emotion_pkg_public", false);
    }

    public static void setHasNewPublicPackages(String userId, boolean hasNew) {
        SelrovelCacheHelper.getInstance().saveBooleanStatusAsync(userId,
                "has_new_emotion_pkg_public", hasNew);
    }

    public void checkNewPackages() {
        Logger2.debug("emotion", "new emotion check start" + System.currentTimeMillis());
        long oldUpdateTime = EmotionPackageLoader.getLastUpdateTime(UserSession.getInstance().getUid());
        // Asks for Integer.MAX_VALUE as the page value. Results go to onResult, and both exception
        // callbacks just defer to the base callback.
        fetchPackageList(oldUpdateTime, Integer.MAX_VALUE, new SelrovelApiCallback<List<EmoiPackage>>() {
            @Override
            public void onSuccess(List<EmoiPackage> result) {
                onResult(result);
            }

            public void onResult(List<EmoiPackage> result) {
                //check and save
                if (result == null || result.size() == 0) {
                    Logger2.debug("emotion", "no emotion ");
                } else {
                    saveNewPackages(result);
                }
            }

            @Override
            public void onNetworkException(NetworkException exception) {
                super.onNetworkException(exception);
            }

            @Override
            public void onServiceException(ServiceException exception) {
                super.onServiceException(exception);
            }
        });
    }

    private void saveNewPackages(final List<EmoiPackage> result) {
        /**
         * Async Save
         */
        ThreadPools.getAsyncPool().execute(new Runnable() {
            final String idOne = "1";
            final String idTwo = "2";
            final String idThree = "3";
            final String idFour = "4";
            @Override
            public void run() {
                List<EmoiPackageModel> list = EmoiPackageModel.createModelList(
                        UserSession.getInstance().getUid(), result);
                if (list != null) {
                    //try to fill data
                    String currentUserId = UserSession.getInstance().getUid();
                    Context mContext = BBLApplication.getInstance().getApplicationContext();
                    for(EmoiPackageModel model : list){
                        // Each model gets its default flags before it is merged with
                        // mergeExcludingFlags.
                        applyDefaultFlags(model);
                        EmotionPackageDao.mergeExcludingFlags(mContext, currentUserId, model);
                    }
                    // The first model's added time becomes the new last update time, so
                    // createModelList's order decides which time is stored.
                    long newUpdateTime = list.get(0).getAddedTime();
                    // The flag is raised whenever a non-null list is saved, whatever it contains.
                    EmotionPackageLoader.setHasNewPublicPackages(currentUserId, true);
                    EmotionPackageLoader.setLastUpdateTime(currentUserId, newUpdateTime);

                    CommandRequest commandMessage = new CommandRequest("emtion:newPackage", null);
                    MessageSender.send(MainHandler.getInstance(), commandMessage);
                    Logger2.debug("emotion", "update emotion pkg:" + list.size());
                    Logger2.debug("emotion", "new emotion check end" + System.currentTimeMillis());
                }
            }

            // Overrides fields for fixed data ids before the merge. "1" gets type 3 and status 1,
            // "32" gets status 2 and "4" gets status 1; all other ids are unchanged.
            private void applyDefaultFlags(EmoiPackageModel model){
                String dataId = model.getDataId();
                if(idOne.equals(dataId)){
                    model.setType(3);
                    model.setStatus(1);
                }
                if("32".equals(dataId)){
                    model.setStatus(2);
                }
                if(idFour.equals(dataId)){
                    model.setStatus(1);
                }
            }
        });
    }

    /**
     * fetch new package
     */
    public void fetchPackageList(long srvTime, int pageNum,
                                 SelrovelApiCallback<List<EmoiPackage>> callback) {
        Selrovel.getInternalService().getEmotionPackageList(srvTime, pageNum, true, callback);
    }

    /**
     * Get the time of the latest package
     */
    public static long getLastUpdateTime(String userId){
        // Returns 0 when nothing is stored for the user.
        return readLongPref(userId, "lastUpdateMotionPacakgeTime:v2");
    }

    public static void setLastUpdateTime(String userId, long time){
        writeLongPref(userId, "lastUpdateMotionPacakgeTime:v2", time);
    }

    public static long getLastQueryTime(String userId){
        return readLongPref(userId, "perQueryNewEmotionTime");
    }

    public static void setLastQueryTime(String userId, long time){
        writeLongPref(userId, "perQueryNewEmotionTime", time);
    }

    private static long readLongPref(String userId, String dataType){
        // Every long read here defaults to 0.
        return SelrovelCacheHelper.getInstance().getLongStatus(userId, dataType, 0L);
    }

    private static void writeLongPref(String userId, String dataType, long time){
        SelrovelCacheHelper.getInstance().setLongStatus(userId, dataType, time);
    }
}
