package com.alibaba.android.babylon.dao.db.bean;

import com.alibaba.bee.impl.table.DBColumn;
import com.alibaba.bee.impl.table.DBTable;

import unnamed.TableEntryBinder;

/**
 * The menu of one public account (pub_uid) as seen by one user (uid): its version and the menu
 * as JSON (menu_content). One row per pub_uid and uid.
 */
@DBTable(name = "tb_pub_menu")
public class PubMenuBean extends TableEntryBinder {

    @DBColumn(sort = 1, nullable = false, name = "pub_uid", uniqueIndexName = "idx_pub_menu_key:1")
    public String pubUid;

    @DBColumn(sort = 2, nullable = false, name = "uid", uniqueIndexName = "idx_pub_menu_key:2")
    public String userId;

    @DBColumn(sort = 3, name = "version")
    public int version;

    @DBColumn(sort = 4, name = "menu_content")
    public String menuContent;

    @DBColumn(sort = 5, name = "update_at")
    public long updateAt;

    @DBColumn(sort = 6, name = "create_at")
    public long createAt;
}
