/*
 * Stores app data as JSON or plain text in two database tables and reads it back, one row per key.
 * The main table is keyed by the data_type column and the detail table by main_id. Each public
 * save method builds a key from a SelrovelDataType value, sometimes with an id appended,
 * serializes the value with fastjson and hands it to saveCacheEntity or saveDetailCacheEntity.
 * Each read fetches the text through getCacheText or getDetailCacheText and parses it back; a
 * missing row or a parse failure usually gives null or an empty default. setContext must be called
 * before the first getInstance, and some writes run on a shared database write pool while all
 * reads run on the caller's thread.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.alibaba.android.babylon.dao.db.bean.LWLegacyCacheBean;
import com.alibaba.android.babylon.dao.db.bean.LWLegacyDtlCacheBean;
import com.alibaba.android.babylon.model.SelrovelDataType;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.selrovel.openapi.model.EightPicUserPageVO;
import com.selrovel.openapi.model.EventNotificationVO;
import com.selrovel.openapi.model.EventVO;
import com.selrovel.openapi.model.FeedVO;
import com.selrovel.openapi.model.FriendNotificationVO;
import com.selrovel.openapi.model.NotificationVO;
import com.selrovel.openapi.model.ResultCursorList;
import com.selrovel.openapi.model.SystemRecommendFriendVO;
import com.selrovel.openapi.model.UserPageVO;
import com.selrovel.openapi.model.UserProfileVO;
import com.selrovel.openapi.model.UserProfileWithRelationVO;
import com.selrovel.protocol.upload.UploaderExtra;
import com.selrovel.sdk.android.common.TypeInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 来往版本缓存机制，按照类型的方式来保存相关信息
 * 采用数据库缓存
 */
public class SelrovelCacheHelper extends CacheRepositoryBase {
	/**
	 * Prefix for the error messages logged when the asynchronous feed save fails.
	 */
	private final static String logTag = SelrovelCacheHelper.class.getSimpleName();

	/**
	 * Context
	 */
	private static Context context;

	/**
	 * 单例实例
	 */
	private static SelrovelCacheHelper instance;

	/**
	 * 不采纳转发状态缓存键
	 */
	private static String noRepostStatusKey = "no_repost_status";

	/**
	 * 不采纳添加好友状态缓存键
	 */
	private static String noAddFriendStatusKey = "no_add_friend_status";

	/**
	 * 分享动态状态缓存键
	 */
	private static String shareDynamicStatusKey = "share_dynamic_status";

	/**
	 * 是否添加我的自动加好友的缓存key
	 */
	public static String autoAddFriendKey = "auto_add_friend";

	/**
	 * 是否接受和我动态的
	 */
	public static String acceptStoryFriendKey = "accept_story_friend";

	/**
	 * 是否分享好友可以被新好友看到
	 */
	public static String shareMyFriendKey = "share_my_friend";

	/**
	 * 是否分享参与活动可以被新好友看到
	 */
	public static String shareMyEventsKey = "share_my_events";

	/**
	 * 是否分享我的公众号可以被新好友看到
	 */
	public static String shareMyPubAccountKey = "share_my_pub_account";

	
	/**
	 * Must be called before the first getInstance, because the constructor throws when no context
	 * has been set.
	 */
	public static void setContext(Context context) {
		SelrovelCacheHelper.context = context;
	}
	/**
	 * 获取单例实例
	 */
	public static SelrovelCacheHelper getInstance() {

		// The instance is created lazily on first use and reused afterwards, so the context check
		// in the constructor runs only until an instance exists.
		if (instance == null) {
			instance = new SelrovelCacheHelper();
		}

		return instance;
	}

	/**
	 * Throws IllegalArgumentException when setContext has not been called yet, so getInstance
	 * fails instead of returning a helper without a context.
	 */
	private SelrovelCacheHelper() {

		if (context == null)
			throw new IllegalArgumentException("mContext is null");
	}

	/**
	 * 保存缓存对象，新增或更新
	 *
	 * @param entity
	 */
	public void saveCacheEntity(UserDataRecord entity) {

		// The where clause on data_type, with the record's type as its argument, selects the row
		// that saveOrUpdate updates, or a new row is inserted; repeated saves under one key
		// therefore replace the text.
		DbRepository<LWLegacyCacheBean> repository = this.createRepository(LWLegacyCacheBean.class);
		String where = buildColumns(new String[]{"data_type"});

		//组装键值
		ContentValues values = new ContentValues();
		values.put("data_type", entity.getDataType());
		values.put("data_text", entity.getDataText());
		// The modification time is stamped with the current millisecond clock on every save, both
		// insert and update.
		values.put("data_modify", System.currentTimeMillis());

		this.saveOrUpdate(repository, where, new String[]{entity.getDataType()}, values);
	}

