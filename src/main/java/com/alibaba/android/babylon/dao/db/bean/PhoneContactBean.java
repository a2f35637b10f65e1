package com.alibaba.android.babylon.dao.db.bean;

import com.alibaba.bee.impl.table.DBColumn;
import com.alibaba.bee.impl.table.DBTable;

import unnamed.TableEntryBinder;

/**
 * A device contact of the current user (user_id) by its contact id (cid), with the account it
 * was matched to on the server (uid, relation, lw_name, lw_avatar). One row per user and cid.
 * PhoneContactManager.updatePinyin writes the column at position 4 of the table info by index,
 * so pinyin must stay the fourth column after _id.
 */
@DBTable(name = "tb_phone_contact")
public class PhoneContactBean extends TableEntryBinder {

    @DBColumn(sort = 1, nullable = false, name = "user_id", uniqueIndexName = "idx_phone_contact_uid_cid:1")
    public String userId;

    @DBColumn(sort = 2, nullable = false, name = "cid", uniqueIndexName = "idx_phone_contact_uid_cid:2")
    public String cid;

    @DBColumn(sort = 3, name = "name")
    public String name;

    @DBColumn(sort = 4, name = "pinyin")
    public String pinyin;

    @DBColumn(sort = 5, name = "phone_number")
    public String phone_number;

    @DBColumn(sort = 6, name = "photo_id")
    public long photo_id;

    @DBColumn(sort = 7, name = "uid")
    public String uid;

    @DBColumn(sort = 8, name = "relation")
    public String relation;

    @DBColumn(sort = 9, name = "phone_code")
    public String phone_code;

    @DBColumn(sort = 10, name = "is_upload")
    public String is_upload;

    @DBColumn(sort = 11, name = "lstModify")
    public long lstModify;

    @DBColumn(sort = 12, name = "lw_name")
    public String lw_name;

    @DBColumn(sort = 13, name = "lw_avatar")
    public String lw_avatar;
}
