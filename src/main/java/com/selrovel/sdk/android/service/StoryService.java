package com.selrovel.sdk.android.service;

import com.selrovel.openapi.model.FriendAndFollowVO;
import com.selrovel.openapi.model.ResultCursorList;
import com.selrovel.openapi.model.SceneShareVO;
import com.selrovel.openapi.model.SceneStorySnipVO;
import com.selrovel.openapi.model.SceneStoryVO;
import com.selrovel.openapi.model.SpringFestivalVO;
import com.selrovel.openapi.model.StoryInfoVO;
import com.selrovel.openapi.model.StorySnipResultCursorList;
import com.selrovel.openapi.model.UserRankVO;
import com.selrovel.openapi.model.UserStoryVO;
import com.selrovel.sdk.android.spi.http.Callback;
import com.selrovel.sdk.android.spi.http.ServiceTicket;

import java.util.Map;

/**
 * Story and snippet calls. Paging types are mixed: some methods take a primitive long page or
 * cursor, others a boxed Long cursor and Integer count that can be null. Story ids also vary:
 * remove, listSnip and follow take a long, while sendVideo and sendPicture take a String, so
 * callers convert per method. Callback<Void> in this interface refers to java.lang.Void, not the
 * Callback.Void used by most other services.
 */
public interface StoryService {
    /**
     * 이야기 목록 가져오기
     * 
     * @param page
     * @param count
     * @param longitude
     * @param latitude
     */
    ServiceTicket listStoryNew(long page, int count, Double longitude, Double latitude,
            Callback<ResultCursorList<SceneStoryVO>> caller);
    
    /**
     * 이야기 목록 가져오기
     * 
     * @param userId
     * @param page
     * @param count
     * @param longitude
     * @param latitude
     */
    ServiceTicket listStory(String userId, long page, int count, Double longitude, Double latitude,
            Callback<ResultCursorList<SceneStoryVO>> caller);

    /**
     * 세부 사항
     * 
     * @param id
     * @param page
     * @param count
     * @param longitude
     * @param latitude
     * @param caller
     */
    ServiceTicket listSnip(long id, long page, int count, Double longitude, Double latitude,
            Callback<StorySnipResultCursorList<SceneStorySnipVO>> caller);
    

    /**
     * 내 이야기 정보 가져오기
     * 
     * @param caller
     */
    ServiceTicket myStoryInfo(Callback<StoryInfoVO> caller);
    
    
    /**
     * 내 기록 목록
     * 
     * @param page
     * @param count
     * @param caller
     */
    ServiceTicket mySnipList(long page, int count,
            Callback<ResultCursorList<SceneStorySnipVO>> caller);
    
    /**
     * 하나의 기록을 삭제하다.
     * 
     * @param storyId
     * @param snipId
     * @param caller
     */
    ServiceTicket remove(long storyId, long snipId, Callback<Void> caller);
    
    /**
     * 기록 좋아요
     * 
     * @param snipId
     * @param caller
     */
    ServiceTicket updateSnipPraise(String snipId, Callback<Void> caller);
    

    /**
     * 비디오 보내기
     * 
     * @param storyId
     * @param videoInfo
     * @param caller
     */
    ServiceTicket sendVideo(String storyId, SceneStorySnipVO videoInfo,
            Callback<Long> caller);

    /**
     * 사진 보내기
     * 
     * @param storyId
     * @param picInfo
     * @param caller
     */
    ServiceTicket sendPicture(String storyId, SceneStorySnipVO picInfo,
            Callback<Long> caller);

    /**
     * 읽음 보고
     */
    ServiceTicket reportHasRead(long storyId, String storyIds, Callback<Void> caller);

    /**
     * 이야기 공유
     */
    ServiceTicket shareStory(String snipId, long id, String te,
                            Callback<Map<String, Object>> caller);

    /**
     * 공유 링크 가져오기
     * @param shareId
     * @param mid
     * @param name
     * @param description
     * @param icon
     * @param code
     * @param caller
     */
    ServiceTicket shareStoryLink(String shareId, String mid, String name,String description, String icon,Long code,Callback<SceneShareVO> caller);
    /**
     * 친구 및 팔로우 기록 목록
     * 
     * @param id
     * @param cursor
     * @param count
     * @param caller
     */
    ServiceTicket listFriendAndFollowSnip(long id, long cursor, int count,
            Callback<StorySnipResultCursorList<SceneStorySnipVO>> caller);

    /**
     * 친구 및 팔로우 목록
     * 
     * @param cursor 페이지 매개 변수
     * @param count 페이지 당 개수
     * @param caller
     */
    ServiceTicket listFriendAndFollow(Long cursor, Integer count,
                                     Callback<ResultCursorList<FriendAndFollowVO>> caller);


    /**
     * 내가 팔로우한 목록
     * 
     * @param cursor 페이지 매개 변수
     * @param count 페이지 당 개수
     * @param caller
     */
    ServiceTicket listMyFollow(Long cursor, Integer count, Callback<ResultCursorList<UserStoryVO>> caller);

    /**
     * 나를 팔로우한 목록
     * 
     * @param cursor 페이지 매개 변수
     * @param count 페이지 당 개수
     * @param caller
     */
    ServiceTicket listFollowMe(Long cursor, Integer count, Callback<ResultCursorList<UserStoryVO>> caller);

    /**
     * 已读内容上报
     * 
     * @param storyId
     * @param storyIds
     * @param callback
     */
    ServiceTicket userReportHasRead(long storyId, String storyIds, Callback<Void> callback);

    /**
     * 某个用户의 시나리오 순위
     * 
     * @param userId
     * @param caller 
     */
    ServiceTicket listUserRank(String userId, Callback<ResultCursorList<UserRankVO>> caller);

    /**
     * 시나리오에 참여하다.
     * 
     * @param storyId
     * @param flag
     * @param caller
     */
    ServiceTicket follow(long storyId, Boolean flag, Callback<Void> caller);

    /**
     * 춘절 주제 표시 데이터 가져오기
     * @param userId
     * @param storyId
     * @param caller
     */
    ServiceTicket getSpringFestival(long userId , long storyId , Callback<SpringFestivalVO> caller);

    /**
     * Uses the same userId and storyId pair as getSpringFestival. result is a primitive boolean,
     * and success carries no value.
     */
    ServiceTicket audit(long userId , long storyId , boolean result , Callback<Void> caller);

}
