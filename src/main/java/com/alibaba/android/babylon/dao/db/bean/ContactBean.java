/*
 * Maps the tb_contacts table, one row per contact user id, with display name, alias, avatar, star
 * mark, pinyin forms, gender and last-modified time. Most columns have a name constant for
 * queries.
 */
package com.alibaba.android.babylon.dao.db.bean;

import com.alibaba.bee.impl.table.DBColumn;
import com.alibaba.bee.impl.table.DBTable;

import unnamed.TableEntryBinder;

@DBTable(name = "tb_contacts")
public class ContactBean extends TableEntryBinder {

    public static final String USER_ID = "userId";

    /**
     * Required and unique through idx_contact_userid, so the table holds at most one row per user
     * id.
     */
    @DBColumn(name = USER_ID, sort = 1, nullable = false, uniqueIndexName = "idx_contact_userid")
    public String userId;

    public static final String NAME = "name";

    @DBColumn(name = NAME, sort = 2, nullable = false)
    public String name;

    public static final String ALPHA = "alpha";

    /**
     * Required and indexed by idx_contact_alpha.
     */
    @DBColumn(name = ALPHA, sort = 3, indexName = "idx_contact_alpha", nullable = false)
    public String alpha;

    public static final String AVATAR = "avatar";

    @DBColumn(name = AVATAR, sort = 4)
    public String avatar;

    public static final String IS_STAR = "isStar";

    @DBColumn(name = IS_STAR, sort = 5)
    public String isStar;

    public static final String NAME_ALIAS = "nameAlias";

    @DBColumn(name = NAME_ALIAS, sort = 6)
    public String nameAlias;

    public static final String PIN_YIN = "pinyin";

    /**
     * pinyin and nameAliasPinYin are optional, but wholePinyin and firstChars are required.
     */
    @DBColumn(name = PIN_YIN, sort = 7)
    public String pinyin;

    public static final String WHOLE_PIN_YIN = "wholePinyin";

    @DBColumn(name = WHOLE_PIN_YIN, sort = 8, nullable = false)
    public String wholePinyin;

    public static final String FIRST_CHARS = "firstChars";
    @DBColumn(name = FIRST_CHARS, sort = 9, nullable = false)
    public String firstChars;

    /**
     * vsource, gender and lstmodify have no name constants, so queries must spell these column
     * names as literals.
     */
    @DBColumn(name = "vsource", sort = 10)
    public String vsource;

    @DBColumn(name = "gender", sort = 11)
    public long gender;

    @DBColumn(name = "lstmodify", sort = 12)
    public long lstmodify;

    public static final String NAME_ALIAS_PIN_YIN = "nameAliasPinYin";

    @DBColumn(name = NAME_ALIAS_PIN_YIN, sort = 13)
    public String nameAliasPinYin;
}
