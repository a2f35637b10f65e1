/*
 * Maps each story operation to one HTTP call against an endpoint key resolved by
 * APIUrls.getStoryURL. The method builds a parameter map with the inherited buildParam, adds its
 * arguments, and passes the map and the caller's callback to a new ServiceClientProxy, returning
 * the ServiceTicket. Posting snips, removing, auditing, following, marking as read, sharing links
 * and praising go through doPost. Listings, info lookups, shareStory and getSpringFestival go
 * through doGet. List calls page with a cursor and size pair, and several of them send a location
 * only when both coordinates are given.
 */
package com.selrovel.sdk.android.service.impl;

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
import com.selrovel.sdk.android.OAuthProvider;
import com.selrovel.sdk.android.service.StoryService;
import com.selrovel.sdk.android.spi.http.Callback;
import com.selrovel.sdk.android.spi.http.ServiceTicket;
import com.selrovel.sdk.android.spi.http.impl.ServiceClientProxy;
import com.selrovel.sdk.android.support.APIUrls;

import java.util.Map;

public class StoryServiceImpl extends BaseService implements StoryService {
    public StoryServiceImpl(OAuthProvider provider) {
        super(provider);
    }

    @Override
    public ServiceTicket sendVideo(String storyId, SceneStorySnipVO sceneStorySnipVO, Callback<Long> callback) {
        // Snip fields are copied one by one from the value object. A null sceneStorySnipVO
        // therefore throws NullPointerException before any request is made. A field added to the
        // object is not sent unless it is also added here.
        Map<String, Object> param = buildParam();
        param.put("storyId", storyId);
        param.put("video", sceneStorySnipVO.getVideo());
        param.put("duration", sceneStorySnipVO.getDuration());
        param.put("videoWidth", sceneStorySnipVO.getVideoWidth());
        param.put("videoHeight", sceneStorySnipVO.getVideoHeight());
        param.put("summary", sceneStorySnipVO.getSummary());
        param.put("coverImgUrl", sceneStorySnipVO.getCoverImgUrl());
        param.put("extra", sceneStorySnipVO.getExtra());

        // Longitude and latitude are sent as a pair or not at all. With only one of them set, for
        // example longitude 120.1 and latitude null, neither key is added.
        if (sceneStorySnipVO.getLongitude() != null && sceneStorySnipVO.getLatitude() != null) {
            param.put("longitude", sceneStorySnipVO.getLongitude());
            param.put("latitude", sceneStorySnipVO.getLatitude());
        }
        return new ServiceClientProxy(APIUrls.getStoryURL("story.1"))
                .doPost(param, callback);
    }

    @Override
    public ServiceTicket sendPicture(String storyId, SceneStorySnipVO sceneStorySnipVO, Callback<Long> callback) {
        // Unlike sendVideo, only the picture, summary and extra fields are taken from the snip;
        // duration, video size and cover are not sent.
        Map<String, Object> param = buildParam();
        param.put("storyId", storyId);
        param.put("picture", sceneStorySnipVO.getPicture());
        param.put("summary", sceneStorySnipVO.getSummary());
        param.put("extra", sceneStorySnipVO.getExtra());
        if (sceneStorySnipVO.getLongitude() != null && sceneStorySnipVO.getLatitude() != null) {
            param.put("longitude", sceneStorySnipVO.getLongitude());
            param.put("latitude", sceneStorySnipVO.getLatitude());
        }
        return new ServiceClientProxy(APIUrls.getStoryURL("story.2"))
                .doPost(param, callback);
    }

    @Override
    public ServiceTicket listStory(String storyType, long cursor, int size, Double longitude, Double latitude,
                                   Callback<ResultCursorList<SceneStoryVO>> callback) {
        Map<String, Object> param = buildParam();
        param.put("storyType", storyType);
        // cursor and size are primitives here, so they always carry a value, unlike the boxed Long
        // and Integer arguments taken by listMyFollow, listFollowMe and listFriendAndFollow.
        param.put("cursor", cursor);
        param.put("size", size);
        if (longitude != null && latitude != null) {
            param.put("longitude", longitude);
            param.put("latitude", latitude);
        }
        return new ServiceClientProxy(APIUrls.getStoryURL("story.3"))
                .doGet(param, callback);
    }

