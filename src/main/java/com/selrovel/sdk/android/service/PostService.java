/*
 * Declares asynchronous calls for posts and their comments, emotions, audiences, sharing, pinning
 * and hiding. Every method returns a ServiceTicket and reports through its trailing Callback. The
 * creators report a FeedVO, except sharePost and addPostWithLink, which report a PostVO. Many
 * calls identify posts by lwrn strings, and media is supplied either as File arguments or as URL
 * strings.
 */
package com.selrovel.sdk.android.service;

import com.selrovel.event.model.UserPicAndPostNumVO;
import com.selrovel.openapi.model.CommentVO;
import com.selrovel.openapi.model.EmotionVO;
import com.selrovel.openapi.model.FeedVO;
import com.selrovel.openapi.model.LocationVO;
import com.selrovel.openapi.model.PostImageVO;
import com.selrovel.openapi.model.PostVO;
import com.selrovel.openapi.model.ResultCursorList;
import com.selrovel.openapi.model.ResultList;
import com.selrovel.openapi.model.UserVO;
import com.selrovel.sdk.android.spi.http.Callback;
import com.selrovel.sdk.android.spi.http.ServiceTicket;

import java.io.File;
import java.util.List;

public interface PostService {

    ServiceTicket getPosts(List<String> lwrns,List<String> friends,Callback<List<PostVO>> resultCallBack);

    ServiceTicket getPostDetail(String lwrn,String friend,Callback<PostVO> resultCallBack);

    ServiceTicket getEventPostDetail(String lwrn,String eventId,Callback<FeedVO> resultCallBack);

    /**
     * Cursor paging from fromTime with itemCount items, returning a ResultCursorList. The emotion
     * and audience lists that follow page by start and count instead.
     */
    ServiceTicket getPostComments(String userId,String postId,long fromTime,int itemCount,String itemCountLevels, Callback<ResultCursorList<CommentVO>> resultCallBack);

    ServiceTicket addComment(String by,String to,String content,Callback<CommentVO> resultCallBack);

    /**
     * All comment ids to remove travel in the single commentIdsString.
     */
    ServiceTicket removeComment(String to,String commentIdsString, String friend,Callback<Callback.Void> resultCallBack);

    ServiceTicket getPostEmotions(final String to, final String managedBy, final int start, final int count, final Callback<ResultList<EmotionVO>> resultCallBack);

    ServiceTicket getPostAudiences(final String to, final String managedBy, final int start, final int count, final Callback<ResultList<UserVO>> resultCallBack);

    ServiceTicket addEmotion(String by,String to,String emotionName,Callback<EmotionVO> resultCallBack);

    ServiceTicket removePostEmotion(String postId,Callback<Callback.Void> resultCallBack);

    ServiceTicket addPost(String receiveUIDs,String content,String contextType, List<String> images, Callback<FeedVO> resultCallBack);

    ServiceTicket addPostWithPic(String contentType,String lwrn, String content, List<String> receives, File file, Callback<FeedVO> resultCallBack);

    /**
     * Here postImageVOList is a List<String>, while addPostWithPics takes a List<PostImageVO>.
     */
    ServiceTicket addPost(String userId,String context,String friends,List<String> postImageVOList,Long activityId,LocationVO locationVO,String geoImageName,Callback<FeedVO> resultCallBack);

    /**
     * Extends the shorter addPostWithPic with activity, location and oauth data; both overloads
     * take the picture as a File.
     */
    ServiceTicket addPostWithPic(String receiveUIDs,String content,String contextType,List<String> receivers,Long activityId,LocationVO locationVO,String oauthDataString,File file,Callback<FeedVO> resultCallBack);

    /**
     * isPrivate is a boxed Boolean here but a primitive boolean in addPostWithVideo, and width and
     * height are Longs.
     */
    ServiceTicket addPostWithAudioPicLink(String lwrn, String contentType, String content, String audioUrl, String audioPicUrl, String link, Long time, Long size, LocationVO locationVO, String oauthExtraData, Boolean isPrivate, Long width, Long height, Callback<FeedVO> resultCallback);

    /**
     * Takes two Files, bg and audio, with duration and audioFileSize as boxed Longs.
     */
    ServiceTicket addPostWithPicAndAudio(String receiveUIDs,String content,String contextType,List<String> receivers,File bg,File audio,Long duration,Long audioFileSize,LocationVO locationVO,String oauthDataString,Callback<FeedVO> resultCallBack);

    ServiceTicket addPostWithPics(String lwrn,String friend,String context,List<String> receivers,List<PostImageVO> postImageVOList,Long activityId,LocationVO locationVO,String geoImageName,Callback<FeedVO> resultCallBack);

    /**
     * videoDuration is a boxed Integer, whereas addPostWithMusic takes duration as a primitive
     * int.
     */
    ServiceTicket addPostWithVideo(String lwrn, String contentType, String friend, String extraUrl, String videoUrl, String context, String title, String contentDesc, String tags, String source, String screenShoot, Integer videoDuration, boolean isPrivate, LocationVO locationVO, String oauthDataString, int pushType, Callback<FeedVO> resultCallback);

    ServiceTicket forwardPost(String forwardUID, String forwardContent, String originPostId, String contextType, List<String> receivers, Callback<FeedVO> resultCallBack);

    ServiceTicket getPicAndPostNum(String uid, Callback<UserPicAndPostNumVO> result);

    /**
     * Reports a PostVO, unlike forwardPost, which reports a FeedVO.
     */
    ServiceTicket sharePost(String receiveUIDs,String postID,Long activityId,LocationVO locationVO,String oauthDataString,Callback<PostVO>resultCallBack);

    ServiceTicket unsharePost(String postId, Callback<Callback.Void> resultCallBack);

    /**
     * hidePost takes a fromId along with the oauth data string, whereas hideUserAllPost takes only
     * the oauth data.
     */
    ServiceTicket hidePost(String oauthDataString,String fromId,Callback<Callback.Void> result);

    ServiceTicket hideUserAllPost(String oauthDataString, Callback<Callback.Void> result);

    ServiceTicket addPostWithMusic(String lwrn, String content, String extraUrl, String pic, String title, String giftId, String msg, String tags, String source, LocationVO locationVO, Integer type, int duration, Callback<FeedVO> resultCallback);

    ServiceTicket removePost(String oauthExtra, String lwrn, Callback<Callback.Void> callback);

    ServiceTicket removeEventPost(String lwrn, String friend, Callback<Callback.Void> callback);

    /**
     * setTop and setCancelTop take the same three strings, and both report a String.
     */
    ServiceTicket setTop(String lwrn, String msgIdStr, String contextType, Callback<String> resultCallback);

    ServiceTicket setCancelTop(String lwrn, String msgIdStr, String contextType, Callback<String> resultCallback);

    /**
     * start and count are boxed Integers here, unlike the primitive ints of getPostEmotions and
     * getPostAudiences.
     */
    ServiceTicket getPostShareUsers(String msgIdStr, Integer start, Integer count, Callback<ResultList<UserVO>> resultCallback);

    ServiceTicket addPostWithLink(String lwrn, String contentType, String title, String content, String link, String imageUrl, Long activityId, LocationVO locationVO, String dataPartial, Callback<PostVO> resultCallback);
}
