/*
 * Declares the event API: creating, editing and deleting events, listing them in several ways,
 * managing members, roles, invites and check-ins, and posting text, pictures or audio into an
 * event. Each method takes a Callback whose type parameter is the result it delivers, with
 * Callback.Void where no data comes back, and returns a ServiceTicket. Paged lists use page and
 * size, a Long cursor, or a String lastKey, depending on the method. Many operations are
 * overloaded, and the shorter form leaves out the location, event or media arguments.
 */
package com.selrovel.sdk.android.service;

import com.alibaba.fastjson.JSONObject;
import com.selrovel.event.model.EventCategoryVO;
import com.selrovel.event.model.EventCategoryWithConfVO;
import com.selrovel.event.model.EventPostResult;
import com.selrovel.event.model.MemberSignResultVO;
import com.selrovel.openapi.model.ConnectionVO;
import com.selrovel.openapi.model.EventNotificationVO;
import com.selrovel.openapi.model.EventVO;
import com.selrovel.openapi.model.FeedVO;
import com.selrovel.openapi.model.LocationVO;
import com.selrovel.openapi.model.NotificationResultList;
import com.selrovel.openapi.model.PostImageVO;
import com.selrovel.openapi.model.ResultCursorList;
import com.selrovel.openapi.model.ResultList;
import com.selrovel.openapi.model.ScoreSummaryVO;
import com.selrovel.openapi.model.UserVO;
import com.selrovel.sdk.android.spi.http.Callback;
import com.selrovel.sdk.android.spi.http.ServiceTicket;

import java.io.File;
import java.util.List;

/**
 * 活动相关API
 */
public interface EventService {
    /**
     * 添加活动
     *
     * @param title
     * @param summary
     * @param startTime  yyyy-MM-dd hh:mm:ss
     * @param region     城市信息
     * @param callback
     * @return
     */
    public ServiceTicket addEvent(String title, String summary, List<String> promoters,
                                  List<String> members, LocationVO location,
                                  String startTime, String endTime,
                                  String region, Integer shareSource,
                                  Callback<EventVO> callback);


    /**
     * 删除活动
     *
     * @param eventId
     * @param callback
     * @return
     */
    public ServiceTicket remove(String eventId, Callback<Callback.Void> callback);

    /**
     * This two-argument form changes only a name; the overload below takes title, summary, start
     * time and region instead.
     */
    public ServiceTicket update(String eventId, String name,
                                Callback<Callback.Void> callback);

    public ServiceTicket update(String eventId, String title, String summary,
                                String startTime, String region,
                                Callback<Callback.Void> callback);

    public ServiceTicket updateEventWithNick(String eventId, String nick, int type,
                                             Callback<Callback.Void> callback);

    /**
     * Takes the cover as a local File, unlike addEventWithAudioPicLink, which takes its media as
     * Strings.
     */
    public ServiceTicket updateCover(String eventId, File file,
                                     Callback<Callback.Void> callback);

    public ServiceTicket updateCategory(String eventId, String categoryId,
                                        Callback<Callback.Void> callback);

    public ServiceTicket updatePostors(String eventId, boolean clear,
                                       List<String> userIds, Callback<Callback.Void> callback);

    public ServiceTicket updateOpen(String eventId, int open, Callback<Callback.Void> callback);

    /**
     * Looks an event up by a code String; refreshScode below delivers a String through its
     * callback.
     */
    public ServiceTicket getByCode(String scode, Callback<EventVO> callback);

    /**
     * 获取第N页活动
     *
     * @param userId     传null时为公共活动列表，传用户id时为该用户的活动列表
     * @param regionText 城市信息
     * @param page
     * @param size
     * @return
     * @throws
     */
    public ServiceTicket getEvents(String userId, String regionText,
                                   Integer page, Integer size,
                                   Callback<ResultList<EventVO>> callback);

    /**
     * This single-event lookup is keyed by eventCode, not by the String eventId that most other
     * methods here take.
     */
    public ServiceTicket getEvent(String eventCode, Callback<EventVO> callback);

    /**
     * A page-and-size listing with no user or region argument, unlike getEvents.
     */
    public ServiceTicket recommend(Integer page, Integer size,
                                   Callback<ResultList<EventVO>> callback);

    /**
     * Members come back as ConnectionVO entries, the same type that getPostors and listFollowers
     * deliver.
     */
    public ServiceTicket members(String eventId, Integer page, Integer size,
                                 Callback<ResultList<ConnectionVO>> callback);


    /**
     * 设置/取消set，True为set，False为unset
     * 发现-活动-收藏
     *
     * @param eventId
     * @param set
     * @param callback
     * @return
     */
    public ServiceTicket setSubscribe(String eventId,
                                      boolean set, Callback<Callback.Void> callback);

