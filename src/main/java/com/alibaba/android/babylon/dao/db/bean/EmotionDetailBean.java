/*
 * Maps the emoidtl_cache table, one row per emotion detail belonging to a user. Each row holds
 * image URL parts, GIF and sound resources, size, type, status and order. Most column names begin
 * with an underscore, but user_id, data_id and lstmodify do not, so always use the constants.
 */
package com.alibaba.android.babylon.dao.db.bean;

import com.alibaba.bee.impl.table.DBColumn;
import com.alibaba.bee.impl.table.DBTable;

import unnamed.TableEntryBinder;

@DBTable(name = "emoidtl_cache")
public class EmotionDetailBean extends TableEntryBinder {
  /**
   * cid is part 2 of two indexes. In idx_emoidtl__user__cid it follows userId, and in the unique
   * idx_emdtl_uniq it sits between userId and dataId, so one user cannot hold two rows with the
   * same cid and dataId.
   */
  @DBColumn(name = CID, sort = 5, indexName = "idx_emoidtl__user__cid:2", uniqueIndexName = "idx_emdtl_uniq:2")
  public String cid;

  public static final String CID = "_cid";

  /**
   * dataId is the third part of the unique key idx_emdtl_uniq.
   */
  @DBColumn(name = DATA_ID, sort = 3, uniqueIndexName = "idx_emdtl_uniq:3")
  public String dataId;

  public static final String DATA_ID = "data_id";

  /**
   * eId carries no index, so it does not make a row unique by itself.
   */
  @DBColumn(name = EID, sort = 1)
  public long eId;

  public static final String EID = "_eid";

  @DBColumn(name = FACETYPE, sort = 7)
  public int faceType;

  public static final String FACETYPE = "_ftype";

  /**
   * hasGif and hasSound are plain booleans; no column default is declared for them.
   */
  @DBColumn(name = HASGIF, sort = 16)
  public boolean hasGif;

  public static final String HASGIF = "_hasGif";

  @DBColumn(name = HASSOUND, sort = 17)
  public boolean hasSound;

  public static final String HASSOUND = "_hasSound";

  @DBColumn(name = HEIGHT, sort = 15)
  public int height;

  public static final String HEIGHT = "_height";

  @DBColumn(name = IMGB, sort = 11)
  public String imgB;

  public static final String IMGB = "_imgb";

  @DBColumn(name = IMGBASEURL, sort = 8)
  public String imgBaseUrl;

  public static final String IMGBASEURL = "_imgbaseurl";

  @DBColumn(name = IMGEXT, sort = 9)
  public String imgExt;

  public static final String IMGEXT = "_imgExt";

  @DBColumn(name = IMGGIF, sort = 12)
  public String imgGif;

  public static final String IMGGIF = "_imggif";

  @DBColumn(name = IMGS, sort = 10)
  public String imgS;

  public static final String IMGS = "_imgs";

  @DBColumn(name = LSTMODIFY, sort = 4)
  public long lstModify;

  public static final String LSTMODIFY = "lstmodify";

  @DBColumn(name = ORDER, sort = 19)
  public int order;

  public static final String ORDER = "_dtlorder";

  /**
   * Stored as a string column, like the image fields.
   */
  @DBColumn(name = SOUND, sort = 13)
  public String sound;

  public static final String SOUND = "_sound";

  @DBColumn(name = STATUS, sort = 18)
  public int status;
  public static final String STATUS = "_dtlstatus";

  @DBColumn(name = TYPE, sort = 6)
  public int type;

  public static final String TYPE = "_dtltype";

  /**
   * 所属用户
   */
  @DBColumn(name = USER_ID, sort = 2, indexName = "idx_emoidtl__user__cid:1", uniqueIndexName = "idx_emdtl_uniq:1")
  public String userId;

  public static final String USER_ID = "user_id";

  @DBColumn(name = WIDTH, sort = 14)
  public int width;

  public static final String WIDTH = "_width";

}
