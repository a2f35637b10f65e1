/*
 * Wraps the remote post API for creating, forwarding, hiding, removing, reacting to, commenting on
 * and listing posts. Every method looks up an endpoint by key through APIUrls.getURL, builds
 * key/value pairs with the inherited buildParam, and sends them through a new ServiceClientProxy.
 * It uses doGet for reads, doPost for writes, and doPostWithFile or doPostWithFiles when a local
 * picture or audio file is attached. The picture and audio variants pick their endpoint by which
 * File arguments are null and fall back to the plain post overloads when there is nothing to
 * upload. Apart from the OAuthProvider passed to BaseService there is no shared state.
 */
package com.selrovel.sdk.android.service.impl;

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
import com.selrovel.sdk.android.OAuthProvider;
import com.selrovel.sdk.android.service.PostService;
import com.selrovel.sdk.android.spi.http.Callback;
import com.selrovel.sdk.android.spi.http.ServiceTicket;
import com.selrovel.sdk.android.spi.http.impl.ServiceClientProxy;
import com.selrovel.sdk.android.support.APIUrls;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PostServiceImpl extends BaseService implements PostService {

	public PostServiceImpl(OAuthProvider oauthProvider) {
		super(oauthProvider);
	}

	@Override
	public ServiceTicket addPost(String uuid, String content, String scope, List<String> circleIds,
			Callback<FeedVO> aCallback) {
		// circleIds is passed as one List value under the single key "circleId", not as separate
		// pairs. How a list is encoded is left to buildParam.
		return new ServiceClientProxy(APIUrls.getURL("post.1")).doPost(buildParam(new Object[]{"content", content}, new Object[]{"scope", scope},
				new Object[]{"circleId", circleIds}, new Object[]{"uuid", uuid}), aCallback);
	}

	@Override
	public ServiceTicket addPostWithPic(String uuid, String content, String scope, List<String> circleIds, File picFile,
                                        Callback<FeedVO> aCallback) {
		// A null picFile turns this into a plain text post: it delegates to the five-argument
		// addPost, which calls "post.1" instead of "post.13".
		if (picFile == null) {
			return addPost(uuid, content, scope, circleIds, aCallback);
		} else {
			// The picture is attached under the form field name "pic". The other values travel
			// with it in the same multipart request.
			return new ServiceClientProxy(APIUrls.getURL("post.13")).doPostWithFile(
					buildParam(new Object[]{"uuid", uuid}, new Object[]{"content", content}, new Object[]{"scope", scope},
							new Object[]{"circleId", circleIds}), picFile, "pic",
					aCallback);
		}
	}

	@Override
	public ServiceTicket addPostWithLink(String uuid, String title, String link, String picture, String linkSource,
                                         String description, Long time, LocationVO location,String extra,
										 Callback<PostVO> aCallback) {
		return new ServiceClientProxy(APIUrls.getURL("post.22")).doPost(
				buildParam(new Object[]{"uuid", uuid}, new Object[]{"title", title}, new Object[]{"link", link},new Object[]{"picture",picture},
						new Object[]{"linkSource",linkSource},new Object[]{"link",link},new Object[]{"description",description},
						new Object[]{"time",time},new Object[]{"location",location},new Object[]{"extra",extra}), aCallback);
	}

	@Override
	public ServiceTicket forwardPost(String postId, String publisherId, String content, String scope,
			List<String> circleIds, Callback<FeedVO> aCallback) {
		return new ServiceClientProxy(APIUrls.getURL("post.2")).doPost(buildParam(new Object[]{"postId", postId}, new Object[]{"publisherId",
				publisherId}, new Object[]{"content", content}, new Object[]{"scope", scope}, new Object[]{"circleId", circleIds}), aCallback);
	}

	@Override
	public ServiceTicket removePost(String postId, String publisherId, Callback<Callback.Void> aCallback) {
		return new ServiceClientProxy(APIUrls.getURL("post.3")).doPost(buildParam(new Object[]{"postId", postId}, new Object[]{"publisherId",
				publisherId}), aCallback);
	}

	@Override
	public ServiceTicket removeEventPost(String postId, String eventId, Callback<Callback.Void> aCallback) {
		// Uses an "event.33" endpoint even though it sits in the post service. Removing a post
		// from an event needs the eventId rather than a publisherId.
		return new ServiceClientProxy(APIUrls.getURL("event.33")).doPost(
				buildParam(new Object[]{"postId", postId}, new Object[]{"eventId", eventId}), aCallback);

	}

	@Override
	public ServiceTicket hidePost(String postId, String publisherId, Callback<Callback.Void> aCallback) {
		return new ServiceClientProxy(APIUrls.getURL("post.4")).doPost(buildParam(new Object[]{"postId", postId}, new Object[]{"publisherId",
				publisherId}), aCallback);
	}

	@Override
	public ServiceTicket hideUserAllPost(String publisherId, Callback<Callback.Void> aCallback) {
		return new ServiceClientProxy(APIUrls.getURL("post.19")).doPost(buildParam(new Object[]{"publisherId", publisherId}),
				aCallback);

	}

	@Override
	public ServiceTicket addEmotion(String postId, String publisherId, String type, Callback<EmotionVO> aCallback) {
		return new ServiceClientProxy(APIUrls.getURL("post.6")).doPost(buildParam(new Object[]{"postId", postId}, new Object[]{"publisherId",
				publisherId}, new Object[]{"type", type}), aCallback);

	}

	@Override
	public ServiceTicket getPostEmotions(String postId, String publisherId, int offset, int size,
			Callback<ResultList<EmotionVO>> aCallback) {
		// offset and size are turned into strings before packing, so offset 0 and size 20 are sent
		// as "0" and "20".
		return new ServiceClientProxy(APIUrls.getURL("post.7")).doGet(buildParam(new Object[]{"postId", postId}, new Object[]{"publisherId",
				publisherId}, new Object[]{"offset", String.valueOf(offset)}, new Object[]{"size", String.valueOf(size)}), aCallback);
	}

	@Override
	public ServiceTicket getPostDetail(String postId, String publisherId, Callback<PostVO> aCallback) {
		return new ServiceClientProxy(APIUrls.getURL("post.8")).doGet(buildParam(new Object[]{"postId", postId}, new Object[]{"publisherId",
				publisherId}), aCallback);

	}

	@Override
	public ServiceTicket getEventPostDetail(String postId, String publisherId, Callback<FeedVO> aCallback) {
		// Calls the same "post.8" endpoint with the same pairs as getPostDetail. The only
		// difference is the callback type, FeedVO instead of PostVO.
		return new ServiceClientProxy(APIUrls.getURL("post.8")).doGet(buildParam(new Object[]{"postId", postId}, new Object[]{"publisherId",
				publisherId}), aCallback);

	}

	@Override
	public ServiceTicket getPostAudiences(String postId, String publisherId, int offset, int size,
			Callback<ResultList<UserVO>> aCallback) {
		return new ServiceClientProxy(APIUrls.getURL("post.9")).doGet(buildParam(new Object[]{"postId", postId}, new Object[]{"publisherId",
				publisherId}, new Object[]{"offset", String.valueOf(offset)}, new Object[]{"size", String.valueOf(size)}), aCallback);
	}

	@Override
	public ServiceTicket getPostComments(String postId, String publisherId, long cursor, int size, String orderType,
			Callback<ResultCursorList<CommentVO>> aCallback) {
		// cursor is a long, so a paging cursor like 1700000000000L is sent as the string
		// "1700000000000". orderType is passed through unchanged.
		return new ServiceClientProxy(APIUrls.getURL("post.10")).doGet(buildParam(new Object[]{"postId", postId}, new Object[]{"publisherId",
				publisherId}, new Object[]{"cursor", String.valueOf(cursor)}, new Object[]{"size", String.valueOf(size)},
				new Object[]{"orderType", orderType}),
				aCallback);
	}

	@Override
	public ServiceTicket addComment(String postId, String publisherId, String content, Callback<CommentVO> aCallback) {
		return new ServiceClientProxy(APIUrls.getURL("post.11")).doPost(buildParam(new Object[]{"postId", postId}, new Object[]{"publisherId",
				publisherId}, new Object[]{"content", content}), aCallback);
	}

	@Override
	public ServiceTicket removeComment(String commentId, String postId, String publisherId, Callback<Callback.Void> aCallback) {
		return new ServiceClientProxy(APIUrls.getURL("post.12")).doPost(buildParam(new Object[]{"commentId", commentId}, new Object[]{"postId",
				postId}, new Object[]{"publisherId", publisherId}), aCallback);
	}

	@Override
	public ServiceTicket getPosts(List<String> postIds, List<String> publisherIds, Callback<List<PostVO>> aCallback) {
		// Both lists are sent whole under the singular keys "postId" and "publisherId". Any
		// pairing of ids by position is up to the endpoint.
		return new ServiceClientProxy(APIUrls.getURL("post.14")).doGet(buildParam(new Object[]{"postId", postIds}, new Object[]{"publisherId",
				publisherIds}), aCallback);
	}

	@Override
	public ServiceTicket addPost(String uuid, String content, String scope, List<String> circleIds, Long time,
			LocationVO location, String extra, Callback<FeedVO> aCallback) {
		// This is the richer form of the first addPost and uses the same "post.1" endpoint. time
		// and location go in as objects, and their encoding is left to buildParam.
		return new ServiceClientProxy(APIUrls.getURL("post.1")).doPost(buildParam(new Object[]{"uuid", uuid}, new Object[]{"content", content},
				new Object[]{"scope", scope}, new Object[]{"circleId", circleIds},new Object[]{"location",location},new Object[]{"time",time},
				new Object[]{"extra",extra}), aCallback);
	}

	@Override
	public ServiceTicket addPostWithPic(String uuid, String content, String scope, List<String> circleIds, Long time,
			LocationVO location, String extra, File picFile, Callback<FeedVO> aCallback) {
		// With no picture, it delegates to the eight-argument addPost so that time, location and
		// extra are still sent.
		if (picFile == null) {
			return addPost(uuid, content, scope, circleIds, time, location, extra, aCallback);
		} else {
			return new ServiceClientProxy(APIUrls.getURL("post.13")).doPostWithFile(
					buildParam(new Object[]{"uuid", uuid}, new Object[]{"content", content}, new Object[]{"scope", scope},
							new Object[]{"circleId", circleIds},new Object[]{"location",location},new Object[]{"time",time},
							new Object[]{"extra",extra}), picFile, "pic",
					aCallback);
		}
	}

	@Override
	public ServiceTicket addPostWithPics(String uuid, String content, String scope, List<String> circleIds,
			List<PostImageVO> images, Long time, LocationVO location,String extra, Callback<FeedVO> aCallback) {
		// Packs all images into one "pics" string: each image is written as picture,thumbnail, and
		// images are separated by ";". For example, two images (p1, t1) and (p2, t2) give
		// "p1,t1;p2,t2". An empty list gives "", and a null list throws at images.size().
		StringBuffer sb=new StringBuffer();
		for(int i=0;i<images.size();i++){
			PostImageVO image=images.get(i);
			sb.append(image.getPicture()).append(",").append(image.getThumbnail());
			// This check leaves out the separator after the last image, so the string never ends
			// with ";".
			if(i<images.size()-1){
				sb.append(";");
			}
		}
		return new ServiceClientProxy(APIUrls.getURL("post.20")).doPost(buildParam(new Object[]{"uuid", uuid}, new Object[]{"content", content},
				new Object[]{"scope", scope}, new Object[]{"circleId", circleIds},new Object[]{"pics",sb.toString()},new Object[]{"location",location},
				new Object[]{"time",time},new Object[]{"extra",extra}), aCallback);
	}
	
	@Override
	public ServiceTicket getPostShareUsers(String postId,Integer offset,Integer size,Callback<ResultList<UserVO>> aCallback) {
		// Because offset and size are boxed Integers, String.valueOf on a null value produces the
		// four-character string "null" rather than skipping the pair.
		return new ServiceClientProxy(APIUrls.getURL("post.17")).doGet(buildParam(new Object[]{"postId", postId},new Object[]{"offset", String.valueOf(offset)},
				new Object[]{"size",String.valueOf(size)}),
				aCallback);
	}

	@Override
	public ServiceTicket unsharePost(String postId, Callback<Callback.Void> aCallback) {
		return new ServiceClientProxy(APIUrls.getURL("post.16")).doPost(buildParam(new Object[]{"postId", postId}), aCallback);
	}

	@Override
	public ServiceTicket sharePost(String postId, String publisherId,Long time, LocationVO location, String extra,
			Callback<PostVO> aCallback) {
		// time is a boxed Long and is turned into a string here. A null time becomes "null", while
		// location stays an object.
		return new ServiceClientProxy(APIUrls.getURL("post.15")).doPost(buildParam(new Object[]{"postId", postId},new Object[]{"publisherId",publisherId},
				new Object[]{"time",String.valueOf(time)},
				new Object[]{"location",location},new Object[]{"extra",extra}), aCallback);
	}

	@Override
	public ServiceTicket setTop(String postId, String eventId, String isTop, Callback<String> aCallback) {
		// Sends the caller's isTop string as "enable" to "event.35". setCancelTop below sends the
		// identical request, so whether the post is pinned or unpinned depends only on the isTop
		// value passed in.
		return new ServiceClientProxy(APIUrls.getURL("event.35")).doPost(buildParam(new Object[]{"postId", postId},new Object[]{"eventId",eventId},
				new Object[]{"enable",isTop}), aCallback);
	}

	@Override
	public ServiceTicket setCancelTop(String postId, String eventId, String isTop, Callback<String> aCallback) {
		return new ServiceClientProxy(APIUrls.getURL("event.35")).doPost(buildParam(new Object[]{"postId", postId},new Object[]{"eventId",eventId},
				new Object[]{"enable",isTop}), aCallback);
	}

	@Override
	public ServiceTicket addPostWithPicAndAudio(String uuid, String content, String scope, List<String> circleIds,
			File picFile, File audioFile, Long duration, Long time, LocationVO location, String extra, Callback<FeedVO> aCallback) {

		// Picks one of three paths by which files are present. Without audio it goes to
		// addPostWithPic, which may in turn fall back to addPost. With audio only, a single file
		// is uploaded. With both, a two-file upload is made.
		if(audioFile == null){			
			return addPostWithPic(uuid, content, scope, circleIds, time, location, extra, picFile, aCallback);
		}else{
			if(picFile == null){
				// Audio-only upload under the field name "audio" to "post.18". duration is sent as
				// a string, so a null Long becomes "null".
				return new ServiceClientProxy(APIUrls.getURL("post.18")).doPostWithFile(buildParam(new Object[]{"uuid", uuid}, new Object[]{"content",
						content}, new Object[]{"scope", scope}, new Object[]{"circleId", circleIds},new Object[]{"location",location},
						new Object[]{"time",time},new Object[]{"duration",String.valueOf(duration)},new Object[]{"extra",extra}),
						audioFile, "audio", aCallback);
			}else{
				// The map keys become the form field names. They match the single-file names "pic"
				// and "audio" used elsewhere, so the server sees the same fields whichever path is
				// taken.
				Map<String,File> files = new HashMap<String,File>();
				files.put("pic", picFile);
				files.put("audio", audioFile);
				// This is the same "post.18" endpoint and the same pairs as the audio-only branch.
				// Only the upload call changes, to doPostWithFiles with both files.
				return new ServiceClientProxy(APIUrls.getURL("post.18")).doPostWithFiles(buildParam(new Object[]{"uuid", uuid}, new Object[]{"content",
						content}, new Object[]{"scope", scope}, new Object[]{"circleId", circleIds},new Object[]{"location",location},
						new Object[]{"time",time},new Object[]{"duration",String.valueOf(duration)},new Object[]{"extra",extra}),
						files, aCallback);
			}
		}
	}

	@Override
	public ServiceTicket addPostWithVideo(String uuid, String eventId, String clientId, String source, String content,
			String title, String description, String picture, String playLink, String link, String thumbnail,Integer duration,
			boolean isShareToVideoBoard,LocationVO location, String extra, int bizType, Callback<FeedVO> aCallback) {
		// duration and isShareToVideoBoard are turned into strings, for example 95 becomes "95"
		// and true becomes "true". bizType goes in as a boxed int. A null duration becomes "null".
		return new ServiceClientProxy(APIUrls.getURL("post.23")).doPost(buildParam(new Object[]{"uuid", uuid}, new Object[]{"eventId",
				eventId},new Object[]{"clientId",clientId},new Object[]{"source",source},new Object[]{"content",content},new Object[]{"title",title},
				new Object[]{"description",description},new Object[]{"picture",picture},new Object[]{"playLink",playLink},
				new Object[]{"link",link},new Object[]{"thumbnail",thumbnail},new Object[]{"duration",String.valueOf(duration)},
				new Object[]{"bizType",bizType},new Object[]{"isShareToVideoBoard",String.valueOf(isShareToVideoBoard)},
				new Object[]{"location",location},new Object[]{"extra",extra}),
				aCallback);
	}

	@Override
	public ServiceTicket addPostWithMusic(String uuid, String eventId, String content, String title,
			String picture, String playLink, String link, String thumbnail,String description,
			LocationVO location ,Integer duration, int bizType, Callback<FeedVO> aCallback) {
		// There is no "extra" pair in this request, unlike most other post methods. duration is
		// turned into a string, and bizType is passed as a boxed int.
		return new ServiceClientProxy(APIUrls.getURL("post.24")).doPost(buildParam(new Object[]{"uuid", uuid}, new Object[]{"eventId",
				eventId},new Object[]{"content",content},new Object[]{"title",title},new Object[]{"picture",picture},
				new Object[]{"playLink",playLink},new Object[]{"link",link},new Object[]{"thumbnail",thumbnail},
				new Object[]{"description",description},
				new Object[]{"location",location},new Object[]{"bizType",bizType},new Object[]{"duration",String.valueOf(duration)}),aCallback);
	}

	@Override
	public ServiceTicket removePostEmotion(String postId, Callback<Callback.Void> aCallback) {
		return new ServiceClientProxy(APIUrls.getURL("post.25")).doPost(buildParam(new Object[]{"postId", postId}),aCallback);
	}

	@Override
	public ServiceTicket addPostWithAudioPicLink(String uuid, String eventId,
			String eventTitle, String content, String picLinks,
			String audioLink, Long duration, Long time, LocationVO location,
			String extra, Boolean isVotePost, Long bizType, Long bizStatus,
			Callback<FeedVO> aCallback) {
		// Here duration, time, isVotePost, bizType and bizStatus are passed as raw boxed values,
		// not as strings. picLinks and audioLink are plain strings referring to media already
		// uploaded, so no File upload happens.
		return new ServiceClientProxy(APIUrls.getURL("post.26")).doPost(buildParam(new Object[]{"uuid", uuid}, new Object[]{"eventId",
				eventId},new Object[]{"eventTitle",eventTitle},new Object[]{"content",content},new Object[]{"picLinks",picLinks},
				new Object[]{"audioLink",audioLink},new Object[]{"duration",duration},new Object[]{"time",time},
				new Object[]{"location",location},new Object[]{"extra",extra},new Object[]{"isVotePost",isVotePost},
				new Object[]{"bizType",bizType},new Object[]{"bizStatus",bizStatus}),aCallback);
	}

	@Override
	public ServiceTicket getPicAndPostNum(String uid, final Callback<UserPicAndPostNumVO> aCallback) {
		// Sends only the user id as "uid" to "post.27" and delivers a UserPicAndPostNumVO to the
		// callback.
		return new ServiceClientProxy(APIUrls.getURL("post.27")).doGet(buildParam(new Object[]{"uid", uid}),aCallback);
	}

}
