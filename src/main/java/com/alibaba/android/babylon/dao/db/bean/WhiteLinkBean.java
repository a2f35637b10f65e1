/*
 * Maps one row of the whitelink table holding an update time and a domain list, both declared
 * non-nullable.
 */
package com.alibaba.android.babylon.dao.db.bean;

import com.alibaba.bee.impl.table.DBColumn;
import com.alibaba.bee.impl.table.DBTable;

import unnamed.TableEntryBinder;

@DBTable(name = "whitelink")
public class WhiteLinkBean extends TableEntryBinder {

    @DBColumn(name = UPDATE_AT, nullable = false, sort = 1)
    public long update_at;

    @DBColumn(name = "DOMAIN_LIST", nullable = false, sort = 2)
    public String domainList;

    public static final String UPDATE_AT = "update_at";
    public static final String DOMAIN_LIST = "domain_list";
}
