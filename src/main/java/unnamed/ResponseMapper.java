/*
 * Converts event-service models for posts, comments, events, users, locations, emotions, menus and
 * attachments into the open-API value objects. The entry points toEventPostResult,
 * toFeedCursorList and toCommentCursorList delegate to per-type converters, which call toUserVO,
 * toLocationVO and the others for nested fields. Most converters return null for null input, but
 * toMemberSignStatus returns an empty object instead, and toPubEventMenuVOs also returns null for
 * an empty list. Nullable counters and flags on posts are unboxed through NullSafeUnboxer, so
 * absent values become 0 or false. All methods are static and share no state.
 */
package unnamed;

import com.selrovel.event.model.EventPostResult;
import com.selrovel.event.models.AttachmentModel;
import com.selrovel.event.models.CommentModel;
import com.selrovel.event.models.CommentModelCursorList;
import com.selrovel.event.models.EmotionModel;
import com.selrovel.event.models.EventExtensionModel;
import com.selrovel.event.models.EventModel;
import com.selrovel.event.models.EventPostResultModel;
import com.selrovel.event.models.EventSettingModel;
import com.selrovel.event.models.LocationModel;
import com.selrovel.event.models.MemberSignStatusModel;
import com.selrovel.event.models.PostModel;
import com.selrovel.event.models.PostModelCursorList;
import com.selrovel.event.models.PubEventMenuModel;
import com.selrovel.event.models.UserModel;
import com.selrovel.openapi.model.CommentVO;
import com.selrovel.openapi.model.EmotionVO;
import com.selrovel.openapi.model.EventSettingsVO;
import com.selrovel.openapi.model.EventVO;
import com.selrovel.openapi.model.FeedVO;
import com.selrovel.openapi.model.LocationVO;
import com.selrovel.openapi.model.MemberSignStatus;
import com.selrovel.openapi.model.ResultCursorList;
import com.selrovel.openapi.model.UserVO;
import com.selrovel.servicecenter.model.PubEventMenuVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ResponseMapper {
	/**
	 * Maps one page of posts to a feed page and drops null posts. Example: values [p1, null, p2]
	 * gives two FeedVOs. When the model has no values list, the page's values stay unset instead
	 * of becoming an empty list.
	 */
	public static final ResultCursorList<FeedVO> toFeedCursorList(PostModelCursorList modelList) {
		if (modelList == null) {
			return null;
		}
		ResultCursorList<FeedVO> cursorList = new ResultCursorList<FeedVO>();
		List<FeedVO> list = new ArrayList<FeedVO>();
		if (modelList.values != null) {
			for (PostModel postModel : modelList.values) {
				if (postModel != null) {
					list.add(toFeedVO(postModel));
				}
			}
			cursorList.setValues(list);
		}
		// Missing cursors and a missing total count become 0 here, so a caller cannot tell an
		// absent cursor from a zero one.
		cursorList.setNextCursor(NullSafeUnboxer.toLong(modelList.nextCursor));
		cursorList.setPreviousCursor(NullSafeUnboxer.toLong(modelList.previousCursor));
		cursorList.setTotalCount(NullSafeUnboxer.toLong(modelList.totalCount));
		return cursorList;
	}
	


	/**
	 * Combines an event with its first page of posts. Either part of the result is null when the
	 * matching model field is null, because both converters return null for null input.
	 */
	public static final EventPostResult toEventPostResult(EventPostResultModel eventPostModel) {
		if (eventPostModel == null) {
			return null;
		}
		
		EventPostResult resultCursorList = new EventPostResult();
		
		EventModel eventModel = eventPostModel.eventModel;
		PostModelCursorList modelList = eventPostModel.resultCursorList;
		
		resultCursorList.setEventVO(toEventVO(eventModel));
		resultCursorList.setResultCursorList(toFeedCursorList(modelList));
		return resultCursorList;
	}
	
	
	
	
/**
 * Unlike the feed page, null comment entries are kept: toCommentVO returns null for them, so [c1,
 * null] becomes [CommentVO, null]. Values are always set, and the list is empty when the model has
 * none.
 */
public static final ResultCursorList<CommentVO> toCommentCursorList(CommentModelCursorList list){
	if(list==null){
		return null;
	}
	ResultCursorList<CommentVO> resultList= new ResultCursorList<CommentVO>();
	List<CommentVO> commentVOs=new ArrayList<CommentVO>();
	List<CommentModel> modelList = list.values;
    CommentModel commentModel;
    if(modelList != null){
    for(int i=0;i<modelList.size();i++){
    	commentModel=modelList.get(i);
    	commentVOs.add(toCommentVO(commentModel));
    }
    }
    resultList.setValues(commentVOs);

    // Cursors and the total count are passed as stored, without the NullSafeUnboxer step that the
    // feed page applies.
    resultList.setNextCursor(list.nextCursor);
    resultList.setPreviousCursor(list.previousCursor);
    resultList.setTotalCount(list.totalCount);
    
	return resultList;
}

	/**
	 * Copies an event model into an EventVO field by field. Creator, settings, location, sign
	 * status and menu go through their own converters, so each of them is null when absent, except
	 * the sign status.
	 */
	public static EventVO toEventVO(EventModel model) {

		if (model == null) {
			return null;
		}

		EventVO eventVo = new EventVO();

		eventVo.setBulletin(model.bulletin);
		eventVo.setCanPost(model.canPost);
		eventVo.setCertification(model.certification);
		eventVo.setCertificationMsg(model.certificationMsg);
		eventVo.setCheckIn(model.isCheckIn);
		eventVo.setCode(model.code);
		eventVo.setCoverPic(model.coverPic);
		eventVo.setCoverPostPic(model.coverPostPic);
		eventVo.setCreatedAt(model.createdAt);
		// The creator is converted with toUserVO, so a missing creator stays null instead of
		// becoming an empty user.
		eventVo.setCreator(toUserVO(model.creator));
		eventVo.setDescription(model.description);
		eventVo.setDistance(model.distance);
		eventVo.setEventCategory(model.eventCategory);
		eventVo.setEventSettings(toEventSettingsVO(model.eventSetting));
		eventVo.setEventType(model.eventType);
		eventVo.setExtra(model.extra);
		eventVo.setFavorite(model.isFavorite);

		// Followers and members are copied with null users dropped; when the model list is null,
		// the VO list is left unset rather than emptied.
		if (model.followers != null) {
			List<UserVO> list = new ArrayList<UserVO>();
			for (UserModel userModel : model.followers) {
				if (userModel != null) {
					list.add(toUserVO(userModel));
				}
			}
			eventVo.setFollowers(list);
		}

		eventVo.setHot(model.hot);
		// The model's eventId becomes the VO's id.
		eventVo.setId(model.eventId);
		eventVo.setInvited(model.isInvited);
		eventVo.setLastModifiedAt(model.lastModifiedAt);
		eventVo.setLocation(toLocationVO(model.location));
		eventVo.setLogo(model.logo);
		eventVo.setMaxTopPostNumber(model.maxTopPostNumber);
		eventVo.setMemberApplyStatus(model.memberApplyStatus);

		if (model.members != null) {
			List<UserVO> list = new ArrayList<UserVO>();
			for (UserModel userModel : model.members) {
				if (userModel != null) {
					list.add(toUserVO(userModel));
				}
			}
			eventVo.setMembers(list);
		}
		// 群里面最新 POST 的内容
		eventVo.setNewestPostContent(model.lastPostContent);
		// 最新 POST 内容所属的 EventMember 的 nick 信息
		eventVo.setNewestPostEventMemberNick(model.lastPostEventMemberNick);
		// 群里面最新 POST 的标题
		eventVo.setNewestPostTitle(model.lastPostTitle);
		// 当前用户在 Event 中的 名称
		eventVo.setNick(model.nick);
		eventVo.setOpenType(model.openType);
		eventVo.setOperationMap(model.operationMap);
		eventVo.setPostCount(model.postCount);
		// 活动还可以参加的人员数量
		eventVo.setRestNum(model.restNum);
		eventVo.setRole(model.role);
		eventVo.setScore(model.score);
		eventVo.setShareCount(model.shareCount);
		eventVo.setStatus(model.status);
		eventVo.setStyle(model.style);
		// 是否有订阅动态权限
		eventVo.setSubscribed(model.subscribed);
		eventVo.setTag(model.tag);
		eventVo.setTitle(model.title);
		eventVo.setTop(model.top);
		// 活动的关注人数
		eventVo.setTotalFollowCount(model.totalFollowCount);
		// 活动的参加人数
		eventVo.setTotalMemberCount(model.totalMemberCount);
		eventVo.setType(model.type);
		// 活动的未读POST 数量
		eventVo.setUnreadPostCount(model.unreadPostCount);
		eventVo.setVisible(model.visible);
		// 语音留言的成员数量
		eventVo.setVoiceMemberCount(model.voiceMemberCount);
		// toMemberSignStatus never returns null, so the event always gets a sign status object,
		// which is empty when the model had none.
		eventVo.setMemberSignStatus(toMemberSignStatus(model.memberSignStatusModel));
		// A null or empty menu list in the model leaves the VO menu null.
		eventVo.setMenu(toPubEventMenuVOs(model.menu));
		// nickSwitch and sortType are set only when present, so a null in the model leaves
		// whatever value the EventVO already holds.
		if(model.nickSwitch != null){
			eventVo.setNickSwitch(model.nickSwitch);			
		}
		if(model.sortType != null){
			eventVo.setSortType(model.sortType);			
		}
		eventVo.setNewNick(model.lastNick);
		return eventVo;
	}

	/**
	 * Converts a menu tree recursively: each entry's sub_button list goes through this same
	 * method, to whatever depth the data has. It returns null for both null and empty input, so a
	 * leaf button ends up with a null sub_button list. Entries are read without a null check, so
	 * the list is expected to hold no null entries.
	 */
	public static List<PubEventMenuVO> toPubEventMenuVOs(List<PubEventMenuModel> pubEventMenuList) {
		List<PubEventMenuVO> results = null;
		if(pubEventMenuList != null && pubEventMenuList.size() != 0){
			results = new ArrayList<PubEventMenuVO>();
			for (int index = 0; index < pubEventMenuList.size(); index++) {
				PubEventMenuModel pubEventMenuModel = pubEventMenuList.get(index);
				PubEventMenuVO pubEventMenuVO = new PubEventMenuVO();
				pubEventMenuVO.setDataSource(pubEventMenuModel.dataSource);
				pubEventMenuVO.setKey(pubEventMenuModel.key);
				pubEventMenuVO.setKeywords(pubEventMenuModel.keywords);
				pubEventMenuVO.setPoiRadius(pubEventMenuModel.poiRadius);				
				pubEventMenuVO.setName(pubEventMenuModel.name);
				pubEventMenuVO.setPubUid(pubEventMenuModel.pubUid);
				pubEventMenuVO.setTarget(pubEventMenuModel.target);
				pubEventMenuVO.setType(pubEventMenuModel.type);
				pubEventMenuVO.setUrl(pubEventMenuModel.url);
				pubEventMenuVO.setSub_button(toPubEventMenuVOs(pubEventMenuModel.sub_button));
				results.add(pubEventMenuVO);
			}

		}
		return results;
	}

	public static MemberSignStatus toMemberSignStatus(MemberSignStatusModel memberSignStatusModel) {
		// A new object is built even for null input, so callers get default field values instead
		// of null.
		MemberSignStatus memberSignStatus = new MemberSignStatus();
		if (memberSignStatusModel != null) {
			memberSignStatus.setLevel(memberSignStatusModel.level);
			memberSignStatus.setContinuedSignInCounter(memberSignStatusModel.continuedSignInCounter);
			memberSignStatus.setLevelScore(memberSignStatusModel.levelScore);
			memberSignStatus.setScore(memberSignStatusModel.score);
			memberSignStatus.setSignedInCounter(memberSignStatusModel.signedInCounter);
			memberSignStatus.setSignedIn(memberSignStatusModel.isSignedIn);
		}
		return memberSignStatus;
	}

	/**
	 * Converts a post into a FeedVO. Attachments become maps, and null attachments are dropped.
	 * Comments and emotions are converted one by one, and null entries stay as null elements.
	 * Boxed counters and flags are unboxed, so a missing value reads as 0 or false. The source
	 * post goes through this same method, and the recursion ends when a source is null.
	 */
	public static FeedVO toFeedVO(PostModel model) {
		if (model == null) {
			return null;
		}
		FeedVO feedVo = new FeedVO();
		
		if(model.attachments!=null){
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			Map<String, Object> map = null;
			for(AttachmentModel attachment : model.attachments){
				// attachmentMap returns null only for a null attachment, which is why the null
				// check drops exactly those entries.
				map = attachmentMap(attachment);
				if(map!=null){
					list.add(map);
				}
			}
			feedVo.setAttachments(list);
		}

		feedVo.setBizType(NullSafeUnboxer.toInt(model.bizType));
		feedVo.setClient(model.client);
		feedVo.setCommentCount(NullSafeUnboxer.toInt(model.commentCount));
		
		if(model.comments!=null){
			List<CommentVO> list = new ArrayList<CommentVO>();
			for(CommentModel comment : model.comments){
				list.add(toCommentVO(comment));
			}
			feedVo.setComments(list);
		}

		feedVo.setContent(model.content);
		feedVo.setCreatedAt(model.createdAt);
		feedVo.setEmotionCount(NullSafeUnboxer.toInt(model.emotionCount));
		
		if(model.emotions!=null){
			List<EmotionVO> list = new ArrayList<EmotionVO>();
			for(EmotionModel emotion : model.emotions){
				list.add(toEmotionVO(emotion));
			}
			feedVo.setEmotions(list);
		}

		// The extension map is null when the post has no event extension.
		feedVo.setExtension(eventExtensionMap(model.eventExtension));
		feedVo.setEssence(NullSafeUnboxer.toBoolean(model.essence));
		feedVo.setExtra(model.extra);
		feedVo.setId(model.postId);
		feedVo.setOriginal(NullSafeUnboxer.toBoolean(model.isOriginal));
		feedVo.setLocation(toLocationVO(model.location));
		feedVo.setLongContent(NullSafeUnboxer.toBoolean(model.longContent));	
		// The operation map is read from the event extension, so it is null without one. The same
		// value also appears in the extension map under the key operationMap.
		feedVo.setOperationMap((model.eventExtension != null) ? model.eventExtension.operationMap : null);
		// postType is stored in its String.valueOf form, so a null postType becomes the text
		// "null" rather than a null value.
		feedVo.setPostTypes(String.valueOf(model.postType));
		feedVo.setPublisher(toUserVO(model.publisher));
		feedVo.setRef(NullSafeUnboxer.toBoolean(model.isRef));
		feedVo.setShareCount(NullSafeUnboxer.toInt(model.shareCount));
		feedVo.setSharedByMe(NullSafeUnboxer.toBoolean(model.isSharedByMe));
		feedVo.setSharePostId(model.sharePostId);
		feedVo.setShareUser(toUserVO(model.shareUser));
		feedVo.setTop(NullSafeUnboxer.toBoolean(model.top));
		feedVo.setTopCount(NullSafeUnboxer.toInt(model.topCount));
		feedVo.setTreadCount(NullSafeUnboxer.toInt(model.treadCount));
		feedVo.setVotePost(NullSafeUnboxer.toBoolean(model.isVotePost));		
		feedVo.setVoteStatus(NullSafeUnboxer.toInt(model.voteStatus));
		// The source post (the original of a shared post) is converted in full.
		feedVo.setSource(toFeedVO(model.source));
		feedVo.setLevel(model.level);
		// isFavor and distance are set only when present, leaving the FeedVO's existing values
		// when the model holds null.
		if(model.isFavor != null){
			feedVo.setFavor(model.isFavor);			
		}
		feedVo.setScope(model.scope);
		if(model.distance!=null){
			feedVo.setDistance(model.distance);
		}
		return feedVo;
	}

	/**
	 * Copies the ten permission flags of the event settings one to one; a null model gives null.
	 */
	public static EventSettingsVO toEventSettingsVO(EventSettingModel model) {
		if (model == null) {
			return null;
		}
		EventSettingsVO eventSettingVo = new EventSettingsVO();

		eventSettingVo.setAllowAccess(model.isAllowAccess);
		eventSettingVo.setAllowApply(model.isAllowApply);
		eventSettingVo.setAllowCode(model.isAllowCode);
		eventSettingVo.setAllowInvited(model.isAllowInvited);
		eventSettingVo.setAutoAcceptApply(model.isAutoAcceptApply);
		eventSettingVo.setExtShared(model.isExtShared);
		eventSettingVo.setForbidPost(model.isForbidPost);
		eventSettingVo.setInviteLimited(model.isInviteLimited);
		eventSettingVo.setPostLimited(model.isPostLimited);
		eventSettingVo.setViewCode(model.isViewCode);

		return eventSettingVo;
	}

	/**
	 * Converts a comment and its commentor. The model's commentId becomes the id, and factor is
	 * set only when it is non-null.
	 */
	public static CommentVO toCommentVO(CommentModel model) {
		if (model == null) {
			return null;
		}
		CommentVO commentVo = new CommentVO();

		commentVo.setId(model.commentId);
		commentVo.setContent(model.content);
		commentVo.setCreatedAt(model.createdAt);
		commentVo.setCommentor(toUserVO(model.commentor));
		commentVo.setLevel(model.level);
		commentVo.setIsTop(model.isTop);
		commentVo.setRole(model.role);
		if(model.factor!= null){
			commentVo.setFactor(model.factor);
		}
		return commentVo;
	}

	/**
	 * Copies the user fields directly, mapping the model's uid to the VO id; no field is converted
	 * or checked.
	 */
	public static UserVO toUserVO(UserModel model) {
		if (model == null) {
			return null;
		}
		UserVO userVo = new UserVO();
		userVo.setAvatar(model.avatar);
		userVo.setAvatarBig(model.avatarBig);
		userVo.setId(model.uid);
		userVo.setName(model.name);
		userVo.setNick(model.nick);
		userVo.setPinyin(model.pinyin);
		userVo.setScode(model.scode);

		return userVo;
	}

	/**
	 * Converts an emotion and its user, mapping emotionId to the VO id.
	 */
	public static EmotionVO toEmotionVO(EmotionModel model) {

		if (model == null) {
			return null;
		}
		
		EmotionVO emotionVo = new EmotionVO();

		emotionVo.setCreatedAt(model.createdAt);
		emotionVo.setId(model.emotionId);
		emotionVo.setType(model.type);
		emotionVo.setUser(toUserVO(model.user));

		return emotionVo;
	}

	/**
	 * Copies position, motion and name fields directly, mapping locationId to the VO id.
	 */
	public static LocationVO toLocationVO(LocationModel model) {
		if (model == null) {
			return null;
		}

		LocationVO locationVo = new LocationVO();

		locationVo.setAltitude(model.altitude);
		locationVo.setHeading(model.heading);
		locationVo.setId(model.locationId);
		locationVo.setLatitude(model.latitude);
		locationVo.setLongitude(model.longitude);
		locationVo.setName(model.name);
		locationVo.setSpeed(model.speed);

		return locationVo;
	}

	/**
	 * Flattens an event extension into a string-keyed map. Every key is put even when its value is
	 * null, which HashMap allows, so a non-null model always yields all thirteen keys.
	 */
	public static Map<String, Object> eventExtensionMap(
			EventExtensionModel model) {

		if (model == null) {
			return null;
		}

		Map<String, Object> map = new HashMap<String, Object>();

		// 活动封面
		map.put("cover", model.cover);
		map.put("createAt", model.createAt);
		// 互动所属的活动id
		map.put("id", model.eventId);
		map.put("eventPostType", model.eventPostType);
		map.put("eventType", model.eventType);
		//签到
		map.put("isCheckIn", model.isCheckIn);
		map.put("isFromSubscribe",model.isFromSubscribe);
		// 当前互动是否为活动内的最新POST
		map.put("isMaxPostTop", model.isMaxPostTop);
		map.put("openType", model.openType);
		map.put("operationMap", model.operationMap);
		map.put("role", model.role);
		map.put("tag", model.tag);
		// 活动标题
		map.put("title", model.title);

		return map;
	}

	/**
	 * Flattens an attachment into a string-keyed map. All keys except duration are always present,
	 * even when their value is null.
	 */
	public static Map<String, Object> attachmentMap(
			AttachmentModel model) {

		if (model == null) {
			return null;
		}

		Map<String, Object> map = new HashMap<String, Object>();

		map.put("abs", model.abs);
		map.put("androidPackage", model.androidPackage);
		map.put("appURL", model.appURL);
		map.put("clientId", model.clientId);
		map.put("description", model.description);
		// duration is added only when non-null. It is parsed through its string form, so 15 gives
		// the Integer 15, while text that is not a plain integer, such as 15.0, throws
		// NumberFormatException.
		if(model.duration!=null){
			map.put("duration", Integer.valueOf(String.valueOf(model.duration)));
		}
		map.put("extension", model.extension);
		map.put("icon", model.icon);
		map.put("id", model.id);
		map.put("index", model.index);
		map.put("iosSchema", model.iosSchema);
		map.put("link", model.link);
		map.put("linkSource", model.linkSource);
		map.put("picture", model.picture);
		map.put("playLink", model.playLink);
		map.put("siteIcon", model.siteIcon);
		map.put("source", model.source);
		map.put("thumbnail", model.thumbnail);
		map.put("title", model.title);
		map.put("type", model.type);

		return map;
	}

	
}
