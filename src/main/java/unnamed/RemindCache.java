/*
 * Keeps per-user reminder rows keyed by user_id and remind_type, each holding a count, a has_new
 * flag and the last user's avatar. merge reads the existing row first and then either updates it,
 * optionally adding the stored count to the model's count, or inserts a new row. resetCount and
 * updateStatus overwrite only selected columns through the private update helper. getRemindCount
 * sums remind_count over the key, and each writer calls notifyChange only when its flag is set.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;

import com.alibaba.android.babylon.dao.db.bean.RemindBean;
import com.alibaba.android.babylon.model.RemindTypeEnum;

public class RemindCache extends CacheRepositoryBase {

    /**
     * The same key clause that buildSelection produces, built once; getRemindCount uses it, while
     * the other methods call buildSelection.
     */
    private static final String keyClause = buildColumns("user_id", "remind_type");

    /**
     * Selects a user's rows whose remind_type equals the DYNAMIC enum value and whose has_new is
     * 'Y'; the type is inlined as a quoted literal, so only the user id is bound as an argument.
     */
    private static final String unreadClause = "user_id" + " = ? AND " + "remind_type"
            + " = '" + RemindTypeEnum.DYNAMIC.getValue() + "' " + " AND " + "has_new" + " ='Y'";

    private static String buildSelection() {
        return buildColumns("user_id", "remind_type");
    }

    public static boolean merge(Context context, RemindModel model, boolean useOldCount, @Deprecated boolean notifychange) {
        boolean result = false;
        try {
            if (model == null) {
                return false;
            }
            String selection = buildSelection();
            String[] args = new String[]{model.getUserId(), model.getRemindType()};
            RemindBean old;
            DbRepository<RemindBean> repository = createRepository(RemindBean.class);
            // Reading first decides between update and insert, and it provides the old count to
            // add on.
            old = repository.queryFirst(selection, args);

            if (old != null) {
                // Example: stored count 3 and model count 2 give 5 with useOldCount and 2 without
                // it. A new row starts from the model's count alone.
                repository.update2(toContentValues(model, useOldCount ? old.remindCount : 0), selection, args);
            } else {
                repository.insert2(toContentValues(model, 0));
            }
            if (notifychange) {
                notifyChange(RemindCache.class);
            }
            result = true;

        } catch (Throwable tr) {
            logError("remind.merge", tr);
        }
        return result;
    }

    public static RemindModel query(Context context, String userId, String remindType) {
        String selection = buildSelection();
        String[] args = new String[]{userId, remindType};
        DbRepository<RemindBean> repository = createRepository(RemindBean.class);
        RemindBean bean = repository.queryFirst(selection, args);
        return toModel(bean);
    }

    public static int getRemindCount(Context context, String userId, String remindType) {
        DbRepository<RemindBean> repository = createRepository(RemindBean.class);
        // Sums remind_count over every row matching the key; if several rows share the key, their
        // counts add up.
        return repository.sum2("remind_count", keyClause, new String[]{userId, remindType});
    }

    public static boolean resetCount(Context context, String userId, String remindType, @Deprecated boolean notify) {

        String selection = buildSelection();
        String[] args = new String[]{userId, remindType};
        ContentValues values = new ContentValues();
        values.put("remind_count", 0);

        // Only remind_count changes; has_new and the other columns keep their stored values, and
        // no row is created when none matches.
        update(values, selection, args);
        if (notify) {
            notifyChange(RemindCache.class);
        }
        return true;
    }


    public static boolean updateStatus(Context context, String userId, String remindType, String hasNew, int remindCount, @Deprecated boolean notify) {
        String selection = buildSelection();
        String[] args = new String[]{userId, remindType};
        ContentValues values = new ContentValues();
        values.put("has_new", hasNew);
        // Sets the count to an absolute value rather than adding to it, unlike merge with
        // useOldCount.
        values.put("remind_count", remindCount);
        update(values, selection, args);
        if (notify) {
            notifyChange(RemindCache.class);
        }
        return true;
    }

    private static void update(ContentValues values, String selection, String[] args) {
        DbRepository<RemindBean> repository = createRepository(RemindBean.class);
        repository.update2(values, selection, args);
    }

    private static RemindModel toModel(RemindBean bean) {
        RemindModel model;
        if (bean == null) {
            model = null;
        } else {
            model = RemindModel.create();
            model.setUserId(bean.userId);
            model.setRemindCount(bean.remindCount);
            model.setHasNew(bean.hasNew);
            model.setRemindType(bean.remindType);
            model.setLastUserAvatar(bean.lastUserAvatar);
        }
        return model;
    }

    public static ContentValues toContentValues(RemindModel model, int oldCount) {
        ContentValues values = new ContentValues();
        values.put("user_id", model.getUserId());
        // oldCount is added to the model's count; merge passes 0 for inserts and when useOldCount
        // is false.
        values.put("remind_count", model.getRemindCount() + oldCount);
        values.put("has_new", model.getHasNew());
        values.put("remind_type", model.getRemindType());
        values.put("last_user_avatar", model.getLastUserAvatar());
        return values;
    }

}