	/**
	 * 保存缓存对象，新增或更新
	 *
	 * @param entity
	 */
	private void saveDetailCacheEntity(UserDataSummary entity) {

		// Same upsert as saveCacheEntity, but on the detail table with main_id as the key; it is
		// used for the post lists of events and users.
		DbRepository<LWLegacyDtlCacheBean> repository = this.createRepository(LWLegacyDtlCacheBean.class);
		String where = buildColumns(new String[]{"main_id"});

		//组装键值
		ContentValues values = new ContentValues();
		values.put("main_id", entity.getMainId());
		values.put("data_text", entity.getDataText());
		values.put("data_modify", System.currentTimeMillis());

		this.saveOrUpdate(repository, where, new String[]{entity.getMainId()}, values);
	}

	/**
	 * 删除缓存对象
	 *
	 * @param entity
	 */
	private void deleteCacheEntity(UserDataRecord entity) {

		// Deletes by data_type alone, so only the record's type matters here and its text is not
		// used.
		DbRepository<LWLegacyCacheBean> repository = this.createRepository(LWLegacyCacheBean.class);
		String where = buildColumns(new String[]{"data_type"});

		repository.delete2(where, new String[]{entity.getDataType()});
	}

	/**
	 * 删除缓存对象
	 *
	 * @param entity
	 */
	private void deleteDetailCacheEntity(UserDataSummary entity) {

		DbRepository<LWLegacyDtlCacheBean> repository = this.createRepository(LWLegacyDtlCacheBean.class);
		String where = buildColumns(new String[]{"main_id"});

		repository.delete2(where, new String[]{entity.getMainId()});
	}

	/**
	 * 根据键获取缓存的文本内容
	 *
	 * @param dataType
	 */
	public String getCacheText(String dataType) {

		DbRepository<LWLegacyCacheBean> repository = this.createRepository(LWLegacyCacheBean.class);
		String where = buildColumns(new String[]{"data_type"});

		// A missing row yields an empty string rather than null, which is why callers test with
		// TextUtils.isEmpty before parsing.
		LWLegacyCacheBean bean = repository.queryFirst(where, new String[]{dataType});
		return bean == null ? "" : bean.dataText;
	}

	/**
	 * 根据键获取缓存的文本内容
	 *
	 * @param dataType
	 */
	private String getDetailCacheText(String dataType) {

		DbRepository<LWLegacyDtlCacheBean> repository = this.createRepository(LWLegacyDtlCacheBean.class);
		String where = buildColumns(new String[]{"main_id"});

		// The argument is matched against main_id in the detail table; a missing row yields an
		// empty string.
		LWLegacyDtlCacheBean bean = repository.queryFirst(where, new String[]{dataType});
		return bean == null ? "" : bean.dataText;
	}

	/**
	 * 缓存动态
	 *
	 * @param result FeedVO的集合
	 */
	public void saveFeeds(final ResultCursorList<FeedVO> result) {
		// A null result is ignored. Otherwise the serialization and write run later on the
		// database write pool, so the data is not yet stored when this method returns, and any
		// failure there is only logged.
		if (result != null)
			ThreadPools.getDbWritePool().execute(new Runnable() {

				@Override
				public void run() {
					try {
						saveCacheEntity(new UserDataRecord(AppContextHolder.getInstance().getUserId(), SelrovelDataType.FEED.getValue(), JSON
								.toJSONString(result)));
					} catch (Throwable tr) {
						logError(logTag + " saveFeeds error--->>>", tr);
					}
				}
			});
	}

	/**
	 * 获取缓存的动态
	 *
	 * @return FeedVO的集合
	 */
	@SuppressWarnings("unchecked")
	public ResultCursorList<FeedVO> getFeeds() {
		// Returns null when nothing is cached or when parsing fails; the text is parsed as a
		// ResultCursorList whose element type is FeedVO.
		ResultCursorList<FeedVO> realResult = null;

		String jsonText = getCacheText(SelrovelDataType.FEED.getValue());
		if (!TextUtils.isEmpty(jsonText))

			try {
				realResult = (ResultCursorList<FeedVO>) ResultParser.parseResult(TypeInfo.createParameterizedType(ResultCursorList.class,
						FeedVO.class), jsonText);
			} catch (Exception exp) {
				logError(exp.getMessage(), exp);
			}

		return realResult;
	}

	/**
	 * @param dataType 活动类型
	 * @param list     活动
	 * @Description 缓存活动
	 */
	public void saveEvents(final SelrovelDataType dataType, final List<EventVO> list) {

		// The write runs asynchronously on the database write pool. saveList skips a null or empty
		// list, so such a call leaves the previously cached events in place.
		ThreadPools.getDbWritePool().execute(new Runnable() {
			@Override
			public void run() {
				saveList(list, dataType);
			}
		});
	}

	/**
	 * @param dataType 活动类型
	 * @return EventVO集合
	 * @Description 获取缓存的活动
	 */
	public List<EventVO> getEvents(final SelrovelDataType dataType) {
		return getList(dataType, EventVO.class);
	}

