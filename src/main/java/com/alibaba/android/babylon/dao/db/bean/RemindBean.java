package com.alibaba.android.babylon.dao.db.bean;

import com.alibaba.bee.impl.table.DBColumn;
import com.alibaba.bee.impl.table.DBTable;

import unnamed.TableEntryBinder;

/**
 * One row per user and remind type (dynamic, event, ...): how many reminds are waiting, whether
 * one is new, and the avatar of the user behind the last one.
 */
@DBTable(name = "tb_remind")
public class RemindBean extends TableEntryBinder {

    @DBColumn(sort = 1, name = "user_id", nullable = false, uniqueIndexName = "idx_remind_key")
    public String userId;

    @DBColumn(sort = 2, name = "remind_type", nullable = false, uniqueIndexName = "idx_remind_key")
    public String remindType;

    @DBColumn(sort = 3, name = "remind_count", defaultValue = "0")
    public int remindCount;

    @DBColumn(sort = 4, name = "has_new")
    public String hasNew;

    @DBColumn(sort = 5, name = "last_user_avatar")
    public String lastUserAvatar;
}
