/*
 * Maps the group_address_book table: each row records a user's chat entry with its id, name, type,
 * data id, header URLs and action content, plus a last-modified time.
 */
package com.alibaba.android.babylon.dao.db.bean;

import com.alibaba.bee.impl.table.DBColumn;
import com.alibaba.bee.impl.table.DBTable;

import unnamed.TableEntryBinder;

@DBTable(name="group_address_book")
public class GroupAddressBookBean extends TableEntryBinder {

    public static final String USER_ID = "user_id";
    /**
     * No column here is required or indexed, so a row may leave any field empty.
     */
    @DBColumn(sort=1, name = USER_ID)
    public String userId;

    /**
     * 最新修改时间（对某条数据修改的时间）
     */
    @DBColumn(sort=2, name = "lstmodify")
    public long lstModify;

    public static final String CHAT_ID = "chat_id";
    @DBColumn(sort=3, name = CHAT_ID)
    public String chatId;

    public static final String CHAT_NAME = "chat_name";
    @DBColumn(sort=4, name = CHAT_NAME)
    public String chatName;

    public static final String CHAT_TYPE = "chat_type";
    @DBColumn(sort=5, name = CHAT_TYPE)
    public String chatType;

    /**
     * data_id and lstmodify have no name constants, so queries must spell them as literals.
     */
    @DBColumn(sort=6, name = "data_id")
    public String dataId;

    /**
     * The stored column name is header_url, singular, even though the field and constant name
     * plural URLs.
     */
    public static final String HEADER_URLS = "header_url";
    @DBColumn(sort=7, name = HEADER_URLS)
    public String headerUrls;

    public static final String ACTION_CONTENT = "action_content";
    @DBColumn(sort=8, name = ACTION_CONTENT)
    public String actionContent;
}