    @Override
    public ServiceTicket listSnip(long storyId, long cursor, int size, Double longitude, Double latitude,
                                  Callback<StorySnipResultCursorList<SceneStorySnipVO>> callback) {
        Map<String, Object> param = buildParam();
        // storyId is a long here, while the snip upload methods take it as a String; both go into
        // the map under the same storyId key.
        param.put("storyId", storyId);
        param.put("cursor", cursor);
        param.put("size", size);
        if (longitude != null && latitude != null) {
            param.put("longitude", longitude);
            param.put("latitude", latitude);
        }
        return new ServiceClientProxy(APIUrls.getStoryURL("story.4"))
                .doGet(param, callback);
    }

    @Override
    public ServiceTicket mySnipList(long cursor, int size, Callback<ResultCursorList<SceneStorySnipVO>> callback) {
        Map<String, Object> param = buildParam(new Object[][]{{"cursor", cursor}, {"size", size}});
        return new ServiceClientProxy(APIUrls.getStoryURL("story.5"))
                .doGet(param, callback);
    }

    @Override
    public ServiceTicket remove(long storyId, long storySnipId, Callback<Void> callback) {
        Map<String, Object> param = buildParam(new Object[][]{{"storyId", storyId}, {"storySnipId", storySnipId}});
        // Removal is addressed by both the story id and the snip id.
        return new ServiceClientProxy(APIUrls.getStoryURL("story.6"))
                .doPost(param, callback);
    }

    @Override
    public ServiceTicket reportHasRead(long storyId, String storySnipIds, Callback<Void> callback) {
        // Several snip ids travel as one String under the singular key storySnipId, the same key
        // that remove and audit use for a single long id.
        Map<String, Object> param = buildParam(new Object[][]{{"storyId", storyId}, {"storySnipId", storySnipIds}});
        return new ServiceClientProxy(APIUrls.getStoryURL("story.7"))
                .doPost(param, callback);
    }

    @Override
    public ServiceTicket audit(long storyId, long storySnipId, boolean isAudit, Callback<Void> callback) {
        // The same story.8 call carries both values of isAudit.
        Map<String, Object> param = buildParam(new Object[][]{{"storyId", storyId}, {"storySnipId", storySnipId}, {"isAudit", isAudit}});
        return new ServiceClientProxy(APIUrls.getStoryURL("story.8"))
                .doPost(param, callback);
    }

    @Override
    public ServiceTicket follow(long uid, Boolean isFollow, Callback<Void> callback) {
        // isFollow is a boxed Boolean, so a null can reach buildParam; what is sent in that case
        // depends on buildParam.
        Map<String, Object> param = buildParam(new Object[][]{{"uid", uid}, {"isFollow", isFollow}});
        return new ServiceClientProxy(APIUrls.getStoryURL("story.9"))
                .doPost(param, callback);
    }

    @Override
    public ServiceTicket listMyFollow(Long cursor, Integer size, Callback<ResultCursorList<UserStoryVO>> callback) {
        Map<String, Object> param = buildParam(new Object[][]{{"cursor", cursor}, {"size", size}});
        return new ServiceClientProxy(APIUrls.getStoryURL("story.10"))
                .doGet(param, callback);
    }

    @Override
    public ServiceTicket listFollowMe(Long cursor, Integer size, Callback<ResultCursorList<UserStoryVO>> callback) {
        Map<String, Object> param = buildParam(new Object[][]{{"cursor", cursor}, {"size", size}});
        return new ServiceClientProxy(APIUrls.getStoryURL("story.11"))
                .doGet(param, callback);
    }

    @Override
    public ServiceTicket myStoryInfo(Callback<StoryInfoVO> callback) {
        // Sends only the parameters that buildParam() supplies by itself.
        return new ServiceClientProxy(APIUrls.getStoryURL("story.12"))
                .doGet(buildParam(), callback);
    }

    @Override
    public ServiceTicket listUserRank(String type, Callback<ResultCursorList<UserRankVO>> callback) {
        // Only the type argument selects the ranking; this call has no cursor or size pair.
        return new ServiceClientProxy(APIUrls.getStoryURL("story.13"))
                .doGet(buildParam(new Object[][]{{"type", type}}), callback);
    }

