/*
 * Maps the contacts_user table, linking a user id to a phone user id and phone number with an
 * is_send value. The field names equal the column names, and the first three columns are required.
 */
package com.alibaba.android.babylon.dao.db.bean;

import com.alibaba.bee.impl.table.DBColumn;
import com.alibaba.bee.impl.table.DBTable;

import unnamed.TableEntryBinder;

@DBTable(name = "contacts_user")
public class ContactUserBean extends TableEntryBinder {
    @DBColumn(name = "user_id", sort = 1, nullable = false)
    public String user_id;

    @DBColumn(name = "phone_user_id", sort = 2, nullable = false)
    public String phone_user_id;

    @DBColumn(name = "phone_number", sort = 3, nullable = false)
    public String phone_number;

    @DBColumn(name = "is_send", sort = 4)
    public String is_send;
}
