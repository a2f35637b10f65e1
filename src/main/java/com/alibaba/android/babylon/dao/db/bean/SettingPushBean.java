package com.alibaba.android.babylon.dao.db.bean;

import com.alibaba.bee.impl.table.DBColumn;
import com.alibaba.bee.impl.table.DBTable;

import unnamed.TableEntryBinder;

/**
 * The versions of one setting push topic: the version the device holds and the newest version
 * the server announced. One row per topic.
 */
@DBTable(name = "tb_setting_push")
public class SettingPushBean extends TableEntryBinder {

    @DBColumn(sort = 1, nullable = false, name = "topic", uniqueIndexName = "idx_setting_push_topic")
    public String topic;

    @DBColumn(sort = 2, name = "version")
    public long version;

    @DBColumn(sort = 3, name = "new_version")
    public long new_version;
}
