/*
 * Maps the command_info table, one row per command stored for a user: its name, type and content.
 */
package com.alibaba.android.babylon.dao.db.bean;

import com.alibaba.bee.impl.table.DBColumn;
import com.alibaba.bee.impl.table.DBTable;

import unnamed.TableEntryBinder;

@DBTable(name = "command_info")
public class CommandInfoBean extends TableEntryBinder {
    public static final String CMD = "cmd";
    public static final String CMD_TYPE = "cmd_type";
    public static final String USER_ID = "user_id";
    public static final String CONTENT = "content";

    /**
     * userId and cmd are required, while cmdType and content may be null.
     */
    @DBColumn(sort = 1, nullable = false, name = USER_ID)
    public String userId;//当前用户的id

    @DBColumn(sort = 2, nullable = false, name = CMD)
    public String cmd;//命令名

    @DBColumn(sort = 3, name = CMD_TYPE)
    public String cmdType;//命令类型

    @DBColumn(sort = 4, name = CONTENT)
    public String content;//命令内容
}