	/**
	 * 保存通知
	 *
	 * @param list NotificationVO的集合
	 */
	public void saveSystemNotifications(List<NotificationVO> list) {
		// Unlike saveEvents, this writes on the caller's thread.
		saveList(list, SelrovelDataType.SYSTEM_NOFIFICATION);
	}

	/**
	 * 获取缓存的通知
	 *
	 * @return NotificationVO的集合
	 */
	public List<NotificationVO> getSystemNotifications() {
		return getList(SelrovelDataType.SYSTEM_NOFIFICATION, NotificationVO.class);
	}

	/**
	 * 保存通知
	 *
	 * @param list EventNotificationVO的集合
	 */
	public void saveEventNotifications(List<EventNotificationVO> list) {
		saveList(list, SelrovelDataType.EVENT_NOTIFICATION);
	}

	/**
	 * 获取缓存的通知
	 *
	 * @return EventNotificationVO的集合
	 */
	public List<EventNotificationVO> getEventNotifications() {
		return getList(SelrovelDataType.EVENT_NOTIFICATION, EventNotificationVO.class);
	}

	public List<EventNotificationVO> getEventApplyRequests(String eventId) {
		return getListByKey(SelrovelDataType.EVENT_APPLY_REQUEST_LIST + eventId, EventNotificationVO.class);
	}

	public void saveEventApplyRequests(List<EventNotificationVO> list, String eventId) {
		saveListByKey(list, SelrovelDataType.EVENT_APPLY_REQUEST_LIST + eventId);
	}

	/**
	 * 保存通知
	 *
	 * @param list FriendNotificationVO的集合
	 */
	public void saveFriendRequests(List<FriendNotificationVO> list) {
		saveList(list, SelrovelDataType.FRIEND_REQUEST);
	}

	/**
	 * 获取缓存的通知
	 *
	 * @return FriendNotificationVO的集合
	 */
	public List<FriendNotificationVO> getFriendRequests() {
		return getList(SelrovelDataType.FRIEND_REQUEST, FriendNotificationVO.class);
	}

	/**
	 * 清除好友请求数据
	 */
	public void clearFriendRequests() {
		// Only the data type is used for the delete; the empty text and the user id in the record
		// play no part.
		deleteCacheEntity(new UserDataRecord(AppContextHolder.getInstance().getUserId(), SelrovelDataType.FRIEND_REQUEST.getValue(), ""));

	}

	/**
	 * 保存好友通知
	 */
	public void saveFriendNotifications(List<FriendNotificationVO> list) {
		saveList(list, SelrovelDataType.FRIEND_NOFIFICATION);
	}

	/**
	 * 获取缓存的好友通知
	 *
	 * @return FriendNotificationVO的集合
	 */
	public List<FriendNotificationVO> getFriendNotifications() {
		return getList(SelrovelDataType.FRIEND_NOFIFICATION, FriendNotificationVO.class);
	}

	/**
	 * 清除好友通知数据
	 */
	public void clearFriendNotifications() {
		deleteCacheEntity(new UserDataRecord(AppContextHolder.getInstance().getUserId(), SelrovelDataType.FRIEND_NOFIFICATION.getValue(), ""));
	}

	/**
	 * 保存最近一次好友同步的尝试
	 *
	 * @param status
	 */
	public void saveLastSyncFriendsTried(String status) {
		// The status string is stored as given, with no conversion.
		saveCacheEntity(new UserDataRecord(AppContextHolder.getInstance().getUserId(), SelrovelDataType.LAST_SYNC_FRIENDS_TRIED.getValue(), status));
	}

	/**
	 * 保存最近一次好友同步的时间
	 *
	 * @param timestamp
	 */
	public void saveLastSyncFriendsTime(long timestamp) {
		saveTimestamp(SelrovelDataType.LAST_SYNC_FRIENDS_TIME, timestamp);
	}

	/**
	 * 保存最近一次群组的时间戳
	 *
	 * @param timestamp
	 */
	public void saveLastSyncGroupMappingTime(long timestamp) {
		saveTimestamp(SelrovelDataType.LAST_SYNC_GROUP_MAPPING_TIME, timestamp);
	}

	/**
	 * 保存时间戳信息
	 *
	 * @param type
	 * @param timestamp
	 */
	private void saveTimestamp(SelrovelDataType type, long timestamp) {
		// Stored as decimal text, for example 12345 becomes "12345", and read back by
		// getTimestamp.
		saveCacheEntity(new UserDataRecord(AppContextHolder.getInstance().getUserId(), type.getValue(), String.valueOf(timestamp)));
	}

	/**
	 * 是否显示送礼
	 *
	 * @param isShow
	 * @param key
	 */
	public void saveShowSendGiftFlag(boolean isShow, String key) {
		// The flag is stored as "true" or "false" through String.valueOf, unlike the "Y"/"N"
		// encoding used by the status methods further down.
		saveCacheEntity(new UserDataRecord(AppContextHolder.getInstance().getUserId(), key, String.valueOf(isShow)));
	}

