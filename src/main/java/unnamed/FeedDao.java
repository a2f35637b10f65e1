/*
 * Caches FeedVO objects in a FeedBean table keyed by id. mergeFeed flattens a VO into a bean,
 * turning nested objects into JSON strings with fastjson, and writes it through a compiled
 * statement. queryFeedById reads the first matching row and rebuilds the VO, parsing those strings
 * back. toFeedBean and toFeedVO must stay in step field by field. The id selection is built as a
 * quoted literal, so the calls pass null selection arguments.
 */
package unnamed;

import android.content.Context;

import com.alibaba.android.babylon.dao.db.bean.FeedBean;
import com.alibaba.bee.SQLiteStatement;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selrovel.openapi.model.CommentVO;
import com.selrovel.openapi.model.EmotionVO;
import com.selrovel.openapi.model.FeedVO;
import com.selrovel.openapi.model.LocationVO;
import com.selrovel.openapi.model.PostVO;
import com.selrovel.openapi.model.UserVO;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FeedDao extends CacheRepositoryBase {

    /**
     * Prefix for this class's log messages.
     */
    private static final String TAG = FeedDao.class.getSimpleName();

    // quotes inside the id are doubled so the literal cannot be broken out of
    private static String selectionById(String id) {
        // For example, id "a'b" gives "id = 'a''b'". A null id goes through String.valueOf and
        // becomes the text "null".
        return "id" + " = " + "\'" + String.valueOf(id).replace("'", "''") + "\'";
    }


    /**
     * A null VO returns false. Otherwise the existence check by id chooses between the
     * repository's compiled update statement and its insert statement, with the same bean bound
     * into either one.
     */
    public static boolean mergeFeed(Context context, FeedVO feedVO, String currentUserId, @Deprecated boolean isNotifychange) {
        if (null == feedVO) {
            return false;
        }
        DbRepository repository = createRepository(FeedBean.class);
        try {
            FeedBean feedBean = toFeedBean(feedVO);
            boolean isExist = repository.exists(selectionById(feedVO.getId()), null);
            if (isExist) {
                SQLiteStatement stmt = repository.compileUpdateStatement();
                feedBean.bindArgs(stmt);
                stmt.executeInsert();
            } else {
                SQLiteStatement stmt = repository.compileInsertStatement();
                feedBean.bindArgs(stmt);
                stmt.executeInsert();
            }
        } catch (Throwable tr) {
            // Failures are logged and the method returns false without notifying.
            logError(TAG + " merge feed---->>", tr);
            return false;
        }
        // Notification happens only after a successful write and only when the flag is set.
        if (isNotifychange) {
            notifyChange(FeedDao.class);
        }
        return true;
    }

    /**
     * Returns null when no row matches, since toFeedVO passes null through. It also returns null
     * when the query or conversion throws; that error is logged.
     */
    public static FeedVO queryFeedById(Context context, String currentUserId, String feedId) {
        FeedVO feedVO = null;
        try {
            DbRepository<FeedBean> repository = createRepository(FeedBean.class);
            FeedBean bean = repository.queryFirst(selectionById(feedId), null);
            feedVO = toFeedVO(bean);
        } catch (Throwable tr) {
            logError(TAG + " queryById feed---->>", tr);
        }
        return feedVO;
    }

    /**
     * Deletes the row with this id. It returns true only when at least one row was removed, and
     * false when none matched or the delete threw.
     */
    public static boolean updateCommentCount(Context context, String currentUserId, String feedId){
        try {
            DbRepository repository = createRepository(FeedBean.class);
            int deleted = repository.delete2(selectionById(feedId), null);
            if (deleted > 0) {
                return true;
            }
        } catch (Throwable tr) {
            logError(TAG + " updatePostCommentCount feed---->>", tr);
        }
        return false;
    }


    private static FeedBean toFeedBean(FeedVO model) {
        FeedBean bean = new FeedBean();
        {
            bean.id = model.getId();
            bean.attachments = JSON.toJSONString(model.getAttachments());
            bean.client = model.getClient();
            bean.commentCount = model.getCommentCount();
            bean.comments = JSON.toJSONString(model.getComments());
            bean.content = model.getContent();
            // createdAt is stored as epoch milliseconds, and toFeedVO rebuilds the Date from it. A
            // null createdAt throws here, which mergeFeed catches and reports as false.
            bean.createdAt = model.getCreatedAt().getTime();
            bean.distance = model.getDistance();
            bean.emotionCount = model.getEmotionCount();
            bean.emotions = JSON.toJSONString(model.getEmotions());
            bean.extension = JSON.toJSONString(model.getExtension());
            bean.extra = model.getExtra();
            bean.isFavor = model.isFavor();
            bean.isRef = model.isRef();
            bean.isSharedByMe = model.isSharedByMe();
            bean.location = JSON.toJSONString(model.getLocation());
            bean.longContent = model.getLongContent();
            bean.original = model.isOriginal();
            bean.publisher = JSON.toJSONString(model.getPublisher());
            bean.scope = model.getScope();
            bean.sharePostId = model.getSharePostId();
            bean.shareCount = model.getShareCount();
            bean.shareUser = JSON.toJSONString(model.getShareUser());
            bean.source = JSON.toJSONString(model.getSource());
            bean.factor = model.getFactor();
            bean.postTypes = model.getPostTypes();
            bean.operationMap = JSON.toJSONString(model.getOperationMap());
            bean.showDetail = model.isShowDetail();

            bean.isVotePost = model.isVotePost();
            bean.bizType = model.getBizType();
            bean.voteStatus = model.getVoteStatus();
            bean.topCount = model.getTopCount();
            bean.treadCount = model.getTreadCount();
        }
        return bean;
    }


    /**
     * Null in gives null out. The JSON columns are parsed back into their VO types, while
     * attachments, extension and operationMap become plain maps.
     */
    private static FeedVO toFeedVO(FeedBean bean) {
        FeedVO model = null;
        if (bean == null) {
            return model;
        }
        model = new FeedVO();
        {
            model.setId(bean.id);
            String attachmentsJson = bean.attachments;
            model.setAttachments(parseMapList(attachmentsJson));
            model.setClient(bean.client);
            model.setCommentCount(bean.commentCount);
            model.setComments(JSON.parseArray(bean.comments, CommentVO.class));
            model.setContent(bean.content);
            model.setCreatedAt(new Date(bean.createdAt));
            model.setDistance(bean.distance);
            model.setEmotionCount(bean.emotionCount);
            model.setEmotions(JSON.parseArray(bean.emotions, EmotionVO.class));
            model.setExtension(parseMap(bean.extension));
            model.setExtra(bean.extra);
            model.setFavor(bean.isFavor);
            model.setRef(bean.isRef);
            model.setSharedByMe(bean.isSharedByMe);
            model.setLocation(JSON.parseObject(bean.location, LocationVO.class));
            model.setPublisher(JSON.parseObject(bean.publisher, UserVO.class));
            model.setShareUser(JSON.parseObject(bean.shareUser, UserVO.class));
            model.setSource(JSON.parseObject(bean.source, PostVO.class));
            model.setLongContent(bean.longContent);
            model.setOriginal(bean.original);
            model.setScope(bean.scope);
            model.setSharePostId(bean.sharePostId);
            model.setShareCount(bean.shareCount);
            model.setFactor(bean.factor);
            model.setPostTypes(bean.postTypes);
            // parseBooleanMap never returns null, so operationMap is at worst an empty map.
            model.setOperationMap(parseBooleanMap(bean.operationMap));
            model.setShowDetail(bean.showDetail);
            model.setVotePost(bean.isVotePost);
            model.setBizType(bean.bizType);
            model.setVoteStatus(bean.voteStatus);
            model.setTopCount(bean.topCount);
            model.setTreadCount(bean.treadCount);
        }
        return model;
    }

    /**
     * Returns null when the string does not parse to an array. Otherwise each element is
     * re-serialized and parsed with parseMap. For example, "[{\"a\":1},{\"b\":2}]" gives two maps.
     */
    private static List<Map<String, Object>> parseMapList(String jsonString) {
        List<Map<String, Object>> mapList = new ArrayList<Map<String, Object>>();
        JSONArray arr = JSON.parseArray(jsonString);
        if (arr == null) {
            return null;
        }
        for (int i = 0; i < arr.size(); i++) {
            mapList.add(parseMap(arr.getString(i)));
        }
        return mapList;
    }

    /**
     * Copies the parsed object's keys into a plain HashMap, or returns null when parsing yields no
     * object. A parse exception goes up to the caller, and queryFeedById catches it.
     */
    private static Map<String, Object> parseMap(String jsonString) {
        JSONObject jsonObj = JSON.parseObject(jsonString);
        if (jsonObj == null) {
            return null;
        }
        Map<String, Object> map = new HashMap<String, Object>();
        for (String key : jsonObj.keySet()) {
            map.put(key, jsonObj.get(key));
        }
        return map;
    }

    /**
     * Any exception is logged and the map collected so far is returned, which is often empty. A
     * parse that yields no object throws on keySet and ends up here too.
     */
    private static Map<String, Boolean> parseBooleanMap(String jsonString) {
        Map<String, Boolean> map = new HashMap<String, Boolean>();
        try {
            JSONObject jsonObj = JSON.parseObject(jsonString);
            for (String key : jsonObj.keySet()) {
                map.put(key, jsonObj.getBoolean(key));
            }
        } catch (Exception e) {
            logError("parseBooleanMap error " + jsonString, e);
        }
        return map;
    }

}
