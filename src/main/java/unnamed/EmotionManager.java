/*
 * Static helpers over emotion details. They load and save details for the current user through
 * EmotionDetailDao, build image, gif and sound URLs from a detail's base URL, and decide whether a
 * detail's media is present locally. The singleton instance exists only for isDetailReady. The
 * rest are static and reach the database through the application context.
 */
package unnamed;

import android.content.Context;

import com.alibaba.android.babylon.BBLApplication;
import com.alibaba.android.babylon.emotion.BuildInEmoiDetail;
import com.alibaba.android.babylon.emotion.file.EmotionFileStruct;
import com.alibaba.android.babylon.model.EmoiDetailModel;
import com.alibaba.android.babylon.model.EmoiPackageModel;

import java.util.List;

public class EmotionManager {
    private static EmotionManager instance = null;

    private EmotionManager(){}

    public static EmotionManager getInstance() {
        if (instance == null) {
            instance = new EmotionManager();
        }
        return instance;
    }

    public static final boolean isDefaultPackage(String cid){
        // Value comparison, so a null cid gives false.
        return "1".equals(cid);
    }
    public static List<EmoiDetailModel> getDetailsOf(EmoiPackageModel model){
        String cid = model.getDataId();
        return loadDetails(cid);
    }
    public static List<EmoiDetailModel> loadDetails(String cid){
        Context c = BBLApplication.getInstance().getApplicationContext();
        // Details are scoped to the current user id taken from UserSession.
        return EmotionDetailDao.loadEmotionDetails(c,EmotionPackages.getCurrentUserId(),cid);
    }

    public static String getImageUrl(EmoiDetailModel model){
        String url = null;
        // Gated on isHasGif, like getGifUrl, so a detail without a gif gets null here too.
        // Otherwise the base URL gets the b suffix.
        if(model != null && model.isHasGif()){
            EmotionFileStruct.EmotionSuffix suffix = EmotionFileStruct.EmotionSuffix.b;
            url = EmotionFileStruct.appendSuffix(model.getImgBaseUrl(),suffix);
        }
        return  url;
    }
    public static String getGifUrl(EmoiDetailModel model){
        String url = null;
        if(model != null && model.isHasGif()){
            EmotionFileStruct.EmotionSuffix suffix = EmotionFileStruct.EmotionSuffix.gif;
            url = EmotionFileStruct.appendSuffix(model.getImgBaseUrl(),suffix);
        }
        return  url;
    }
    public static String getSoundUrl(EmoiDetailModel model){
        String url = null;
        // The sound URL is still built from the image base URL, with the sound suffix.
        if(model != null && model.isHasSound()){
            EmotionFileStruct.EmotionSuffix suffix = EmotionFileStruct.EmotionSuffix.sound;
            url = EmotionFileStruct.appendSuffix(model.getImgBaseUrl(),suffix);
        }
        return  url;
    }

    public static void saveDetails(List<EmoiDetailModel> models){
        // A null or empty list does nothing. Each model is stamped with the current user id in
        // place before it is merged.
        if(models != null && models.size() > 0){
            Context context = BBLApplication.getInstance().getApplicationContext();
            for(EmoiDetailModel model : models){
                model.setUserId(EmotionPackages.getCurrentUserId());
                EmotionDetailDao.mergeEmotionDetail(context, model,false);
            }
        }
    }
    /**
     * Unlike saveDetails, this inserts instead of merging.
     */
    public static void saveDetail(EmoiDetailModel model){
        if(model != null){
            Context context = BBLApplication.getInstance().getApplicationContext();
            model.setUserId(EmotionPackages.getCurrentUserId());
            EmotionDetailDao.insertEmotionDetail(context, model);
        }
    }

    public static boolean hasDetail(Context context,String cid,String faceId){
        // Only presence matters; the loaded model is dropped.
        EmoiDetailModel eModel = EmotionDetailDao.loadEmotionDetail(context,cid,faceId);
        return eModel != null;
    }

    public boolean isDetailReady(EmoiDetailModel model){
        // A null model is never ready. Type 1 and any detail found in EggEmoiRegistry are ready at
        // once.
        if (model != null){
            //default package,always ready
            if(model.getType() == 1){
                return true;
            }
            BuildInEmoiDetail detail = EggEmoiRegistry.findEgg(model.getCid(),model.getDataId());
            if(detail != null){
                return true;
            }
            // Type 2 needs a cached sound file if the detail declares sound and a cached gif file
            // if it declares a gif. Any other type is ready once past the egg lookup.
            if(model.getType() == 2){
                boolean exist;
                if(model.isHasSound()){
                    exist = EmoiFileCache.fileExists(model.getCid(),model.getDataId(),
                            EmotionFileStruct.EmotionFolder.sound, EmotionFileStruct.EmotionSuffix.sound);
                    if(!exist){
                        return false;
                    }
                }
                if(model.isHasGif()){
                    exist = EmoiFileCache.fileExists(model.getCid(),model.getDataId(),
                            EmotionFileStruct.EmotionFolder.gif, EmotionFileStruct.EmotionSuffix.gif);
                    if(!exist){
                        return false;
                    }
                }
            }
            return true;
        }
        return false;
    }
}
