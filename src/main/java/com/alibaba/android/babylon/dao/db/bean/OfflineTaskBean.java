package com.alibaba.android.babylon.dao.db.bean;

import com.alibaba.bee.impl.table.DBColumn;
import com.alibaba.bee.impl.table.DBTable;

import unnamed.TableEntryBinder;

/**
 * Jobs waiting to be sent (messages, posts, uploads), one row per user, task type and data id;
 * the job itself is stored serialized. sdcount counts the send attempts; rows are sent oldest
 * first (lstmodify is the time the task was last saved).
 */
@DBTable(name = "tb_offline_task")
public class OfflineTaskBean extends TableEntryBinder {

    @DBColumn(sort = 1, name = "user_id", nullable = false, uniqueIndexName = "idx_offline_task_key")
    public String userId;

    @DBColumn(sort = 2, name = "task_type", nullable = false, uniqueIndexName = "idx_offline_task_key")
    public String taskType;

    @DBColumn(sort = 3, name = "data_id", nullable = false, uniqueIndexName = "idx_offline_task_key")
    public String dataId;

    /** The id of the item the job belongs to (a post's local id for its uploads). */
    @DBColumn(sort = 4, name = "rfcid")
    public String referenceId;

    @DBColumn(sort = 5, name = "task_content")
    public byte[] content;

    @DBColumn(sort = 6, name = "sdcount", defaultValue = "0")
    public int sendCount;

    @DBColumn(sort = 7, name = "priority", defaultValue = "0")
    public int priority;

    @DBColumn(sort = 8, name = "lstmodify", defaultValue = "(strftime('%s','now') * 1000)")
    public long lstmodify;
}