	/**
	 * 获取显示送礼标识
	 */
	public boolean isShowSendGiftEnabled(String key) {
		String result = getCacheText(key);
		// Only the exact text "true" counts as enabled; a missing row (empty string) or any other
		// text reads as false.
		return "true".equals(result);
	}

	/**
	 * 是否显示来往故事
	 *
	 * @param isInTime
	 */
	public void saveShowSelrovelGiftFlag(boolean isInTime, String isShowSelrovelGift) {
		saveCacheEntity(new UserDataRecord(AppContextHolder.getInstance().getUserId(), isShowSelrovelGift, String.valueOf(isInTime)));

	}

	/**
	 * 获取是否显示来往故事的标识
	 */
	public boolean isShowSelrovelGiftEnabled(String isShowSelrovelGift) {
		String result = getCacheText(isShowSelrovelGift);
		return "true".equals(result);
	}

	/**
	 * 第一次送礼成功，看一下是否提示
	 *
	 * @param isShow
	 * @param key
	 */
	public void saveGiftKeyGuideFlag(boolean isShow, String key) {
		saveCacheEntity(new UserDataRecord(AppContextHolder.getInstance().getUserId(), key, String.valueOf(isShow)));
	}

	/**
	 * 获取显示礼物引导标识
	 */
	public boolean isGiftKeyGuideEnabled(String selrovelGiftKeyGuide) {
		String result = getCacheText(selrovelGiftKeyGuide);
		return "true".equals(result);
	}

	/**
	 * 获取最近一次好友同步时间
	 */
	public long getLastSyncFriendsTime() {
		return getTimestamp(SelrovelDataType.LAST_SYNC_FRIENDS_TIME);
	}

	/**
	 * 获取最近一次群组同步时间
	 */
	public long getLastSyncGroupMappingTime() {
		return getTimestamp(SelrovelDataType.LAST_SYNC_GROUP_MAPPING_TIME);
	}

	/**
	 * 获取时间戳
	 *
	 * @param type
	 */
	private long getTimestamp(SelrovelDataType type) {
		// Yields 0 when no timestamp is stored or the text is not a number: "12345" gives 12345,
		// while "" or "abc" gives 0.
		long result = 0;

		String timeText = getCacheText(type.getValue());
		if (!TextUtils.isEmpty(timeText))
			try {
				result = Long.valueOf(timeText);
			} catch (NumberFormatException nef) {
				// not a number, keep 0
			}
		return result;
	}

	/**
	 * 获取活动热搜词列表
	 */
	public List<String> getEventSearchHotWords() {
		return getListByKey(SelrovelDataType.EVENT_SEARCH_HOT_WORD.getValue(), String.class);
	}

	/**
	 * 保存活动热搜词列表
	 */
	public void saveEventSearchHotWords(List<String> list) {
		// A null or empty list is not saved, so the previously cached hot words stay in place.
		if (list != null && list.size() > 0)
			saveObject(list, SelrovelDataType.EVENT_SEARCH_HOT_WORD.getValue());
	}

	public List<SystemRecommendFriendVO> getSystemRecommendFriends() {
		List<SystemRecommendFriendVO> list = getListByKey(SelrovelDataType.SYSTEM_RECOMMEND_FRIEND_LIST.getValue(), SystemRecommendFriendVO.class);
		// getListByKey gives null for a missing or unparsable entry; this method turns that into
		// an empty list, so callers never get null.
		return list == null ? new ArrayList<SystemRecommendFriendVO>() : list;
	}

	public void saveSystemRecommendFriends(List<SystemRecommendFriendVO> list) {
		// Only a non-empty list is written; the list is stored as one JSON array under a single
		// key.
		if (list != null && list.size() > 0) {
			saveObject(list, SelrovelDataType.SYSTEM_RECOMMEND_FRIEND_LIST.getValue());
			StringBuilder _idStr = new StringBuilder();
			for (int i = 0; i < list.size(); i++) {
				_idStr.append(list.get(i).getId());
				if (list.size() - i > 1)
					_idStr.append("@");
			}
		}
	}

	/**
	 * 清除系统推荐好友缓存
	 */
	public void clearSystemRecommendFriends() {
		clearDataType(SelrovelDataType.SYSTEM_RECOMMEND_FRIEND_LIST);
	}

	public EventVO getEvent(String eventId) {
		// The key is the event-detail prefix followed by the event id. The same key in the detail
		// table holds that event's posts, so the two do not overwrite each other.
		return getObject(SelrovelDataType.EVENT_DETAIL_PREFIX.getValue() + eventId, EventVO.class);
	}

