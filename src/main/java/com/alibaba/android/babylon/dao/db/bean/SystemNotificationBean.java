/*
 * Maps one row of the system_notification table to a user id, a text payload and a last-modified
 * time, all three declared non-nullable; the sort values put userId first (1), then dataText (2)
 * and lstmodify (3), unlike the field order.
 */
package com.alibaba.android.babylon.dao.db.bean;

import com.alibaba.bee.impl.table.DBColumn;
import com.alibaba.bee.impl.table.DBTable;

import unnamed.TableEntryBinder;

@DBTable(name = "system_notification")
public class SystemNotificationBean extends TableEntryBinder {

    public static final String DATA_TEXT = "data_text";
    public static final String USER_ID = "user_id";
    public static final String LSTMODIFY = "lstmodify";

    @DBColumn(name = DATA_TEXT, nullable = false, sort = 2)
    public String dataText;

    @DBColumn(name = LSTMODIFY, nullable = false, sort = 3)
    public long lstmodify;

    @DBColumn(name = USER_ID, nullable = false, sort = 1)
    public String userId;
}
