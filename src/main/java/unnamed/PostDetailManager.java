/*
 * Caches full post details per user in a local table keyed by user id and post id. Nested parts of
 * a PostVO such as attachments, comments, emotions, location and users are stored as JSON text by
 * toContentValues and parsed back with fastjson in toModel, while scalar fields map to columns
 * directly. mergePost writes, getPost reads, and updateCommentCount and deletePost change single
 * rows by the same key.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.alibaba.android.babylon.dao.db.bean.PostDetailBean;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selrovel.openapi.model.CommentVO;
import com.selrovel.openapi.model.EmotionVO;
import com.selrovel.openapi.model.LocationVO;
import com.selrovel.openapi.model.PostVO;
import com.selrovel.openapi.model.UserVO;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PostDetailManager extends CacheRepositoryBase {

	private static String getKeySelection() {
		// Callers pass arguments as {userId, postId}, matching this column order.
		return buildColumns("user_id", "id") ;
	}
	
	public static boolean mergePost(Context context, PostVO postVO, String userId, 
			@Deprecated boolean isNotifychange) {
		boolean result = false ;
		if(postVO != null) {
			String selection = getKeySelection() ;
			String[] selectionArgs = {userId, postVO.getId()};
			DbRepository<PostDetailBean> repository = createRepository(PostDetailBean.class) ;
			ContentValues values = toContentValues(postVO) ;
			// Added here because toContentValues writes no user_id, and the row must carry the
			// user it is keyed by.
			values.put("user_id", userId) ;
			saveOrUpdate(repository, selection, selectionArgs, values) ;
			if(isNotifychange) {
				notifyChange(PostDetailManager.class) ;
			}
			result = true ;
		}
		return result ;
	}
	
	public static boolean updateCommentCount(Context ctx, String userId, String postId, int commentCount){
		boolean result = false ;
		// Returns false without touching the table for a null context or an empty user or post id;
		// otherwise true, whether or not a row matched.
		if(ctx == null || TextUtils.isEmpty(userId) || TextUtils.isEmpty(postId)) {
			return result ;
		}
		
		String selection = getKeySelection() ;
		String[] selectionArgs = {userId, postId};
		ContentValues values = new ContentValues() ;
		values.put("comment_count", commentCount) ;
		DbRepository<PostDetailBean> repository = createRepository(PostDetailBean.class) ;
		repository.update2(values, selection, selectionArgs) ;
		result = true ;
		
		return result ;
	}

	public static PostVO getPost(Context context, String userId, String postId) {
		String selection = getKeySelection() ;
		String []selectionArgs = {userId, postId} ;
		DbRepository<PostDetailBean> repository = createRepository(PostDetailBean.class) ;
		PostDetailBean post = repository.queryFirst(selection, selectionArgs) ;
		return toModel(post);
	}
	
	private static PostVO toModel(PostDetailBean bean) {
		if(bean == null) return null ;
		
		PostVO model = new PostVO() ;
		model.setId(bean.id) ;
		// Attachments are parsed as a JSON array whose elements each become a map, rather than
		// into a typed class.
		model.setAttachments(parseMapList(bean.attachments));
		model.setClient(bean.client) ;
		model.setCommentCount(bean.comment_count) ;
		model.setComments(JSON.parseArray(bean.comments, CommentVO.class)) ;
		model.setContent(bean.content) ;
		// created_at holds epoch milliseconds, turned back into a Date here.
		model.setCreatedAt(new Date(bean.created_at)) ;
		model.setDistance(bean.distance);
		model.setEmotionCount(bean.emotion_count) ;
		model.setEmotions(JSON.parseArray(bean.emotions, EmotionVO.class)) ;
		model.setExtension(parseMap(bean.extension)) ;
		model.setExtra(bean.extra) ;
		model.setFavor(bean.is_favor);
		model.setRef(bean.is_ref);
		model.setSharedByMe(bean.is_shared_by_me);
		model.setLocation(JSON.parseObject(bean.location, LocationVO.class)) ;
		model.setPublisher(JSON.parseObject(bean.publisher, UserVO.class));
		model.setShareUser(JSON.parseObject(bean.share_user, UserVO.class)) ;
		model.setSource(JSON.parseObject(bean.source, PostVO.class)) ;
		model.setLongContent(bean.long_content);
		model.setOriginal(bean.original);
		model.setScope(bean.scope);
		model.setSharePostId(bean.share_post_id) ;
		model.setShareCount(bean.share_count) ;
		return model ;
	}
	
	public static boolean deletePost(Context ctx, String userId, String id) {
		String selection = getKeySelection() ;
		String []selectionArgs = {userId, id} ;
		DbRepository<PostDetailBean> repository = createRepository(PostDetailBean.class) ;
		// True only when at least one row was removed.
		return repository.delete2(selection, selectionArgs) > 0 ;
	}
	
    public static ContentValues toContentValues(PostVO postVO) {
        ContentValues values = new ContentValues();
        values.put("id", postVO.getId());
        values.put("attachments", JSON.toJSONString(postVO.getAttachments()));
        values.put("client", postVO.getClient());
        values.put("comment_count", postVO.getCommentCount());
        values.put("comments", JSON.toJSONString(postVO.getComments()));
        values.put("content", postVO.getContent());
        // Calls getTime on createdAt, so a PostVO without a creation date throws
        // NullPointerException here and mergePost fails.
        values.put("created_at", postVO.getCreatedAt().getTime());
        values.put("distance", postVO.getDistance());
        values.put("emotion_count", postVO.getEmotionCount());
        values.put("emotions", JSON.toJSONString(postVO.getEmotions()));
        values.put("extension", JSON.toJSONString(postVO.getExtension()));
        values.put("extra", postVO.getExtra());
        values.put("is_favor", postVO.isFavor());
        values.put("is_ref", postVO.isRef());
        values.put("is_shared_by_me", postVO.isSharedByMe());
        values.put("location", JSON.toJSONString(postVO.getLocation()));
        values.put("long_content", postVO.getLongContent());
        values.put("original", postVO.isOriginal());
        values.put("publisher", JSON.toJSONString(postVO.getPublisher()));
        values.put("scope", postVO.getScope());
        values.put("share_post_id", postVO.getSharePostId());
        values.put("share_count", postVO.getShareCount());
        values.put("share_user", JSON.toJSONString(postVO.getShareUser()));
        values.put("source", JSON.toJSONString(postVO.getSource()));
        return values ;
    }
    
    /**
     * Returns an empty list when the text parses to no array. Each element is turned back into
     * text and parsed by parseMap, so [{"a":1},{"b":2}] becomes two maps, {a=1} and {b=2}.
     */
    private static List<Map<String, Object>> parseMapList(String json) {
        List<Map<String, Object>> results = new ArrayList<Map<String, Object>>() ;
        JSONArray array = JSON.parseArray(json) ;
        if(array == null) return results ;
        for(int i=0;i<array.size();++i) {
            results.add(parseMap(array.getString(i))) ;
        }
        return results ;
    }
    
    /**
     * Copies the parsed object's entries into a new HashMap; text that parses to no object gives
     * an empty map, so toModel never sets a null extension.
     */
    private static Map<String, Object> parseMap(String json){
        JSONObject fb = JSON.parseObject(json);
        Map<String, Object> o = new HashMap<String, Object>();
        if (fb == null) return o;
        for (String key: fb.keySet()) {
            o.put(key, fb.get(key));
        }
        return o;
    }
}