	public void saveEvent(EventVO event) {
		// Events without an id are skipped, which keeps every event from sharing the bare prefix
		// as its key.
		if (event != null && !TextUtils.isEmpty(event.getId())) {
			saveObject(event, SelrovelDataType.EVENT_DETAIL_PREFIX.getValue() + event.getId());
		}
	}

	public void deleteEvent(EventVO event) {
		// Removes only the main-table row; posts stored under the same key in the detail table are
		// removed by clearEvent.
		if (event != null && !TextUtils.isEmpty(event.getId())) {
			deleteObject(event, SelrovelDataType.EVENT_DETAIL_PREFIX.getValue() + event.getId());
		}
	}


	/**
	 * 保存活动下的post到本地
	 *
	 * @param eventId
	 * @param feeds
	 */
	public void saveEventPosts(String eventId, ResultCursorList<FeedVO> feeds) {
		if (feeds != null) {
			try {
				// Stored in the detail table; serialization errors are caught and logged, so the
				// caller never sees them.
				saveDetailCacheEntity(new UserDataSummary(AppContextHolder.getInstance().getUserId(), SelrovelDataType.EVENT_DETAIL_PREFIX.getValue() + eventId, JSON.toJSONString(feeds)));
			} catch (Throwable tr) {
				logError("savePostsOfEvent error", tr);
			}
		}
	}

	@SuppressWarnings({ "unchecked", "unused" })
	public ResultCursorList<FeedVO> getEventPosts(String eventId) {
		String jsonText = getDetailCacheText(SelrovelDataType.EVENT_DETAIL_PREFIX.getValue() + eventId);
		// The result is never null: it starts with an empty values list, and a missing row returns
		// that empty result with its cursors at their defaults.
		ResultCursorList<FeedVO> feeds = new ResultCursorList<>();
		feeds.setValues(new ArrayList<FeedVO>());
		if (!TextUtils.isEmpty(jsonText)) {
			try {
				JSONObject jsonObject = JSON.parseObject(jsonText);
				// getLongValue gives 0 when a field is absent, so an incomplete cached object
				// still yields usable cursors.
				feeds.setNextCursor(jsonObject.getLongValue("nextCursor"));
				feeds.setPreviousCursor(jsonObject.getLongValue("previousCursor"));
				feeds.setTotalCount(jsonObject.getLongValue("totalCount"));
				JSONArray values = jsonObject.getJSONArray("values");
				// A cached page with no values returns the cursors and counts with an empty list.
				if (values == null || values.size() == 0) {
					return feeds;
				} else {
					TypeReference<FeedVO> typeReferenceFeedVO = new TypeReference<FeedVO>() {
					};
					int size = values.size();
					for (int i = 0; i < size; i++) {
						JSONObject valueJO = values.getJSONObject(i);
						// operationMap and parsedContent are taken out and set separately after parsing
						JSONObject operationJO = (JSONObject) valueJO.remove("operationMap");
						String parsedContent = (String) valueJO.remove("parsedContent");
						FeedVO feed = JSON.parseObject(valueJO.toJSONString(), typeReferenceFeedVO);
						if (feed != null) {
							// Each of the two removed fields is set on the feed only when it was
							// present, so a missing field leaves the parsed feed's own value
							// untouched.
							if (operationJO != null) {
								feed.setOperationMap((Map) operationJO);
							}
							if (parsedContent != null) {
								feed.setParsedContent(parsedContent);
							}
							feeds.getValues().add(feed);
						}
					}
				}
			} catch (Exception exp) {
				// An error partway through the loop keeps the feeds already added and returns them
				// together with whatever cursors were set.
				Logger2.error("SelrovelCacheHelper", exp.getMessage(), exp);
			}
		}
		return feeds;
	}

	/**
	 * 获取用户的个人页面
	 */
	public UserPageVO getUserPage(String uid) {
		// Keyed by the user-detail prefix plus uid in the main table; the same key in the detail
		// table holds the user's posts.
		return getObject(SelrovelDataType.USER_DETAIL_PREFIX.getValue() + uid, UserPageVO.class);
	}

	/**
	 * 获取八图的个人页面
	 *
	 */
	public EightPicUserPageVO getEightPicUserPage(String uid) {
		return getObject(SelrovelDataType.EIGHT_PIC_USERPAGE.getValue() + uid, EightPicUserPageVO.class);
	}

	public UserProfileWithRelationVO getUserProfileWithRelation(String uid) {
		return getObject(SelrovelDataType.USER_PROFILE_PREFIX.getValue() + uid, UserProfileWithRelationVO.class);
	}

	public void saveUserProfileWithRelation(UserProfileWithRelationVO userProfileVO) {
		if (userProfileVO != null && !TextUtils.isEmpty(userProfileVO.getId())) {
			saveObject(userProfileVO, SelrovelDataType.USER_PROFILE_PREFIX.getValue() + userProfileVO.getId());
		}
	}

