/*
 * Persists story snips through a reactive repository and converts between SceneStorySnipModel and
 * SceneStorySnipBean. toModel and toBean copy fields one for one, turning a null coordinate into
 * the stored sentinel and back, while toContentValues builds the column map used for updates. The
 * query methods return RxJava Observables that emit one model per matching row through a mapping
 * function. Wrappers such as saveSnip and updateSnip subscribe at once with an observer that only
 * reports errors. After subscribing the delete, deleteSnip also posts a SNIP_DELETE command with
 * the snip id to the main handler.
 */
package unnamed;

import android.content.ContentValues;

import com.alibaba.android.babylon.dao.db.bean.SceneStorySnipBean;
import com.alibaba.android.babylon.model.SceneStorySnipModel;
import com.alibaba.bee.SQLiteStatement;
import com.selrovel.sdk.android.common.MapTool;

import rx.Observable;
import rx.functions.Func1;

public class SceneStorySnipCache extends RepositoryHelper {
    /**
     * Returns null for a null bean; otherwise every field is copied, so a new column means
     * changing this method, toBean and toContentValues together.
     */
    public static SceneStorySnipModel toModel(SceneStorySnipBean bean) {
        SceneStorySnipModel ssm = null;
        if (bean != null) {
            ssm = new SceneStorySnipModel();
            ssm.setStoryId(bean.story_id);
            ssm.setSnipId(bean.story_snip_id);
            ssm.setSenderId(bean.sender_id);
            ssm.setSenderAvatar(bean.sender_avatar);
            ssm.setType(bean.type);
            ssm.setVideo(bean.video);
            ssm.setPicture(bean.picture);
            ssm.setDuration(bean.duration);
            // -99999 marks a missing coordinate
            ssm.setLongitude(bean.longitude == -99999 ? null : bean.longitude);
            ssm.setLatitude(bean.latitude == -99999 ? null : bean.latitude);
            ssm.setGmtCreate(bean.gmtCreate);
            ssm.setVideoWidth(bean.videoWidth);
            ssm.setVideoHeight(bean.videoHeight);
            ssm.setSummary(bean.summary);
            ssm.setCoverImgUrl(bean.coverImgUrl);
            ssm.setReadCount(bean.readCount);
            ssm.setTop(bean.isTop);
            ssm.setTopTime(bean.topTime);
            ssm.setExtra(bean.extra);
            ssm.setSendStatus(bean.sendStatus);
            ssm.setCanAddFriend(bean.canAddFriend);
            ssm.setPictureCrc(bean.pictureCrc);
            ssm.setVideoCrc(bean.videoCrc);
        }
        return ssm;
    }

    public static SceneStorySnipBean toBean(SceneStorySnipModel snipModel) {

        SceneStorySnipBean bean = null;
        if (snipModel != null) {
            bean = new SceneStorySnipBean();
            bean.story_id = snipModel.getStoryId();
            bean.story_snip_id = snipModel.getSnipId();
            bean.sender_id = snipModel.getSenderId();
            bean.sender_avatar = snipModel.getSenderAvatar();
            bean.type = snipModel.getType();
            bean.video = snipModel.getVideo();
            bean.picture = snipModel.getPicture();
            bean.duration = snipModel.getDuration();

            // Mirrors the check in toModel: a null longitude or latitude is stored as the
            // sentinel, so a round trip through toBean and toModel gives null back.
            bean.longitude = snipModel.getLongitude() == null ? -99999 : snipModel.getLongitude();
            bean.latitude = snipModel.getLatitude() == null ? -99999 : snipModel.getLatitude();

            bean.gmtCreate = snipModel.getGmtCreate();
            bean.videoWidth = snipModel.getVideoWidth();
            bean.videoHeight = snipModel.getVideoHeight();
            bean.summary = snipModel.getSummary();
            bean.coverImgUrl = snipModel.getCoverImgUrl();
            bean.readCount = snipModel.getReadCount();
            bean.isTop = snipModel.isTop();
            bean.topTime = snipModel.getTopTime();
            bean.extra = snipModel.getExtra();
            bean.sendStatus = snipModel.getSendStatus();
            bean.canAddFriend = snipModel.isCanAddFriend();
            bean.pictureCrc = snipModel.getPictureCrc();
            bean.videoCrc = snipModel.getVideoCrc();

        }

        return bean;
    }

    public static void deleteSnip(long snipId) {
        RxRepository<SceneStorySnipBean> presenter = createPresenter(SceneStorySnipBean.class);
        String whereClause = buildColumns(new String[]{"story_snip_id"});
        // The id is bound as its decimal string, so 42 becomes "42".
        presenter.delete(whereClause, new String[]{snipId + ""}).subscribe(
                createErrorObserver("delete error"));

        // The SNIP_DELETE command, with the id under SNIP_ID, is posted right after subscribe
        // returns; failures of the delete reach only the error observer.
        MessageSender.send(MainHandler.getInstance(), new CommandRequest("SNIP_DELETE",
                MapTool.create().put("SNIP_ID", snipId).value()));
    }

    public static Observable<SceneStorySnipModel> observeSnipsBySender(String senderId, long gmtCreate) {
        RxRepository<SceneStorySnipBean> presenter = createPresenter(SceneStorySnipBean.class);
        StringBuilder builder = new StringBuilder(buildColumns(new String[]{"sender_id"}));
        // A strict upper bound: only the sender's snips created before gmtCreate match. For
        // example, sender "u1" and 1000 give args {"u1", "1000"}.
        builder.append(" AND ").append("gmtCreate").append(" <? ");
        return presenter.query(builder.toString(), new String[]{senderId, gmtCreate + ""})
                .map(SceneStorySnipFunc.getInstance());
    }

