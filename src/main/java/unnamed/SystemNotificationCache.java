/*
 * Keeps a system notification row per user id through CacheRepositoryBase. save looks up the
 * stored row and either updates its text or inserts a new row. insert and update notify observers
 * of SystemNotificationBean only when a row was written, and each write stamps lstmodify with the
 * current time.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;

import com.alibaba.android.babylon.dao.db.bean.SystemNotificationBean;
import com.alibaba.android.babylon.model.SystemNotificationModel;

public class SystemNotificationCache extends CacheRepositoryBase{

    private static String buildUserIdSelection() {
        return buildColumns("user_id");
    }

    public static boolean save(final Context context, SystemNotificationModel model) {

        SystemNotificationModel oldModel = SystemNotificationCache.findByUserId(context, model.getUserId());
        if (oldModel != null) {
            // Only dataText is copied onto the stored model. A lookup that fails returns null and
            // falls through to an insert.
            oldModel.setDataText(model.getDataText());
            return SystemNotificationCache.update(context, oldModel);
        }

        return SystemNotificationCache.insert(context, model);
    }

    public static boolean insert(final Context context, final SystemNotificationModel model) {

        DbRepository<SystemNotificationBean> dao = createRepository(SystemNotificationBean.class);

        ContentValues dbContent = SystemNotificationCache.toContentValues(model);

        // Only a result above 0 counts as success and triggers the change notification.
        boolean status = dao.insert2(dbContent) > 0;
        if (status) {
            notifyChange(SystemNotificationBean.class);
        }

        return status;
    }

    public static boolean update(final Context context, final SystemNotificationModel model) {

        String selection = buildUserIdSelection();
        String[] selectionArgs = {model.getUserId()};

        DbRepository<SystemNotificationBean> dao = createRepository(SystemNotificationBean.class);

        ContentValues dbContent = SystemNotificationCache.toContentValues(model);

        int row = dao.update2(dbContent, selection, selectionArgs);
        // A count of 0 means no row matched the user id: the method returns false and sends no
        // notification.
        boolean success = row > 0;
        if (success) {
            notifyChange(SystemNotificationBean.class);
        }
        return success;
    }

    public static SystemNotificationModel findByUserId(final Context context, final String userId) {
        String selection = buildUserIdSelection();
        String[] selectionArgs = {userId
        };
        // Any exception from creating the repository or running the query is logged and turned
        // into null, the same result as when no row exists.
        try {
            DbRepository<SystemNotificationBean> dao = createRepository(SystemNotificationBean.class);
            SystemNotificationBean bean = dao.queryFirst(selection, selectionArgs);

            SystemNotificationModel model = null;
            if (bean != null) {
                model = new SystemNotificationModel();
                model.setUserId(bean.userId);
                model.setDataText(bean.dataText);
            }

            return model;
        } catch (Exception ex) {
            logError("SystemNotificationCache", ex);
        }

        return null;
    }

    public static ContentValues toContentValues(SystemNotificationModel model) {
        ContentValues values = new ContentValues();
        values.put("user_id", model.getUserId());
        values.put("data_text", model.getDataText());
        // Set on every insert and update, because both build their values here.
        values.put("lstmodify", System.currentTimeMillis());
        return values;
    }
}
