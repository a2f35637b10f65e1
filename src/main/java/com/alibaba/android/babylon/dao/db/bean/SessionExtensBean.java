package com.alibaba.android.babylon.dao.db.bean;

import com.alibaba.bee.impl.table.DBColumn;
import com.alibaba.bee.impl.table.DBTable;

import unnamed.TableEntryBinder;

/**
 * The settings of one session (chat background, group code and announcement, invite limits,
 * nickname display), one row per dataType (the session type's typeName) and sessionId.
 * hasOwner is -1 while the owner state is unknown, 1 when the session has an owner, 0 when not.
 */
@DBTable(name = "tb_session_extens")
public class SessionExtensBean extends TableEntryBinder {

    @DBColumn(sort = 1, nullable = false, name = "dataType", uniqueIndexName = "idx_session_extens_key:1")
    public String dataType;

    @DBColumn(sort = 2, nullable = false, name = "sessionId", uniqueIndexName = "idx_session_extens_key:2")
    public String sessionId;

    @DBColumn(sort = 3, name = "code")
    public String code;

    @DBColumn(sort = 4, name = "hasOwner", defaultValue = "-1")
    public int hasOwner = -1;

    @DBColumn(sort = 5, name = "groupAnnouncement")
    public String groupAnnouncement;

    @DBColumn(sort = 6, name = "isReadAnnouncement")
    public boolean isReadAnnouncement;

    @DBColumn(sort = 7, name = "isOpenInviteLimits")
    public boolean isOpenInviteLimits;

    @DBColumn(sort = 8, name = "isShowNickname")
    public boolean isShowNickname;

    @DBColumn(sort = 9, name = "backgroundType")
    public String backgroundType;

    @DBColumn(sort = 10, name = "backgroundFileName")
    public String backgroundFileName;

    @DBColumn(sort = 11, name = "backgroundUpdateTime")
    public long backgroundUpdateTime;

    @DBColumn(sort = 12, name = "dataModify")
    public long dataModify;
}