    /**
     * 检查发现-活动-收藏状态
     *
     * @param eventId
     * @param callback
     * @return
     */
    public ServiceTicket isEventSubscribe(String eventId, Callback<JSONObject> callback);


    /**
     * The favorite, public and created lists all combine page and size with a Long cursor and an
     * int type; this overload is the one without a region String.
     */
    public ServiceTicket getFavoriteEvents(Integer page, Integer size, Long cursor,
                                           int type, Callback<ResultList<EventVO>> callback);

    public ServiceTicket getFavoriteEvents(Integer page,
                                           Integer size, Long cursor, String region, int type,
                                           Callback<ResultList<EventVO>> callback);

    /**
     * Has the same argument shape as getCreateEvents and the region-less getFavoriteEvents.
     */
    public ServiceTicket getPublicEvents(Integer page, Integer size,
                                         Long cursor, int type,
                                         Callback<ResultList<EventVO>> callback);

    public ServiceTicket getCreateEvents(Integer page, Integer size,
                                         Long cursor, int type,
                                         Callback<ResultList<EventVO>> callback);
    /**
     * 获取活动统计信息
     *
     * @param eventId
     * @param callback
     * @return
     */
    public ServiceTicket getEventAndPostList(String eventId, Long sinceCursor,
                                             Integer limitCount, Boolean hasEssence,
                                             Long lastVisit, String admin,
                                             boolean includePost, Integer pageNo,
                                             Callback<EventPostResult> callback);
    public ServiceTicket updateSetting(String eventId, int option, boolean set, Callback<Callback.Void> callback);

    /**
     * Delivers a MemberSignResultVO, while checkin below completes with Callback.Void.
     */
    public ServiceTicket signInEvent(String eventId,  Callback<MemberSignResultVO> callback);

    /**
     * The shortest addPost has no event, location or region. The overload below adds eventId as a
     * Long, while most event methods take eventId as a String.
     */
    public ServiceTicket addPost(String text, String type, String content, String title, String link,
                              List<String> receivers, int shareSource,
                              Callback<FeedVO> callback);
    public ServiceTicket addPost(String text, String type, String content, String title, String link,
                              List<String> receivers, Long eventId, LocationVO location, String region, int shareSource,
                              Callback<FeedVO> callback);

    /**
     * 帖文往活动投递
     * @param text
     * @param type
     * @param content
     * @param picturePath
     * @param eventId
     * @param shareSource
     * @param callback
     * @return
     */
    public ServiceTicket addPostWithPic(String text, String type, String content, String title, String link,
                                        List<String> receivers, Long eventId, LocationVO location, String region,
                                        File picturePath, int shareSource,
                                        Callback<FeedVO> callback);

    /**
     * 发布单图帖文
     *
     * @param text         文章内容
     * @param type         文章类型
     * @param content      封面
     * @param picturePath  帖文图片
     * @param shareSource  公开或私密
     * @param callback
     * @return
     */
    public ServiceTicket addPostWithPic(String text, String type, String content, String title, String link,
                                        List<String> receivers, File picturePath, int shareSource, Callback<FeedVO> callback);

    /**
     * Cursor-paged: the cursor and limit are sent with the like flag and the emotions list, and
     * the result is a ResultCursorList of users.
     */
    public ServiceTicket getEventPostEmotions(String postId, Long cursor, Integer limit, boolean like, List<String> emotions,Callback<ResultCursorList<UserVO>> callback);

    /**
     * level is an int and reason a free String, and the callback receives no data.
     */
    public ServiceTicket approve(String eventId, String userId, int level, String reason, Callback<Callback.Void> callback);

    /**
     * setRole and setAdmin both take a list of user ids, so several users change in one call.
     */
    public ServiceTicket setRole(String eventId, List<String> users, String role, Callback<Callback.Void> callback);

    public ServiceTicket setAdmin(String eventId, List<String> users, boolean admin, Callback<Callback.Void> callback);

    /**
     * Sends both a reason and a separate message with the user list.
     */
    public ServiceTicket kickout(String eventId, List<String> users,  String reason, String message, Callback<Callback.Void> callback);

    /**
     * invitePass and inviteIgnore are keyed by an invite id, not an event id.
     */
    public ServiceTicket invitePass(String inviteId,  Callback<Callback.Void> callback);

    public ServiceTicket inviteIgnore(String inviteId,  Callback<Callback.Void> callback);

    /**
     * addFavorite delivers a String, while removeFavorite completes with no data.
     */
    public ServiceTicket addFavorite(String eventId,  Callback<String> callback);

    public ServiceTicket removeFavorite(String eventId,  Callback<Callback.Void> callback);

    /**
     * Takes only a code; checkinByIdAndCode below also takes the event id.
     */
    @Deprecated
    public ServiceTicket checkinByCode(String code,  Callback<String> callback);

