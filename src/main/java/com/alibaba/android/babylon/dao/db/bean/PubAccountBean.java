package com.alibaba.android.babylon.dao.db.bean;

import com.alibaba.bee.impl.table.DBColumn;
import com.alibaba.bee.impl.table.DBTable;

import unnamed.TableEntryBinder;

/**
 * The public platform accounts a user follows, one row per user and account.
 */
@DBTable(name = "tb_pub_account")
public class PubAccountBean extends TableEntryBinder {

    @DBColumn(sort = 1, name = "user_id", nullable = false, uniqueIndexName = "idx_pub_account_key")
    public String userId;

    @DBColumn(sort = 2, name = "pub_id", nullable = false, uniqueIndexName = "idx_pub_account_key")
    public String publicId;

    @DBColumn(sort = 3, name = "name")
    public String name;

    @DBColumn(sort = 4, name = "avatar")
    public String avatar;

    @DBColumn(sort = 5, name = "pinyin")
    public String pinyin;

    @DBColumn(sort = 6, name = "all_pinyin")
    public String allPinyin;

    @DBColumn(sort = 7, name = "first_pinyin")
    public String firstPinyin;

    @DBColumn(sort = 8, name = "description")
    public String description;

    /** Whether the account's messages are received ("1") or not. */
    @DBColumn(sort = 9, name = "receiver_message")
    public String receiverMessage;

    @DBColumn(sort = 10, name = "pub_type")
    public String pubType;
}
