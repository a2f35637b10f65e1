package com.selrovel.sdk.android.service;

import com.selrovel.openapi.model.FeedVO;
import com.selrovel.openapi.model.ResultCursorList;
import com.selrovel.sdk.android.spi.http.Callback;
import com.selrovel.sdk.android.spi.http.ServiceTicket;

import java.util.List;

/**
 * Every call pages by a primitive long lastStamp and int count and answers a ResultCursorList, so
 * neither paging value can be null. getEventPosts alone adds a boxed Long since, which may be
 * null, and an int order. Filters are a List<String>. getUserPostsFlow and getPostsFlow take no
 * filters; getPostsFlow takes an int type instead.
 */
public interface FeedService {


    /**
     * Same shape as getMainPosts plus includeScore. essenceOnly and includeScore are adjacent
     * booleans, so swapping them compiles.
     */
    ServiceTicket getMainFeeds(List<String> filters, long lastStamp, int count, boolean essenceOnly, boolean includeScore, Callback<ResultCursorList<FeedVO>> callback);

    /**
     * 根据过滤条件查询指定用户收藏的帖子
     * @param memberId
     * @param filters
     *            查询内容 <br />空为全部, 下列字段的集合
     *            <li>WWhisper</li>
     *            <li>WContact</li>
     *            <li>WGroup</li>
     *            <li>WBroadcast</li>
     *            <li>WLiveChat</li>
     *            <li>WSystem</li>
     * @param lastStamp
     *            低位时间戳 0表示最新
     * @param count
     *            条数
     * @param callback
     * @return
     */
    ServiceTicket getUserPosts(String memberId,
                                                              List<String> filters, long lastStamp,
                                                              int count,Callback<ResultCursorList<FeedVO>> callback);

    /**
     * 查询个人动态池
     *
     * @param filters
     *            查询内容 <br />空为全部, 下列字段的集合
     *            <li>WWhisper</li>
     *            <li>WContact</li>
     *            <li>WGroup</li>
     *            <li>WBroadcast</li>
     *            <li>WLiveChat</li>
     *            <li>WSystem</li>
     * @param lastStamp
     *            低位时间戳 0表示最新
     * @param count
     *            条数
     * @param essenceOnly
     *            true仅精华帖
     * @param callback
     * @return
     */
    ServiceTicket getMainPosts(List<String> filters, long lastStamp, int count, boolean essenceOnly,
                                       Callback<ResultCursorList<FeedVO>> callback);

    /**
     * 分页获取外部（过滤后）动态池帖子
     *
     * @param filters
     *            查询内容 <br />空为全部, 下列字段的集合
     *            <li>WWhisper</li>
     *            <li>WContact</li>
     *            <li>WGroup</li>
     *            <li>WBroadcast</li>
     *            <li>WLiveChat</li>
     *            <li>WSystem</li>
     * @param lastStamp 低位时间戳 0表示最新
     * @param count 条数
     * @param essenceOnly true仅精华帖
     * @param callback
     * @return
     */
    ServiceTicket getIncomingPosts(List<String> filters, long lastStamp, int count, boolean essenceOnly,
                                                              Callback<ResultCursorList<FeedVO>> callback);

    /**
     * 分页获取用户动态
     *
     * @param memberId 获取用户的UUID
     * @param otherMemberId 其他用户
     * @param lastStamp 低位时间戳 0表示最新
     * @param count 条数
     * @param callback
     * @return
     */
    ServiceTicket getUserPostsFlow(String memberId, String otherMemberId, long lastStamp, int count, Callback<ResultCursorList<FeedVO>> callback);

    /**
     * 分页获取活动的帖文
     *
     * @param eventId
     * @param filters
     * @param lastStamp
     * @param count
     * @param essenceOnly
     * @param callback
     * @return
     */
    ServiceTicket getCirclePosts(String eventId, List<String> filters, long lastStamp, int count, boolean essenceOnly, Callback<ResultCursorList<FeedVO>> callback);

    /**
     * 分页获取话题的帖文列表
     *
     * @param eventId
     * @param filters
     * @param lastStamp
     * @param count
     * @param essenceOnly
     * @param isAdmin
     * @param since
     * @param order
     * @param callback
     * @return
     */
    ServiceTicket getEventPosts(String eventId, List<String> filters, long lastStamp, int count, boolean essenceOnly,
                                                           boolean isAdmin, Long since, int order,
                                                           Callback<ResultCursorList<FeedVO>> callback);

    /**
     * 查询用户指定动态池
     *
     * @param otherUserId 其他用户
     * @param type 类型
     * @param lastStamp 低位时间戳 0表示最新
     * @param count 条数
     * @return
     */
    ServiceTicket getPostsFlow(String otherUserId, int type, long lastStamp,
                                                          int count, Callback<ResultCursorList<FeedVO>> callback);
}
