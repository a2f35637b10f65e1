/*
 * Maps the feed_cache table, one row per post id. Each row holds the publisher, attachments,
 * comments and emotions as strings, the counts, flags for original, shared, favourite, referenced,
 * long and vote posts, location and distance, and the time and ordering values.
 */
package com.alibaba.android.babylon.dao.db.bean;

import com.alibaba.bee.impl.table.DBColumn;
import com.alibaba.bee.impl.table.DBTable;

import unnamed.TableEntryBinder;

@DBTable(name = "feed_cache")
public class FeedBean extends TableEntryBinder {

  /**
   * ID is the only column name with a constant. The other column names are literals equal to their
   * field names.
   */
  public static final String ID = "id";

  /**
   * Required and unique through idx_feed_id, so each post is cached once.
   */
  @DBColumn(nullable=false, sort = 1, name = ID, uniqueIndexName = "idx_feed_id")
  public String id;

  /**
   * publisher, attachments, comments and emotions are single string columns, so each one holds its
   * whole value as text.
   */
  @DBColumn(sort = 2, name = "publisher")
  public String publisher;

  @DBColumn(sort = 3, name = "attachments")
  public String attachments;

  @DBColumn(sort = 4, name = "comments")
  public String comments;

  @DBColumn(sort = 5, name = "emotions")
  public String emotions;

  /**
   * Stored as a long number, not as a date type.
   */
  @DBColumn(sort = 6, name = "createdAt")
  public long createdAt;

  // 客户端信息
  @DBColumn(sort = 7, name = "client")
  public String client;

  // 评论数量
  @DBColumn(sort = 8, name = "commentCount")
  public int commentCount;

  // 情绪数量
  @DBColumn(sort = 9, name = "emotionCount")
  public int emotionCount;

  // 是否为原创内容
  @DBColumn(sort = 10, name = "original")
  public boolean original;

  // 信息来源
  @DBColumn(sort = 11, name = "source")
  public String source;

  /**
   * scope, location and content are optional string columns.
   */
  @DBColumn(sort = 12, name = "scope")
  public String scope;

  @DBColumn(sort = 13, name = "location")
  public String location;

  @DBColumn(sort = 14, name = "content")
  public String content;

  // 是否为长贴？
  @DBColumn(sort = 15, name = "longContent")
  public boolean longContent;

  // 附加信息
  @DBColumn(sort = 16, name = "extra")
  public String extra;

  // 动态用户扩展信息
  @DBColumn(sort = 17, name = "extension")
  public String extension;

  // 距离当前登录用户距离
  @DBColumn(sort = 18, name = "distance")
  public double distance;

  // 根据shardPostId作处理
  @DBColumn(sort = 19, name = "sharePostId")
  public String sharePostId;

  // 是否为来自我分享
  @DBColumn(sort = 20, name = "isSharedByMe")
  public boolean isSharedByMe;

  @DBColumn(sort = 21, name = "isFavor")
  public boolean isFavor;

  // 来自某人的分享
  @DBColumn(sort = 22, name = "shareUser")
  public String shareUser;

  // 来自分享的数量
  @DBColumn(sort = 23, name = "shareCount")
  public int shareCount;

  // 是否引用
  @DBColumn(sort = 24, name = "isRef")
  public boolean isRef;

  /**
   * factor is a long and postTypes a string; neither has an index.
   */
  @DBColumn(sort = 25, name = "factor")
  public long factor;

  @DBColumn(sort = 26, name = "postTypes")
  public String postTypes;

  @DBColumn(sort = 27, name = "operationMap")
  public String operationMap;

  @DBColumn(sort = 28, name = "showDetail")
  public boolean showDetail;

  /* 对于投票类的动态 */
  @DBColumn(sort = 29, name = "isVotePost")
  public boolean isVotePost;

  /**
   * voteStatus is an int column, separate from the isVotePost flag.
   */
  @DBColumn(sort = 30, name = "voteStatus")
  public int voteStatus;

  @DBColumn(sort = 31, name = "topCount")
  public int topCount;//赞的数量

  @DBColumn(sort = 32, name = "treadCount")
  public int treadCount;//踩的数量

  /**
   * bizType is the last column, with sort 33; no column in this table has a default value.
   */
  @DBColumn(sort = 33,name = "bizType")
  public int bizType;
}