	/**
	 * 缓存新的个人资料
	 *
	 * @param userProfileVO
	 */
	public void saveNewUserProfile(EightPicUserPageVO userProfileVO) {
		if (userProfileVO != null && !TextUtils.isEmpty(userProfileVO.getUid())) {
			saveObject(userProfileVO, SelrovelDataType.NEW_USER_PROFILE_PREFIX.getValue() + userProfileVO.getUid());
		}
	}

	/**
	 * 保存用户的详细资料
	 */
	public void saveUserPage(UserProfileVO user) {
		if (user != null && !TextUtils.isEmpty(user.getId())) {
			saveObject(user, SelrovelDataType.USER_DETAIL_PREFIX.getValue() + user.getId());
		}
	}

	/**
	 * 保存用户的八图详细资料
	 */
	public void saveEightPicUserPage(EightPicUserPageVO user) {
		if (user != null && !TextUtils.isEmpty(user.getUid())) {
			saveObject(user, SelrovelDataType.EIGHT_PIC_USERPAGE.getValue() + user.getUid());
		}
	}

	/**
	 * 保存userId下的post到本地
	 *
	 * @param uid
	 * @param feeds
	 */
	public void saveUserPosts(String uid, ResultCursorList<FeedVO> feeds) {
		// Unlike saveEventPosts there is no try/catch here, so a serialization or database error
		// reaches the caller.
		if (feeds != null)
			saveDetailCacheEntity(new UserDataSummary(AppContextHolder.getInstance().getUserId(), SelrovelDataType.USER_DETAIL_PREFIX.getValue() + uid, JSON
					.toJSONString(feeds)));
	}

	/**
	 * 获取userId对应的post列表
	 *
	 * @param uid
	 */
	@SuppressWarnings("unchecked")
	public ResultCursorList<FeedVO> getUserPosts(String uid) {
		// Returns null when no posts are cached or when parsing fails.
		ResultCursorList<FeedVO> realResult = null;

		String jsonText = getDetailCacheText(SelrovelDataType.USER_DETAIL_PREFIX.getValue() + uid);
		if (!TextUtils.isEmpty(jsonText))

			try {
				realResult = (ResultCursorList<FeedVO>) ResultParser.parseResult(TypeInfo.createParameterizedType(ResultCursorList.class,
						FeedVO.class), jsonText);
			} catch (Exception exp) {
				logError("SelrovelCacheHelper" + exp.getMessage(), exp);
			}

		return realResult;
	}

	/**
	 * 保存活动搜索历史
	 *
	 * @param list
	 */
	public void saveEventSearchHistory(List<String> list) {
		saveList(list, SelrovelDataType.EVENT_SEARCH_HISTORY);
	}

	/**
	 * 清除活动搜索历史数据
	 */
	public void clearEventSearchHistory() {
		clearDataType(SelrovelDataType.EVENT_SEARCH_HISTORY);
	}

	/**
	 * 获得活动搜索历史
	 */
	public List<String> getEventSearchHistory() {
		return getList(SelrovelDataType.EVENT_SEARCH_HISTORY, String.class);
	}

	/**
	 * 保存列表信息
	 *
	 * @param list     集合
	 * @param dataType 数据类型
	 */
	private <T extends List<?>> void saveList(final T list,
			final SelrovelDataType dataType) {
		try {
			// A null or empty list is not written, so the old value under this type stays. Any
			// Throwable from serializing or saving is caught and logged.
			if (list != null && list.size() > 0)
				saveCacheEntity(new UserDataRecord(AppContextHolder.getInstance()
						.getUserId(), dataType.getValue(), JSON.toJSONString(list)));
		} catch (Throwable tr) {
			logError("SelrovelCacheHelper", tr);
		}
	}

	/**
	 * 保存列表信息
	 *
	 * @param list     集合
	 * @param dataType 数据类型
	 */
	private <T extends List<?>> void saveListByKey(final T list,
			final String dataType) {
		try {
			// Same as saveList, but takes the full key as a string so callers can append an id to
			// it.
			if (list != null && list.size() > 0)
				saveCacheEntity(new UserDataRecord(AppContextHolder.getInstance()
						.getUserId(), dataType, JSON.toJSONString(list)));
		} catch (Throwable tr) {
			logError("SelrovelCacheHelper", tr);
		}
	}

	/**
	 * 保存对象信息
	 *
	 * @param obj
	 * @param dataType
	 */
	private <T> void saveObject(T obj, String dataType) {
		// Only NullPointerException is caught here; any other exception from serialization or the
		// database reaches the caller.
		if (obj != null) {
			try {
				String jsonString = JSON.toJSONString(obj);
				saveCacheEntity(new UserDataRecord(AppContextHolder.getInstance().getUserId(), dataType, jsonString));
			} catch (NullPointerException npe) {
				Logger2.errorOrFile("SelrovelCacheHelper", "[save] npe", npe, true);
			}
		}
	}

