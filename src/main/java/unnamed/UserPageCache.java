/*
 * Persists UserPageInfo rows keyed by the pair of user id and data id. merge turns a model into
 * column values and calls CacheRepositoryBase.saveOrUpdate, and find reads the first matching row
 * back into a model. The sid helpers fix the data id to the user id plus "#sid": getOrCreate
 * returns the stored page or a new unsaved one with status -1, saveWithSid turns status -1 into 1
 * before merging, and updateLastModify writes only page_extra1 of that row.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.alibaba.android.babylon.dao.db.bean.UserPageInfoBean;
import com.alibaba.android.babylon.model.UserPageInfo;

public class UserPageCache extends CacheRepositoryBase {

    private static String buildUserPageSelection() {
        return buildColumns("user_id", "data_id");
    }

    public static boolean merge(Context context, UserPageInfo model) {

        if (model != null) {
            String selection = buildUserPageSelection();
            // The argument order must follow the selection's columns: user_id first, then data_id.
            String[] selectionArgs = {model.getUserId(),model.getDataId()};

            DbRepository<UserPageInfoBean> dao = createRepository(UserPageInfoBean.class);
            ContentValues dbContent = toContentValues(model);

            try {
                // Errors from saveOrUpdate are logged with the flag set to true and swallowed, so
                // any non-null model gives true.
                saveOrUpdate(dao, selection, selectionArgs, dbContent);
            } catch (Throwable tr) {
                Logger2.errorOrFile("UserPage_DB", "UserPageCache.merge error", tr, true);
            }
            return true;
        }

        return false;
    }

    public static int updateExtra1(Context context, String userId, String dataId, long lastModify) {
        String selection = buildUserPageSelection();
        String[] selectionArgs = {userId,dataId};

        ContentValues dbContent = new ContentValues();
        dbContent.put("page_extra1", lastModify);

        DbRepository<UserPageInfoBean> dao = createRepository(UserPageInfoBean.class);
        // Returns the number of rows updated, which is 0 when no row matches the pair.
        return dao.update2(dbContent, selection, selectionArgs);
    }

    public static UserPageInfo find(Context context, String userId, String dataId) {
        String selection = buildUserPageSelection();
        String[] selectionArgs = {userId, dataId};

        DbRepository<UserPageInfoBean> dao = createRepository(UserPageInfoBean.class);
        UserPageInfoBean bean = dao.queryFirst(selection, selectionArgs);
        // Gives null when no row matches, because fromBean maps a null bean to null.
        return fromBean(bean);
    }

    public static boolean delete(Context context, String userId, String dataId) {
        String selection = buildUserPageSelection();
        String[] selectionArgs = {userId, dataId};

        DbRepository<UserPageInfoBean> dao = createRepository(UserPageInfoBean.class);
        dao.delete2(selection,selectionArgs);

        return true;
    }

    /**
     * Copies id, user id, status, page data and the three extras; data_id is not copied from the
     * bean.
     */
    private static UserPageInfo fromBean(UserPageInfoBean bean) {
        if (bean == null) return null;

        UserPageInfo model = UserPageInfo.createEmptyUserPageModel();
        model.setId(bean._id);
        model.setUserId(bean.userId);
        model.setPageData(bean.pageData);
        model.setPageStatus(bean.pageStatus);
        model.setPageExtra(bean.pageExtra);
        model.setPageExtra1(bean.pageExtra1);
        model.setPageExtra2(bean.pageExtra2);
        return model;
    }

    public static ContentValues toContentValues(UserPageInfo model) {
        // _id is not put, so a merge writes only these seven columns.
        ContentValues values = new ContentValues();

        values.put("user_id", model.getUserId());
        values.put("data_id", model.getDataId());
        values.put("page_status", model.getPageStatus());
        values.put("page_data", model.getPageData());
        values.put("page_extra", model.getPageExtra());
        values.put("page_extra1", model.getPageExtra1());
        values.put("page_extra2", model.getPageExtra2());

        return values;
    }

    public static UserPageInfo getOrCreate(Context context, String userId) {
        // For example, user id u1 gives data id "u1#sid".
        String dataId = userId + "#sid";

        UserPageInfo userPage = find(context, userId, dataId);
        if (userPage == null) {
            userPage = UserPageInfo.createEmptyUserPageModel();
            userPage.setUserId(userId);
            userPage.setDataId(dataId);
            // -1 marks a page that has never been saved; saveWithSid turns it into 1 before the
            // first merge.
            userPage.setPageStatus(-1);
        }

        return userPage;
    }

    public static boolean saveWithSid(Context context, UserPageInfo model) {
        // A null model or an empty user id saves nothing and returns false.
        if (model == null || TextUtils.isEmpty(model.getUserId())) {
            return false;
        }

        model.setDataId(model.getUserId() + "#sid");
        if (model.getPageStatus() == -1) {
            model.setPageStatus(1);
        }

        return merge(context, model);
    }

    public static boolean updateLastModify(Context context, String userId, long lastModify) {
        String dataId = userId + "#sid";
        int result = updateExtra1(context, userId, dataId, lastModify);
        // True only when exactly one row was updated; with no saved sid page, 0 rows match and the
        // result is false.
        return result == 1;
    }
}
