/*
 * Stores one version record per push topic in the topic, version and new_version columns. save
 * looks up the current record with findByTopic and either inserts a new row or updates the
 * existing one, keeping the stored version when the incoming one is 0. loadAll and findByTopic
 * turn stored beans into TopicVersion objects. Each public method logs and swallows its
 * exceptions, so a failure shows up as a skipped write, a null result or a null list.
 */
package unnamed;

import android.content.ContentValues;

import com.alibaba.android.babylon.dao.db.bean.SettingPushBean;

import java.util.List;

public class SettingPushCache extends CacheRepositoryBase {

    public static void save(TopicVersion model) {

        try {

            String selection = topicSelection();
            String[] args = new String[]{model.topic};
            DbRepository<SettingPushBean> repository = createRepository(SettingPushBean.class);

            TopicVersion old = findByTopic(model.topic);

            if (old != null) {
                // A version of 0 is replaced by the stored one; for example, stored 5 and incoming
                // 0 writes 5. This also changes the caller's model object.
                if (model.version == 0) {
                    model.version = old.version;
                }

                Logger2.debug("SettingPushCache", "update:" + model.toString());
                repository.update2(toContentValues(model), selection, args);

            } else {
                repository.insert2(toContentValues(model));
            }

        } catch (Exception ex) {
            Logger2.error("SettingPushCache", ex.getMessage(), ex);
        }

    }

    public static List<TopicVersion> loadAll() {
        FluentList<TopicVersion> collection = null;

        try {

            DbRepository<SettingPushBean> repository = createRepository(SettingPushBean.class);

            // A null selection and null args select every row, and each bean is converted through
            // toModel.
            collection = repository.query5(null, null).map(new Converter2<SettingPushBean, TopicVersion>() {
                @Override
                public TopicVersion convert(SettingPushBean object) {
                    return SettingPushCache.toModel(object);
                }
            });

        } catch (Exception ex) {
            Logger2.error("SettingPushCache", ex.getMessage(), ex);
        }

        // Null if the query threw, since collection is assigned only on success.
        return collection;
    }

    private static TopicVersion toModel(SettingPushBean bean) {

        TopicVersion model;
        if (bean == null) model = null;
        else {
            model = new TopicVersion();
            model.topic = bean.topic;
            model.version = bean.version;
            model.newVersion = bean.new_version;
        }

        return model;
    }

    public static TopicVersion findByTopic(String topic) {

        TopicVersion model = null;
        try {

            String selection = topicSelection();
            String[] args = new String[]{topic};

            DbRepository<SettingPushBean> repository = createRepository(SettingPushBean.class);

            SettingPushBean bean = repository.queryFirst(selection, args);

            model = toModel(bean);

        } catch (Exception ex) {
            Logger2.error("SettingPushCache", ex.getMessage(), ex);
        }

        return model;
    }


    private static ContentValues toContentValues(TopicVersion bean) {
        ContentValues values = new ContentValues();
        values.put("topic", bean.topic);
        values.put("version", bean.version);
        values.put("new_version", bean.newVersion);
        return values;
    }


    private static String topicSelection() {
        return "topic= ?";
    }

}
