/*
 * Maps the emoipck_cache table, one row per emotion package belonging to a user. Each row holds
 * display data, author details, ordering, status, size, preview URLs and feed settings. userId,
 * type and dataId make up the unique index idx_empck_uniq as parts 1, 2 and 3, so one user cannot
 * store two packages with the same type and dataId.
 */
package com.alibaba.android.babylon.dao.db.bean;

import com.alibaba.bee.impl.table.DBColumn;
import com.alibaba.bee.impl.table.DBTable;

import unnamed.TableEntryBinder;

@DBTable(name = "emoipck_cache")
public class EmotionPackageBean extends TableEntryBinder {

  /**
   * Stored as a long, like eId and lstModify.
   */
  @DBColumn(name = ADDED_TIME, sort = 16)
  public long added_time;
  public static final String ADDED_TIME = "_addedtime";

  @DBColumn(name = AUTHOR_AVATAR, sort = 19)
  public String author_avatar;
  public static final String AUTHOR_AVATAR = "_authoravatar";

  @DBColumn(name = AUTHOR_DESC, sort = 20)
  public String author_desc;
  /**
   * The stored column name is _authoredsc, so use this constant rather than retyping the name.
   */
  public static final String AUTHOR_DESC = "_authoredsc";

  @DBColumn(name = AUTHOR_NAME, sort = 18)
  public String author_name;
  public static final String AUTHOR_NAME = "_authorname";

  @DBColumn(name = AUTHOR_PUBID, sort = 21)
  public String author_pubid;
  public static final String AUTHOR_PUBID = "_authorpubid";

  /**
   * Boolean column, like has_feed.
   */
  @DBColumn(name = AUTO_GET, sort = 10)
  public boolean autoget;
  public static final String AUTO_GET = "_autoGet";

  /**
   * dataId is the last part of the unique key, after userId and type.
   */
  @DBColumn(name = DATA_ID, sort = 3, uniqueIndexName = "idx_empck_uniq:3")
  public String dataId;

  public static final String DATA_ID = "data_id";

  @DBColumn(name = DESC, sort = 7)
  public String desc;

  public static final String DESC = "_desc";

  @DBColumn(name = DESC_TYPE, sort = 23)
  public int desc_type;

  public static final String DESC_TYPE = "_desctype";

  @DBColumn(name = EID, sort = 1)
  public long eId;

  /**
   * This column is eid, with no leading underscore, unlike the _eid column of the detail table.
   */
  public static final String EID = "eid";

  @DBColumn(name = FLAG_NEW, sort = 14)
  public int flagnew;

  public static final String FLAG_NEW = "_new";

  @DBColumn(name = HAS_FEED, sort = 22)
  public boolean has_feed; // 是否开放留言

  public static final String HAS_FEED = "_hasfeed";

  @DBColumn(name = ICON, sort = 8)
  public String icon;

  public static final String ICON = "_icon";

  @DBColumn(name = LST_MODIFY, sort = 4)
  public long lstModify;

  public static final String LST_MODIFY = "lstmodify";

  @DBColumn(name = NAME, sort = 5)
  public String name;

  public static final String NAME = "_name";

  @DBColumn(name = ORDER, sort = 11)
  public int order;

  /**
   * order and ordusr are separate int columns, _pckord and _pckordusr.
   */
  public static final String ORDER = "_pckord";

  @DBColumn(name = ORDUSR, sort = 12)
  public int ordusr;

  public static final String ORDUSR = "_pckordusr";

  /**
   * Stored as a string, not a number.
   */
  @DBColumn(name = PACKAGE_SIZE, sort = 15)
  public String package_size;

  public static final String PACKAGE_SIZE = "_size";

  @DBColumn(name = PREVIEW_EMOTION_URLS, sort = 17)
  public String preview_emotion_urls;

  public static final String PREVIEW_EMOTION_URLS = "_preemoiurls";

  @DBColumn(name = RESURL, sort = 9)
  public String resurl;

  public static final String RESURL = "_resUrl";

  @DBColumn(name = STATUS, sort = 13)
  public int status;

  public static final String STATUS = "_pckstatus";

  /**
   * type is an int and the second part of the unique key, so the same dataId may appear once for
   * each type.
   */
  @DBColumn(name = TYPE, sort = 6, uniqueIndexName = "idx_empck_uniq:2")
  public int type;

  public static final String TYPE = "_pcktype";

  /**
   * 所属用户
   */
  @DBColumn(name = USER_ID, sort = 2, uniqueIndexName = "idx_empck_uniq:1")
  public String userId;

  public static final String USER_ID = "user_id";
}
