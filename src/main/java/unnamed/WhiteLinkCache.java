/*
 * Keeps a list of link domains as a single comma-joined string with an update time in a database
 * row, and caches the parsed array and the time in static fields. saveDomains removes the stored
 * rows, inserts the new list and resets the cached time to 0. loadDomains reads the first row and
 * refreshes both cached values, and getUpdateAt reloads whenever the cached time is 0.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;

import com.alibaba.android.babylon.dao.db.bean.WhiteLinkBean;

import java.util.Arrays;

public class WhiteLinkCache extends CacheRepositoryBase{

    private static final String TAG = WhiteLinkCache.class.getSimpleName();

    private static long cachedUpdateAt = 0L;
    private static String[] cachedDomains = null;

    public static long getUpdateAt(Context context) {
        // 0 means not loaded yet; if no row exists it stays 0, and every call queries the database
        // again.
        if (cachedUpdateAt == 0) {
            loadDomains(context);
        }
        return WhiteLinkCache.cachedUpdateAt;
    }

    public static boolean saveDomains(Context context, String[] domains, @Deprecated boolean notifyDataChange) {
        if (domains != null && domains.length != 0) {
            try {

                DbRepository<WhiteLinkBean> dao = createRepository(WhiteLinkBean.class);

                dao.delete2("", null);

                ContentValues contentValues = toContentValues(domains);
                dao.insert2(contentValues);
                // Resetting the time to 0 makes the next getUpdateAt reload from the database
                // instead of returning the old value.
                WhiteLinkCache.cachedUpdateAt = 0L;

                if(notifyDataChange){
                    notifyChange(WhiteLinkCache.class);
                }
            } catch (Throwable tri) {
                Logger2.error(TAG, tri.getMessage(), tri);
            }
        }
        return false;
    }

    public static String[] loadDomains(Context context) {
        DbRepository<WhiteLinkBean> whiteLinkBeanDbRepository = createRepository(WhiteLinkBean.class);

        WhiteLinkBean bean = whiteLinkBeanDbRepository.queryFirst("", null);

        if (bean != null) {
            try {
                WhiteLinkCache.cachedUpdateAt = bean.update_at;
                // cachedUpdateAt is assigned before the split, so a null domainList updates the
                // time, throws here and keeps the previous domain array.
                WhiteLinkCache.cachedDomains = bean.domainList.split(",");
            } catch (Throwable tri) {
                Logger2.debug(WhiteLinkCache.TAG, tri.getMessage(), tri);
            }
        }

        // Returns the shared cached array itself, which is null until a row has been parsed
        // successfully.
        return WhiteLinkCache.cachedDomains;
    }

    private static ContentValues toContentValues(String[] domains) {
        ContentValues values = new ContentValues();

        // Arrays.toString turns {"a.com","b.com"} into "[a.com, b.com]", and dropping the first
        // and last characters stores "a.com, b.com".
        String arrayString = Arrays.toString(domains);
        if (arrayString.length() > 1) {
            values.put("domain_list", arrayString.substring(1, arrayString.length() - 1));
            values.put("update_at", System.currentTimeMillis());
        }

        return values;
    }
}
