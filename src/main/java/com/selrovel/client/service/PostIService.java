/*
 * Declares client calls for posts: reading the main feed, one post, a batch of posts, a post's
 * comments and a user's posts, and adding a post either from a PostModel or from a parameter
 * object. No method returns a value; each passes its result to a RequestHandler typed for it, and
 * the feed-style reads come back as cursor lists.
 */
package com.selrovel.client.service;

import com.selrovel.event.models.CommentModelCursorList;
import com.selrovel.event.models.ParamPostAddingPostModel;
import com.selrovel.event.models.ParamPostGettingMainFeedsModel;
import com.selrovel.event.models.ParamPostGettingUserPostsModel;
import com.selrovel.event.models.PostModel;
import com.selrovel.event.models.PostModelCursorList;
import com.selrovel.idl.client.RequestHandler;
import com.selrovel.idl.service.SRemote;

import java.util.List;

/**
 * Extends SRemote like the other client service interfaces. The two add methods differ in input
 * and in result: addPost yields a String and addPostWithParams yields a PostModel.
 */
public interface PostIService extends SRemote {
    /**
     * 主Feeds流
     * @param paramPostGettingMainFeedsModel
     */
    void getMainFeeds(ParamPostGettingMainFeedsModel paramPostGettingMainFeedsModel, RequestHandler<PostModelCursorList> handler);

    /**
     * 获取Post详情
     * @param postId
     * @param extra
     */
    void getPostDetail(String postId, String extra, RequestHandler<PostModel> handler);

    /**
     * 获取Post列表信息
     * @param postIds
     * @param extras
     */
    void getPosts(List<String> postIds, List<String> extras, RequestHandler<List<PostModel>> handler);

    /**
     * 加贴子
     * @param content
     */
    void addPost(PostModel content, RequestHandler<String> handler);

    /**
     * 加贴子
     * @param param
     */
    void addPostWithParams(ParamPostAddingPostModel param, RequestHandler<PostModel> handler);

    /**
     * 获取贴子评论
     * @param postId
     * @param extra
     * @param startKey
     * @param limit
     * @param direction
     */
    void getPostComments(String postId, String extra, Long startKey, Integer limit, String direction, RequestHandler<CommentModelCursorList> handler);

    /**
     * 获取指定用户贴子流
     * @param paramPostGettingUserPostsModel
     */
    void getUserPosts(ParamPostGettingUserPostsModel paramPostGettingUserPostsModel, RequestHandler<PostModelCursorList> handler);
}
