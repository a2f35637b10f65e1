/*
 * Maps the chatActorTB table through DBTable and DBColumn annotations, with a uid, name, alias,
 * avatar and last-modified time per row. The constants hold the column names for queries.
 */
package com.alibaba.android.babylon.dao.db.bean;

import com.alibaba.bee.impl.table.DBColumn;
import com.alibaba.bee.impl.table.DBTable;

import unnamed.TableEntryBinder;

@DBTable(name = "chatActorTB")
public class ChatActorBean extends TableEntryBinder {

    public static final String UID = "uid";

    public static final String NAME = "name";

    public static final String ALIAS_NAME = "aliasName";

    public static final String AVATAR = "avatar";

    public static final String LST_MODIFY = "lstModify";

    /**
     * Required and backed by the unique index idx_actor_table_uid, so the table holds at most one
     * row per uid.
     */
    @DBColumn(sort = 1, nullable = false, uniqueIndexName = "idx_actor_table_uid", name = UID)
    public String uid;

    @DBColumn(sort = 2,name = NAME)
    public String name;

    @DBColumn(sort = 3, name = ALIAS_NAME)
    public String aliasName;

    @DBColumn(sort = 4, name = AVATAR)
    public String avatar;

    @DBColumn(sort = 5, indexName = "idx_actor_table_lstModify", name = LST_MODIFY)
    public long lstModify;

}
