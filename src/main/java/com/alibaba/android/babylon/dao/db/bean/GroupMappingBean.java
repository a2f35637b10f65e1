/*
 * Maps the tb_group_mapping table, linking a friend id to a group id with a deleted flag. All
 * three columns are required.
 */
package com.alibaba.android.babylon.dao.db.bean;

import com.alibaba.bee.impl.table.DBColumn;
import com.alibaba.bee.impl.table.DBTable;

import unnamed.TableEntryBinder;

@DBTable(name = "tb_group_mapping")
public class GroupMappingBean extends TableEntryBinder {

    public static final String GROUP_ID = "groupId";

    /**
     * groupId is an int while friendId is a string, and each has its own index.
     */
    @DBColumn(name = GROUP_ID, sort = 2, indexName = "idx_gourp_mapping_groupid", nullable = false)
    public int groupId;

    public static final String FRIEND_ID = "friendId";

    @DBColumn(name = FRIEND_ID, sort = 1, indexName = "idx_gourp_mapping_friendid", nullable = false)
    public String friendId;

    /**
     * isDeleted has no name constant and no index.
     */
    @DBColumn(name = "isDeleted", sort = 3, nullable = false)
    public boolean isDeleted;
}