	/**
	 * 删除对象信息
	 *
	 * @param obj
	 * @param dataType
	 */
	private <T> void deleteObject(T obj, String dataType) {
		if (obj != null) {
			// The object is serialized but the delete uses only the key, so the JSON text has no
			// effect on which row is removed.
			deleteCacheEntity(new UserDataRecord(AppContextHolder.getInstance().getUserId(), dataType, JSON.toJSONString(obj)));
		}
	}

	/**
	 * 获取列表信息
	 *
	 * @param requireType 集合泛型
	 * @return 返回集合
	 */
	private <T> List<T> getList(SelrovelDataType dataType, Class<T> requireType) {
		return getListByKey(dataType.getValue(), requireType);
	}

	@Override
	public boolean equals(Object o) {
		return super.equals(o);
	}


	/**
	 * 获取列表信息
	 *
	 * @param requireType 集合泛型
	 * @return 返回集合
	 */
	private <T> List<T> getListByKey(String dataType, Class<T> requireType) {
		// Returns null both when no row exists and when the text is not a JSON array of the
		// requested type; callers must handle null.
		List<T> list = null;
		String jsonText = getCacheText(dataType);
		if (!TextUtils.isEmpty(jsonText)) {
			try {
				list = JSON.parseArray(jsonText, requireType);
			} catch (Throwable e) {
				// unparsable cache yields null
			}
		}

		return list;
	}

	public void clearEvent(String eventId) {
		deleteDetailCacheEntity(new UserDataSummary(AppContextHolder.getInstance()
				.getUserId(), SelrovelDataType.EVENT_DETAIL_PREFIX.getValue() + eventId, ""));
	}

	/**
	 * 获取对象信息
	 *
	 * @param requireType
	 */
	private <T> T getObject(String dataType, Class<T> requireType) {
		// Parse failures are logged and yield null, the same result as a missing row.
		T obj = null;
		String jsonText = getCacheText(dataType);
		if (!TextUtils.isEmpty(jsonText)) {
			try {
			    obj =JSON.parseObject(jsonText,requireType);
			} catch (Throwable exp) {
				logError("SelrovelCacheHelper.get error", exp);
			}
		}
		return obj;
	}

	/**
	 * 获取不采纳转发状态
	 *
	 * @param userId
	 */
	public Boolean getNoRepostStatus(String userId) {
		String result = getCacheText(noRepostStatusKey);
		// Reads by the shared key only; "Y" is true, while "N" or no row is false.
		return "Y".equals(result);
	}

	/**
	 * 设置不采纳转发状态
	 *
	 * @param userId
	 * @param status
	 */
	public void setNoRepostStatus(String userId, boolean status) {
		// Stored synchronously as "Y" or "N" under the fixed no-repost key.
		UserDataRecord cacheEntity = new UserDataRecord();
		cacheEntity.setUserId(userId);
		cacheEntity.setDataType(noRepostStatusKey);
		cacheEntity.setDataText(status ? "Y" : "N");
		saveCacheEntity(cacheEntity);
	}

	/**
	 * 获取不采纳添加好友状态
	 *
	 * @param userId
	 */
	public Boolean getNoAddFriendStatus(String userId) {
		String result = getCacheText(noAddFriendStatusKey);
		return "Y".equals(result);
	}

	/**
	 * 设置不采纳添加好友状态
	 *
	 * @param userId
	 * @param status
	 */
	public void setNoAddFriendStatus(String userId, boolean status) {
		UserDataRecord cacheEntity = new UserDataRecord();
		cacheEntity.setUserId(userId);
		cacheEntity.setDataType(noAddFriendStatusKey);
		cacheEntity.setDataText(status ? "Y" : "N");
		saveCacheEntity(cacheEntity);
	}

	/**
	 * 设置是否接受和我动态的设置
	 *
	 * @param userId
	 * @param status
	 */
	public void setAcceptStoryFriendStatus(String userId, boolean status) {
		UserDataRecord cacheEntity = new UserDataRecord();
		cacheEntity.setUserId(userId);
		cacheEntity.setDataType(acceptStoryFriendKey);
		cacheEntity.setDataText(status ? "Y" : "N");
		saveCacheEntity(cacheEntity);
	}

	/**
	 * 设置分享动态状态
	 *
	 * @param userId
	 * @param status
	 */
	public void setShareDynamicStatus(String userId, boolean status) {
		UserDataRecord cacheEntity = new UserDataRecord();
		cacheEntity.setUserId(userId);
		cacheEntity.setDataType(shareDynamicStatusKey);
		cacheEntity.setDataText(status ? "Y" : "N");
		saveCacheEntity(cacheEntity);
	}

	/**
	 * 使用通用方法get相应的标志值
	 *
	 * @param userId
	 * @param dataType
	 * @param defStatus
	 */
	public boolean getBooleanStatus(String userId, String dataType, boolean defStatus) {
		String result = getCacheText(dataType);
		// Empty or missing text returns the default. Any non-empty text is compared to "Y", so "N"
		// or any other value gives false.
		return !TextUtils.isEmpty(result) ? "Y".equals(result) : defStatus;
	}

