package com.alibaba.android.babylon.dao.db.bean;

import com.alibaba.bee.impl.table.DBColumn;
import com.alibaba.bee.impl.table.DBTable;

import unnamed.TableEntryBinder;

/**
 * A post as last shown on its detail screen, one row per signed-in user and post id. Nested
 * objects (publisher, attachments, comments, ...) are kept as JSON text; PostDetailManager writes
 * and reads the columns by these names.
 */
@DBTable(name = "post_detail_cache")
public class PostDetailBean extends TableEntryBinder {

  @DBColumn(nullable = false, sort = 1, name = "user_id", uniqueIndexName = "idx_post_detail_uniq:1")
  public String user_id;

  @DBColumn(nullable = false, sort = 2, name = "id", uniqueIndexName = "idx_post_detail_uniq:2")
  public String id;

  @DBColumn(sort = 3, name = "attachments")
  public String attachments;

  @DBColumn(sort = 4, name = "client")
  public String client;

  @DBColumn(sort = 5, name = "comment_count")
  public int comment_count;

  @DBColumn(sort = 6, name = "comments")
  public String comments;

  @DBColumn(sort = 7, name = "content")
  public String content;

  /**
   * Epoch milliseconds.
   */
  @DBColumn(sort = 8, name = "created_at")
  public long created_at;

  @DBColumn(sort = 9, name = "distance")
  public double distance;

  @DBColumn(sort = 10, name = "emotion_count")
  public int emotion_count;

  @DBColumn(sort = 11, name = "emotions")
  public String emotions;

  @DBColumn(sort = 12, name = "extension")
  public String extension;

  @DBColumn(sort = 13, name = "extra")
  public String extra;

  @DBColumn(sort = 14, name = "is_favor")
  public boolean is_favor;

  @DBColumn(sort = 15, name = "is_ref")
  public boolean is_ref;

  @DBColumn(sort = 16, name = "is_shared_by_me")
  public boolean is_shared_by_me;

  @DBColumn(sort = 17, name = "location")
  public String location;

  @DBColumn(sort = 18, name = "long_content")
  public boolean long_content;

  @DBColumn(sort = 19, name = "original")
  public boolean original;

  @DBColumn(sort = 20, name = "publisher")
  public String publisher;

  @DBColumn(sort = 21, name = "scope")
  public String scope;

  @DBColumn(sort = 22, name = "share_post_id")
  public String share_post_id;

  @DBColumn(sort = 23, name = "share_count")
  public int share_count;

  @DBColumn(sort = 24, name = "share_user")
  public String share_user;

  @DBColumn(sort = 25, name = "source")
  public String source;
}
