/*
 * Wraps the album and photo endpoints. Each method looks up an endpoint URL by key through
 * APIUrls, builds a new ServiceClientProxy typed to the expected result, and hands it a parameter
 * map from the inherited buildParam along with the caller's callback. Every map starts with the
 * current access token from the OAuthProvider given at construction, so token state lives in
 * BaseService, not here. The reads go through doGet, and the two calls that add or remove comments
 * go through doPost. Each method returns the ServiceTicket that the proxy gives back.
 */
package com.selrovel.sdk.android.service.impl;

import com.selrovel.openapi.model.AlbumVO;
import com.selrovel.openapi.model.CommentVO;
import com.selrovel.openapi.model.PhotoDetailVO;
import com.selrovel.openapi.model.PhotoVO;
import com.selrovel.sdk.android.OAuthProvider;
import com.selrovel.sdk.android.service.AlbumService;
import com.selrovel.sdk.android.spi.http.Callback;
import com.selrovel.sdk.android.spi.http.ServiceTicket;
import com.selrovel.sdk.android.spi.http.impl.ServiceClientProxy;
import com.selrovel.sdk.android.support.APIUrls;

import java.util.List;

/**
 * 相册接口的实现.
 * 
 */
public class AlbumServiceImpl extends BaseService implements AlbumService {

    /**
     * The provider must not be null; BaseService rejects null with IllegalArgumentException before
     * any request can be built.
     */
    public AlbumServiceImpl(OAuthProvider authProvider) {
        super(authProvider);
    }

    @Override
    public ServiceTicket getAlbumCount(String ownerUid,
            Callback<Integer> callback) {
        return new ServiceClientProxy<Integer>(
                APIUrls.getURL("album.1"))
                .doGet(
                        buildParam("ownerUid", ownerUid),
                        callback);
    }

    /**
     * offset and size are boxed, so null passes straight into the map. For ownerUid "u1", offset 0
     * and size 20, the map holds access_token, ownerUid=u1, offset=0 and size=20.
     */
    @Override
    public ServiceTicket getAlbumList(String ownerUid, Integer offset,
            Integer size, Callback<List<AlbumVO>> callback) {
        return new ServiceClientProxy<List<AlbumVO>>(
                APIUrls.getURL("album.3"))
                .doGet(buildParam(new Object[][] {
                {"ownerUid", ownerUid},
                {"offset", offset},
                {"size", size} }),
                callback);
    }

    @Override
    public ServiceTicket getAlbumPhotoList(String albumId, Integer offset,
            Integer size, Callback<List<PhotoVO>> callback) {
        return new ServiceClientProxy<List<PhotoVO>>(
                APIUrls.getURL("album.5"))
                .doGet(buildParam(new Object[][] {
                        {"albumId", albumId},
                        {"offset", offset},
                        {"size", size} }),
                        callback);
    }

    /**
     * Requests the detail without comments by delegating with withComments set to false, so both
     * overloads resolve the same endpoint key.
     */
    @Override
    public ServiceTicket getPhotoDetail(String photoId,
            Callback<PhotoDetailVO> callback) {
        return getPhotoDetail(photoId, false, callback);
    }

    @Override
    public ServiceTicket getPhotoDetail(String photoId, boolean withComments,
            Callback<PhotoDetailVO> callback) {
        return new ServiceClientProxy<PhotoDetailVO>(
                APIUrls.getURL("album.2"))
                        .doGet(buildParam(new Object[][] {
                                {"photoId", photoId},
                                {"withComments", withComments}
                                }),
                                callback);
    }

    /**
     * timestamp, size and order are forwarded unchanged, null included; the order string is not
     * checked here.
     */
    @Override
    public ServiceTicket getPhotoCommentList(String photoId, Long timestamp,
            Integer size, String order, Callback<List<CommentVO>> callback) {
        return new ServiceClientProxy<List<CommentVO>>(
                APIUrls.getURL("album.4"))
                .doGet(buildParam(new Object[][] {
                        {"photoId", photoId},
                        {"timestamp", timestamp},
                        {"size", size},
                        {"order", order}
                }),
                callback);
    }

    /**
     * Uses doPost, unlike the read methods above; only photoId and content are sent besides the
     * token.
     */
    @Override
    public ServiceTicket addPhotoComment(String photoId, String content,
            Callback<CommentVO> callback) {
        return new ServiceClientProxy<CommentVO>(
                APIUrls.getURL("album.6"))
                .doPost(buildParam(new Object[][] {
                        {"photoId", photoId},
                        {"content", content}
                }),
                callback);
    }

    /**
     * No result body is expected, so the proxy and callback are typed to Callback.Void; both
     * photoId and commentId are sent.
     */
    @Override
    public ServiceTicket removeComment(String photoId, String commentId,
            Callback<Callback.Void> callback) {
        return new ServiceClientProxy<Callback.Void>(
                APIUrls.getURL("album.7"))
                .doPost(buildParam(new Object[][] {
                        {"photoId", photoId},
                        {"commentId", commentId}
                }),
                callback);
    }

}
