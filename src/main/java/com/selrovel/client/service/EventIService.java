package com.selrovel.client.service;

import com.selrovel.event.models.EventPostResultModel;
import com.selrovel.event.models.ParamEventAddingPostModel;
import com.selrovel.event.models.ParamEventGettingPublicEventPostsByUidModel;
import com.selrovel.event.models.PostModel;
import com.selrovel.event.models.PostModelCursorList;
import com.selrovel.idl.client.RequestHandler;
import com.selrovel.idl.service.SRemote;

/**
 * Remote calls for event posts. Results come back through the RequestHandler, not as return
 * values.
 */
public interface EventIService extends SRemote {
    /**
     * 加贴子
     * @param paramEventAddingPostModel
     */
    void addPost(ParamEventAddingPostModel paramEventAddingPostModel, RequestHandler<PostModel> handler);

    /**
     * 获取Event所有贴子
     * @param eId
     * @param nextKey
     * @param limit
     * @param isShowEventInfo
     * @param nextDate
     * @param sortType
     * @param onlyFollowed
     * @param version
     */
    void getEventPosts(String eId, Long nextKey, Integer limit, Boolean isShowEventInfo, String nextDate, String sortType,
                            Boolean onlyFollowed, Integer version, RequestHandler<EventPostResultModel> handler);

    /**
     * 获取Event贴子流
     * @param startDatetime
     * @param limit
     * @param direction
     */
    void getEventStreamPosts(Long startDatetime, Integer limit, String direction, RequestHandler<PostModelCursorList> handler);

    /**
     * Returns the same cursor list type as getEventStreamPosts, with the query packed into one
     * parameter model.
     */
    void getPublicEventPostsByUid(ParamEventGettingPublicEventPostsByUidModel param, RequestHandler<PostModelCursorList> handler);

}
