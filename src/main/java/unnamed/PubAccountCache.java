/*
 * Stores and reads one cached row per user and public account, keyed by the user_id and pub_id
 * columns. merge turns a PublicPlatformModel into ContentValues and passes them, with the key
 * selection, to the base class's saveOrUpdate. query maps the first matching row back to a model,
 * and delete removes matching rows. Every method builds its selection with buildSelection and
 * passes the key arguments in that same column order. The boolean flag on merge and delete decides
 * whether notifyChange is called.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;

import com.alibaba.android.babylon.dao.db.bean.PubAccountBean;

public class PubAccountCache extends CacheRepositoryBase {

    /**
     * Shared by merge, query and delete, so each two-element args array lists the user id before
     * the public id.
     */
    private static String buildSelection() {
        return buildColumns("user_id", "pub_id");
    }


    /**
     * Returns false for a null model or when any step throws; the Throwable is logged, not
     * rethrown, so callers only see the boolean. The context argument is not read.
     */
    public static boolean merge(Context context, PublicPlatformModel model, @Deprecated boolean notifychange) {
        boolean result = false;
        try {
            if (model == null) {
                return false;
            }

            String selection = buildSelection();
            String[] args = new String[]{model.getUserId(), model.getPublicId()};
            DbRepository<PubAccountBean> repository = createRepository(PubAccountBean.class);
            ContentValues values = toContentValues(model);

            saveOrUpdate(repository, selection, args, values);

            // Notification comes only after the write has returned, because an exception jumps
            // straight to the catch.
            if (notifychange) {
                notifyChange(PubAccountCache.class);
            }

            result = true;

        } catch (Throwable tr) {
            logError("merge ", tr);
        }
        return result;
    }

    public static PublicPlatformModel query(Context context, String userId, String pubId) {
        String selection = buildSelection();
        String[] args = new String[]{userId, pubId};
        DbRepository<PubAccountBean> repository = createRepository(PubAccountBean.class);
        // Only the first matching row is used; when none matches, toModel turns the null bean into
        // a null result.
        PubAccountBean bean = repository.queryFirst(selection, args);
        return toModel(bean);
    }

    public static boolean delete(Context context, String userId, String pubId, @Deprecated boolean isNotifyDataChanged) {
        String selection = buildSelection();
        String[] args = new String[]{userId, pubId};
        DbRepository<PubAccountBean> repository = createRepository(PubAccountBean.class);
        // There is no try block here, so a repository failure reaches the caller; the method
        // returns true whether or not a row was removed.
        repository.delete2(selection, args);

        if (isNotifyDataChanged) {
            notifyChange(PubAccountCache.class);
        }
        return true;
    }

    private static PublicPlatformModel toModel(PubAccountBean bean) {
        PublicPlatformModel model;
        if (bean == null) {
            model = null;
        } else {
            model = PublicPlatformModel.create();
            model.setUserId(bean.userId);
            model.setPublicId(bean.publicId);
            model.setName(bean.name);
            model.setAvatar(bean.avatar);
            model.setPinyin(bean.pinyin);
            model.setAllPinyin(bean.allPinyin);
            model.setFirstPinyin(bean.firstPinyin);
            model.setDescription(bean.description);
            model.setReceiverMessage(bean.receiverMessage);
            model.setPubType(bean.pubType);
        }
        return model;
    }

    /**
     * Puts both key columns as well as the data columns, so the row carries its own key.
     */
    public static ContentValues toContentValues(PublicPlatformModel model) {
        ContentValues values = new ContentValues();
        values.put("user_id", model.getUserId());
        values.put("pub_id", model.getPublicId());
        values.put("name", model.getName());
        values.put("avatar", model.getAvatar());
        values.put("pinyin", model.getPinyin());
        values.put("all_pinyin", model.getAllPinyin());
        values.put("first_pinyin", model.getFirstPinyin());
        values.put("description", model.getDescription());
        values.put("receiver_message", model.getReceiverMessage());
        values.put("pub_type", model.getPubType());
        return values;
    }
}
