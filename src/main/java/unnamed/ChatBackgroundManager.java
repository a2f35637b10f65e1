/*
 * Holds a fixed catalogue of nine chat backgrounds and a process-wide cache of one user's session
 * settings. Thumbnails sit in an ordered list, and full-size drawables sit in a map under the same
 * keys. getResIdForKey falls back to the default drawable for unknown keys. getSessionSettings
 * resets the cache when the user changes, seeds defaults, then reads the stored page
 * "chat#global_conversation_bg" until it parses. saveSessionSettings writes that same page and
 * marks the cache loaded, so later reads skip the store.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.model.ChatBackgroundModel;
import com.alibaba.android.babylon.model.SessionSettings;
import com.alibaba.android.babylon.model.UserPageInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ChatBackgroundManager {

    /**
     * Each entry pairs a thumbnail drawable with its key, and list order is the order handed to
     * callers.
     */
    private final static ArrayList<ChatBackgroundModel> backgrounds = new ArrayList<ChatBackgroundModel>();
    /**
     * Maps each key used in backgrounds to its full-size drawable.
     */
    private final static HashMap<String, Integer> resourceIdsByKey = new HashMap<String, Integer>();
    static {
      backgrounds.add(new ChatBackgroundModel(R.drawable.a05, "static_bg01"));
      backgrounds.add(new ChatBackgroundModel(R.drawable.a07, "static_bg02"));
      backgrounds.add(new ChatBackgroundModel(R.drawable.a09, "static_bg03"));
      backgrounds.add(new ChatBackgroundModel(R.drawable.a0a, "static_bg04"));
      backgrounds.add(new ChatBackgroundModel(R.drawable.a0c, "static_bg05"));
      backgrounds.add(new ChatBackgroundModel(R.drawable.a0e, "static_bg06"));
      backgrounds.add(new ChatBackgroundModel(R.drawable.a0g, "static_bg07"));
      backgrounds.add(new ChatBackgroundModel(R.drawable.a0i, "static_bg08"));
      backgrounds.add(new ChatBackgroundModel(R.drawable.a0k, "static_bg09"));
      
        resourceIdsByKey.put("static_bg01", R.drawable.a04);
        resourceIdsByKey.put("static_bg02", R.drawable.a06);
        resourceIdsByKey.put("static_bg03", R.drawable.a08);
        resourceIdsByKey.put("static_bg04", R.drawable.a0_);
        resourceIdsByKey.put("static_bg05", R.drawable.a0b);
        resourceIdsByKey.put("static_bg06", R.drawable.a0d);
        resourceIdsByKey.put("static_bg07", R.drawable.a0f);
        resourceIdsByKey.put("static_bg08", R.drawable.a0h);
        resourceIdsByKey.put("static_bg09", R.drawable.a0j);
    }
    
    /**
     * This cache is process-wide and belongs to settingsUserId. Once settingsLoaded is true, the
     * stored page is not read again until a different currentUserId is passed.
     */
    private static SessionSettings currentSettings = null;
    private static boolean settingsLoaded = false;
    private static String settingsUserId = null;
    
    /**
     * Builds new models on every call, so setting the selected flag never changes the shared list.
     * At most one entry is flagged; a null or unknown selectBgKey flags none.
     */
    public static List<ChatBackgroundModel> getBackgroundModels(Context context,String selectBgKey) {
        ArrayList<ChatBackgroundModel> rlt = new ArrayList<ChatBackgroundModel>();
        for (ChatBackgroundModel cg : backgrounds) {
            ChatBackgroundModel tempcg = new ChatBackgroundModel(cg.getThumbnailResId(), cg.getBigResKey());
            tempcg.setSelected(cg.getBigResKey().equals(selectBgKey));
            rlt.add(tempcg);
        }
        return rlt;
    }

    public static String getDefaultBgKey() {
        return "static_bg01";
    }
    
    /**
     * Null and unmatched keys get R.drawable.a04, which is the same value as getDefaultBgResId and
     * the entry for "static_bg01".
     */
    public static int getResIdForKey(String key) {
        if (key != null && resourceIdsByKey.containsKey(key)) {
            return resourceIdsByKey.get(key);
        } else {
            return R.drawable.a04;
        }
    }
    
    public static int getDefaultBgResId() {
    	return R.drawable.a04;
    }
    
    public static SessionSettings getSessionSettings(Context context, String currentUserId) {

        // TextUtils.equals treats two nulls as equal, so repeated calls with a null user keep the
        // cache.
        if (!TextUtils.equals(settingsUserId, currentUserId)) {
            currentSettings = null;
            settingsLoaded = false;
            settingsUserId = currentUserId;
        }

        // Defaults are a Default background type on the "static_bg01" key, returned whenever
        // nothing has loaded yet.
        if (currentSettings == null) {
            currentSettings = new SessionSettings();
            currentSettings.setBackgroundType(SessionSettings.BackgroundType.Default);
            currentSettings.setBackgroundFileName(ChatBackgroundManager
                    .getDefaultBgKey());
        } 
        if (settingsLoaded) {
          return currentSettings;
        } else {

          // Runs on every call until a parse succeeds. If no page is found, the defaults are
          // returned and settingsLoaded stays false.
          UserPageInfo pi =  UserPageCache.find(context, currentUserId, "chat#global_conversation_bg");

           if (pi != null) {
              SessionSettings settings = SessionSettings.parserJsonString(pi.getPageData());
              if(settings != null)
              {
                settingsLoaded = true;
                currentSettings = settings;
              }else
              {
                // A page that fails to parse makes this call return null. The next call rebuilds
                // the defaults and tries the store again.
                currentSettings = null;
              }
           }
        }
        return currentSettings;

    }
    
    /**
     * A null settings argument is ignored. The cache is filled before the merge, so a following
     * get for the same user returns it without reading the store.
     */
    public static void saveSessionSettings(Context context,String currentUserId,SessionSettings settings) {
  
        if (settings != null) {
  
            currentSettings = settings;
            settingsLoaded = true;
            settingsUserId = currentUserId;

            UserPageInfo pi = UserPageInfo.createEmptyUserPageModel();
            pi.setUserId(currentUserId);
            pi.setPageStatus(1);
            pi.setPageData(settings.toJsonString());
            pi.setDataId("chat#global_conversation_bg");
            UserPageCache.merge(context, pi);
        }
    }
}