	/**
	 * 使用通用方法异步set相应的标志值
	 *
	 * @param userId
	 * @param dataType
	 * @param status
	 */
	public void saveBooleanStatusAsync(String userId, String dataType, boolean status) {
		// An empty user id means nothing is saved. The record is built on the caller's thread and
		// written later on the database write pool, where errors are logged.
		if (TextUtils.isEmpty(userId))
			return;
		final UserDataRecord cacheEntity = new UserDataRecord();
		cacheEntity.setUserId(userId);
		cacheEntity.setDataType(dataType);
		cacheEntity.setDataText(status ? "Y" : "N");

		ThreadPools.getDbWritePool().execute(new Runnable() {
			@Override
			public void run() {
				try {
					saveCacheEntity(cacheEntity);
				} catch (Throwable ex) {
					Logger2.errorOrFile("DB", "error in save", ex, true);
				}
			}
		});
	}

	/**
	 * 使用通用方法get相应的长整型标志值
	 *
	 * @param userId
	 * @param dataType
	 * @param defLong
	 */
	public long getLongStatus(String userId, String dataType, long defLong) {
		String result = getCacheText(dataType);
		// An empty value returns defLong. Text that is not a number keeps left at defLong, so
		// "abc" yields the default and "42" yields 42.
		long left = defLong;
		try {
			if (!TextUtils.isEmpty(result)) {
				left = Long.valueOf(result);
			}
		} catch (Exception e) {
			// not a number, keep the default
		}
		return !TextUtils.isEmpty(result) ? left : defLong;
	}

	public void setLongStatus(String userId, String dataType, long value) {
		// Written synchronously as decimal text, so getLongStatus can parse it back.
		UserDataRecord cacheEntity = new UserDataRecord();
		cacheEntity.setUserId(userId);
		cacheEntity.setDataType(dataType);
		cacheEntity.setDataText(String.valueOf(value));
		saveCacheEntity(cacheEntity);
	}

	/**
	 * 清除缓存，一般用在登出的清除
	 *
	 * @param dataType
	 */
	public void clearDataType(SelrovelDataType dataType) {
		// A null type is ignored; otherwise the main-table row for that type's key is deleted.
		if (dataType != null) {
			deleteCacheEntity(new UserDataRecord(AppContextHolder.getInstance().getUserId(), dataType.getValue(), ""));
		}
	}

	/**
	 * 获取UploaderExtra
	 *
	 * @param hashcode
	 * @return extra
	 */
	public UploaderExtra getFileSlice(String hashcode) {
		return getObject(SelrovelDataType.FILE_SLICE.getValue() + hashcode, UploaderExtra.class);
	}

	/**
	 * 获取UploaderExtra
	 *
	 * @param hashcode
	 * @param isPrivate 是否是私有云文件
	 * @return extra
	 */
	public UploaderExtra getOrCreateFileSlice(String hashcode, boolean isPrivate, String filePath) {
		// A new extra is created when none is cached, but it is not stored until saveFileSlice is
		// called with it.
		UploaderExtra extra = getObject(SelrovelDataType.FILE_SLICE.getValue() + hashcode, UploaderExtra.class);
		if (extra == null) {
			extra = new UploaderExtra();
			extra.setFilePath(filePath);
			extra.setPrivate(isPrivate);
		}
		return extra;
	}

	/**
	 * 保存UploaderExtra
	 *
	 * @param object
	 * @param hashcode
	 */
	public void saveFileSlice(String hashcode, UploaderExtra object) {
		// Not stored when the object is null or its file path is empty.
		if (object != null && !TextUtils.isEmpty(object.getFilePath())) {
			saveObject(object, SelrovelDataType.FILE_SLICE.getValue() + hashcode);
		}
	}


	/**
	 * 清除文件上传的切片信息
	 *
	 * @param taskid 任务ID
	 */
	public void clearFileSlice(String taskid) {
		// A blank id returns early, so the bare slice prefix is never used as a delete key.
		if (StringUtils.isBlank(taskid)) return;

		deleteCacheEntity(new UserDataRecord(AppContextHolder.getInstance().getUserId(), SelrovelDataType.FILE_SLICE.getValue() + taskid, ""));
	}

	public boolean needsContactPinyinUpdate() {

		// Kept in shared preferences, not the database; it reads true until the flag has been set.
		return PreferenceUtils.getInstance().getBoolean("need_update_contact_pinyin_v2", true);
	}

	public void setContactPinyinUpdateNeeded(boolean isNeed) {

		// commit writes the preference synchronously on the calling thread.
		PreferenceUtils.getInstance().getEditor().putBoolean("need_update_contact_pinyin_v2", isNeed).commit();
	}
}