    public static void saveSnip(SceneStorySnipModel model) {
        // The error text is built before the insert so the error observer can name the snip id.
        String error = String.format("save %d snip error", model.getSnipId());
        insertSnip(model)
                .subscribe(createErrorObserver(error));
    }

    /**
     * Nothing is inserted until the returned Observable is subscribed; compileInsertStatement
     * supplies the statement, and flatMap binds this model into it.
     */
    public static Observable<Long> insertSnip(final SceneStorySnipModel model) {
        RxRepository<SceneStorySnipBean> presenter = createPresenter(SceneStorySnipBean.class);
        return presenter.compileInsertStatement().flatMap(
                new Func1<SQLiteStatement, Observable<Long>>() {
                    @Override
                    public Observable<Long> call(SQLiteStatement statement) {
                        return bindAndInsert(model, statement);
                    }
                });
    }

    /**
     * Binds the model's row to the compiled insert statement, executes it once and emits the new
     * row id.
     */
    static Observable<Long> bindAndInsert(SceneStorySnipModel model, SQLiteStatement statement) {
        SceneStorySnipBean bean = toBean(model);
        bean.bindArgs(statement);
        // executeInsert runs eagerly, before Observable.just wraps its result, so the row is
        // written when flatMap calls this method rather than on some later subscription.
        return Observable.just(statement.executeInsert());
    }

    public static void updateSnip(SceneStorySnipModel model, long oldSnipId) {
        String error = String.format("update snip %d error", model.getSnipId());
        updateSnipRecord(model, oldSnipId).subscribe(createErrorObserver(error));
    }

    /**
     * Matches on oldSnipId but writes the model's current snip id into story_snip_id, so a row can
     * be moved from oldSnipId to a new id; the emitted Integer comes from the repository's update.
     */
    public static Observable<Integer> updateSnipRecord(SceneStorySnipModel model, long oldSnipId) {
        RxRepository<SceneStorySnipBean> presenter = createPresenter(SceneStorySnipBean.class);
        ContentValues values = toContentValues(model);
        String whereClause = buildColumns(new String[]{"story_snip_id"});
        String[] whereArgs = new String[]{oldSnipId + ""};
        return presenter.update(values, whereClause, whereArgs);
    }

    public static Observable<SceneStorySnipModel> observeSnip(long snipId) {
        RxRepository<SceneStorySnipBean> presenter = createPresenter(SceneStorySnipBean.class);
        String whereClause = buildColumns(new String[]{"story_snip_id"});
        // first() emits only the first matching row and signals an error if the query emits
        // nothing, which is how a missing snip reaches subscribers.
        return presenter.query(whereClause, new String[]{snipId + ""}).map(SceneStorySnipBeanMapper.getInstance()).first();
    }

    public static Observable<SceneStorySnipModel> observeSnipsAfter(String userId, long from) {
        RxRepository<SceneStorySnipBean> presenter = createPresenter(SceneStorySnipBean.class);
        StringBuilder builder = new StringBuilder(buildColumns(new String[]{"sender_id"}));
        builder.append(" AND ");
        builder.append("gmtCreate");
        // An inclusive lower bound, unlike the strict upper bound in observeSnipsBySender: a snip
        // created exactly at from is included.
        builder.append(" >=? ");
        return presenter.query(builder.toString(), new String[]{userId, from + ""})
                .map(SceneStorySnipBeanConverter.getInstance());
    }

    public static Observable<SceneStorySnipModel> observeSnipsByStatus(String userId, long from, int sendStatus) {
        RxRepository<SceneStorySnipBean> presenter = createPresenter(SceneStorySnipBean.class);
        StringBuilder builder = new StringBuilder(buildColumns(new String[]{"sender_id"}));
        builder.append(" AND ");
        builder.append("gmtCreate");
        builder.append(" >=? ");
        builder.append(" AND ");
        builder.append("send_status");
        builder.append(" =? ");
        // The arguments bind in clause order: sender id, then the lower time bound, then the
        // status as its decimal string.
        return presenter.query(builder.toString(), new String[]{userId, from + "", sendStatus + ""})
                .map(SceneStorySnipListFunc.getInstance());
    }

    /**
     * Builds the row for updateSnipRecord; the coordinates are put exactly as the model returns
     * them, so a null stays a null column value here.
     */
    private static ContentValues toContentValues(SceneStorySnipModel model) {
        ContentValues values = new ContentValues();
        values.put("cover_imgUrl", model.getCoverImgUrl());
        values.put("duration", model.getDuration());
        values.put("extra", model.getExtra());
        values.put("gmtCreate", model.getGmtCreate());
        values.put("isTop", model.isTop());
        values.put("latitude", model.getLatitude());
        values.put("longitude", model.getLongitude());
        values.put("picture", model.getPicture());
        values.put("readCount", model.getReadCount());
        values.put("send_status", model.getSendStatus());
        values.put("story_id", model.getStoryId());
        values.put("story_snip_id", model.getSnipId());
        values.put("summary", model.getSummary());
        values.put("top_time", model.getTopTime());
        values.put("type", model.getType());
        values.put("video", model.getVideo());
        values.put("video_height", model.getVideoHeight());
        values.put("video_width", model.getVideoWidth());
        values.put("sender_id", model.getSenderId());
        values.put("sender_avatar", model.getSenderAvatar());
        values.put("can_add_friend", model.isCanAddFriend());
        values.put("picture_crc", model.getPictureCrc());
        values.put("video_crc", model.getVideoCrc());
        return values;
    }
}
