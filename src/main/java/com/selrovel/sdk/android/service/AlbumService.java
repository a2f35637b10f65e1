/*
 * Declares the album and photo operations: listing a user's albums and an album's photos, counting
 * albums, reading one photo's detail, and listing, adding and removing photo comments. Each method
 * takes a Callback typed by the result it delivers and returns a ServiceTicket.
 */
package com.selrovel.sdk.android.service;

import com.selrovel.openapi.model.AlbumVO;
import com.selrovel.openapi.model.CommentVO;
import com.selrovel.openapi.model.PhotoDetailVO;
import com.selrovel.openapi.model.PhotoVO;
import com.selrovel.sdk.android.spi.http.Callback;
import com.selrovel.sdk.android.spi.http.ServiceTicket;

import java.util.List;

public interface AlbumService {
    public ServiceTicket getAlbumList(String userId, Integer page, Integer size, Callback<List<AlbumVO>> callback);

    public ServiceTicket getAlbumCount(String ownerId, Callback<Integer> callback);

    /**
     * Comments are paged by a Long cursor, while the album and photo lists use page and size;
     * scope is a free String.
     */
    public ServiceTicket getPhotoCommentList(String photoId, Long cursor, Integer size, String scope, Callback<List<CommentVO>> callback);

    /**
     * This overload has no retCommentsSummary flag; the documented overload below takes one as a
     * primitive boolean.
     */
    public ServiceTicket getPhotoDetail(String photoId, Callback<PhotoDetailVO> callback);

    /***
     * 获取单个相片详情
     *
     * @param photoId
     * @param retCommentsSummary
     * @param callback
     * @return
     */
    public ServiceTicket getPhotoDetail(String photoId, boolean retCommentsSummary, Callback<PhotoDetailVO> callback);

    /**
     * 删除评论
     *
     * @param commentId
     * @param photoId
     * @param callback
     * @return
     */
    public ServiceTicket removeComment(String commentId, String photoId, Callback<Callback.Void> callback);

    public ServiceTicket addPhotoComment(String content, String photoId, Callback<CommentVO> callback);


    public ServiceTicket getAlbumPhotoList(String albumId, Integer page, Integer size, Callback<List<PhotoVO>> callback);
}