    @Override
    public ServiceTicket listStoryNew(long cursor, int size, Double longitude, Double latitude,
                                      Callback<ResultCursorList<SceneStoryVO>> callback) {
        // Builds the same map as listStory without storyType and sends it to its own story.14
        // endpoint.
        Map<String, Object> param = buildParam();
        param.put("cursor", cursor);
        param.put("size", size);
        if (longitude != null && latitude != null) {
            param.put("longitude", longitude);
            param.put("latitude", latitude);
        }
        return new ServiceClientProxy(APIUrls.getStoryURL("story.14"))
                .doGet(param, callback);
    }

    @Override
    public ServiceTicket listFriendAndFollow(Long cursor, Integer size, Callback<ResultCursorList<FriendAndFollowVO>> callback) {
        Map<String, Object> param = buildParam(new Object[][]{{"cursor", cursor}, {"size", size}});
        return new ServiceClientProxy(APIUrls.getStoryURL("story.15"))
                .doGet(param, callback);
    }

    @Override
    public ServiceTicket listFriendAndFollowSnip(long uid, long cursor, int size, Callback<StorySnipResultCursorList<SceneStorySnipVO>> callback) {
        // Pages through the snips of the one user picked by uid.
        Map<String, Object> param = buildParam(new Object[][]{{"uid", uid}, {"cursor", cursor}, {"size", size}});
        return new ServiceClientProxy(APIUrls.getStoryURL("story.16"))
                .doGet(param, callback);
    }

    @Override
    public ServiceTicket shareStory(String shareType, long targetId, String shareTo, Callback<Map<String, Object>> callback) {
        // Goes out as a GET, while shareStoryLink uses POST.
        Map<String, Object> param = buildParam(new Object[][]{{"shareType", shareType}, {"targetId", targetId}, {"shareTo", shareTo}});
        return new ServiceClientProxy(APIUrls.getStoryURL("story.17"))
                .doGet(param, callback);
    }

    @Override
    public ServiceTicket userReportHasRead(long uid, String storySnipIds, Callback<Void> callback) {
        // The uid argument is sent under the key senderId, not uid. The snip ids share the
        // storySnipId key used by reportHasRead.
        Map<String, Object> param = buildParam(new Object[][]{{"senderId", uid}, {"storySnipId", storySnipIds}});
        return new ServiceClientProxy(APIUrls.getStoryURL("story.18"))
                .doPost(param, callback);
    }

    @Override
    public ServiceTicket shareStoryLink(String shareType, String url, String thumbnail, String shareTo, String shareFrom, Long snipId, Callback<SceneShareVO> callback) {
        // All six values are passed through as given; snipId is a boxed Long and may be null.
        Map<String, Object> param = buildParam(new Object[][]{
                {"shareType", shareType},
                {"url", url},
                {"thumbnail", thumbnail},
                {"shareTo", shareTo},
                {"shareFrom", shareFrom},
                {"snipId", snipId}});
        return new ServiceClientProxy(APIUrls.getStoryURL("story.19"))
                .doPost(param, callback);
    }

    @Override
    public ServiceTicket getSpringFestival(long startTime, long endTime, Callback<SpringFestivalVO> callback) {
        // Both time bounds are sent as raw longs with no range check here, so a start after the
        // end still goes out. This call uses key story.21, and updateSnipPraise below uses
        // story.20.
        Map<String, Object> param = buildParam(new Object[][]{{"startTime", startTime}, {"endTime", endTime}});
        return new ServiceClientProxy(APIUrls.getStoryURL("story.21"))
                .doGet(param, callback);
    }

    @Override
    public ServiceTicket updateSnipPraise(String praiseInfo, Callback<Void> callback) {
        // praiseInfo is forwarded as one string; any structure inside it comes from the caller.
        Map<String, Object> param = buildParam(new Object[][]{{"praiseInfo", praiseInfo}});
        return new ServiceClientProxy(APIUrls.getStoryURL("story.20"))
                .doPost(param, callback);

    }
}
