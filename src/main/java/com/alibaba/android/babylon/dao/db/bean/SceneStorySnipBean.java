package com.alibaba.android.babylon.dao.db.bean;

import com.alibaba.bee.impl.table.DBColumn;
import com.alibaba.bee.impl.table.DBTable;

import unnamed.TableEntryBinder;

/**
 * One row per story snip the user sent or is sending (SceneStorySnipCache). Column names are the
 * ones SceneStorySnipCache queries and updates by. A missing coordinate is stored as -99999.
 */
@DBTable(name = "scene_story_snip")
public class SceneStorySnipBean extends TableEntryBinder {

    @DBColumn(sort = 1, name = "story_id")
    public long story_id;

    @DBColumn(sort = 2, nullable = false, uniqueIndexName = "idx_scene_story_snip_id", name = "story_snip_id")
    public long story_snip_id;

    @DBColumn(sort = 3, indexName = "idx_scene_story_snip_sender", name = "sender_id")
    public String sender_id;

    @DBColumn(sort = 4, name = "sender_avatar")
    public String sender_avatar;

    @DBColumn(sort = 5, name = "type")
    public String type;

    @DBColumn(sort = 6, name = "video")
    public String video;

    @DBColumn(sort = 7, name = "picture")
    public String picture;

    @DBColumn(sort = 8, name = "duration")
    public int duration;

    @DBColumn(sort = 9, name = "longitude")
    public double longitude;

    @DBColumn(sort = 10, name = "latitude")
    public double latitude;

    @DBColumn(sort = 11, name = "gmtCreate")
    public long gmtCreate;

    @DBColumn(sort = 12, name = "video_width")
    public int videoWidth;

    @DBColumn(sort = 13, name = "video_height")
    public int videoHeight;

    @DBColumn(sort = 14, name = "summary")
    public String summary;

    @DBColumn(sort = 15, name = "cover_imgUrl")
    public String coverImgUrl;

    @DBColumn(sort = 16, name = "readCount")
    public int readCount;

    @DBColumn(sort = 17, name = "isTop")
    public boolean isTop;

    @DBColumn(sort = 18, name = "top_time")
    public long topTime;

    @DBColumn(sort = 19, name = "extra")
    public String extra;

    @DBColumn(sort = 20, name = "send_status")
    public int sendStatus;

    @DBColumn(sort = 21, name = "can_add_friend")
    public boolean canAddFriend;

    @DBColumn(sort = 22, name = "picture_crc")
    public long pictureCrc;

    @DBColumn(sort = 23, name = "video_crc")
    public long videoCrc;
}