    public ServiceTicket checkinByIdAndCode(String eventId, String code,  Callback<String> callback);

    public ServiceTicket checkin(String eventId,  Callback<Callback.Void> callback);

    public ServiceTicket checkout(String eventId,  Callback<Callback.Void> callback);

    /**
     * uuid is a list, so several users can be invited to check in with one call.
     */
    public ServiceTicket inviteCheckin(String eventId, List<String> uuid,  Callback<Callback.Void> callback);

    public ServiceTicket refreshScode(String eventId,  Callback<String> callback);

    public ServiceTicket getPostors(String eventId, Callback<ResultList<ConnectionVO>> callback);

    public ServiceTicket setSort(String eventId, int sort,  Callback<Callback.Void> callback);

    public ServiceTicket setEssence(String eventId, String postId, boolean essence, Callback<Callback.Void> callback);

    /**
     * Delivers a ScoreSummaryVO for the event after the score is sent.
     */
    public ServiceTicket addScore(String eventId, int score, Callback<ScoreSummaryVO> callback);

    /**
     * Delivers an Integer rather than completing with Callback.Void.
     */
    public ServiceTicket apply(String eventId, Callback<Integer> callback);

    /**
     * A location-based list that takes latitude and longitude as doubles, with primitive page and
     * size.
     */
    public ServiceTicket getNearByEventList(double latitude, double longitude, int page, int size, Callback<ResultList<EventVO>> callback);

    /**
     * Paged by size and a String lastKey instead of a page number or a Long cursor.
     */
    public ServiceTicket getEventApplyRequestList(int status, int size, String lastKey, Callback<NotificationResultList<EventNotificationVO>> callback);

    /**
     * getCategoryList and getEventCategoryList below have the same argument list and the same
     * result type.
     */
    public ServiceTicket getCategoryList(Callback<List<EventCategoryVO>> callback);

    public ServiceTicket setToTop(String eventId, boolean top, Callback<Callback.Void> callback);

    /**
     * Takes both an audio File and a picture File, with the audio duration as a Long beside them.
     */
    public ServiceTicket addPostWithPicAndAudio(String text, String type, String content, String title, String link,
                                                List<String> receivers, File audioFile, File picturePath,
                                                Long duration, Long eventId, LocationVO location, String region,
                                                int shareSource, Callback<FeedVO> callback);

    /**
     * Picks out a comment by eventId, postId and commentId together.
     */
    public ServiceTicket setEventCommentTop(String eventId, String postId, String commentId, boolean top, Callback<Callback.Void> callback);

    public ServiceTicket listFollowers(String eventId, Integer pageNo, Integer pageSize,
                                       Callback<ResultList<ConnectionVO>> callback);

    /**
     * Page and size are primitives here, while most page-based methods in this interface take
     * Integer, which can be null.
     */
    public ServiceTicket listSharedEvent(int page, int size, String userId, String region,
                                         Callback<ResultList<EventVO>> callback);

    /**
     * Unlike addEvent, the media come in as Strings rather than Files, and the result is a FeedVO
     * rather than an EventVO.
     */
    public ServiceTicket addEventWithAudioPicLink(String title, String summary, String audio, String picture,
                                                  String link, String columnName,
                                                  Long duration, Long audioSize,  LocationVO location, String address,
                                                  Boolean convert, Long regionCode,
                                                  Long customEventId, Callback<FeedVO> callback);

    /**
     * Takes no paging key, unlike getEventApplyRequestList; getRead is a boolean sent with status
     * and size.
     */
    public ServiceTicket getEventNotifications(int status, int size, boolean getRead,
                                               Callback<NotificationResultList<EventNotificationVO>> notificationsCallback);

    /**
     * The multi-image form takes its images as a list of PostImageVO entries rather than a File.
     */
    public ServiceTicket addPostWithPics(String text, String type, String content, String title, String link,
                                         List<String> receivers, List<PostImageVO> imageVOList,
                                         Long eventId, LocationVO location, String region, int shareSource,
                                         Callback<FeedVO> callback);

    /**
     * Keyed by postId alone, with no event id.
     */
    public ServiceTicket voiceRecall(String postId, Callback<Callback.Void> callback);

    /**
     * 获取活动分类列表
     *
     * @return
     */
    public ServiceTicket getEventCategoryList(Callback<List<EventCategoryVO>> callback);

    /**
     * 查看某个活动分类下所有活动
     * @param page
     * @param callback
     * @return
     */
    public ServiceTicket getEventCategoryPage(int page, Callback<List<EventCategoryWithConfVO>> callback);

    /**
     * Acts on a post with an int type, and the callback receives no data.
     */
    public ServiceTicket hideFromStream(String postId, int type, Callback<Callback.Void> callback);

}
