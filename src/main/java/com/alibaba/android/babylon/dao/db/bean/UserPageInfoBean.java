/*
 * Maps one cached page row of user_page_cache for a user and a data id, holding the page data, a
 * last-modified time, a status and three extra fields of mixed types.
 */
package com.alibaba.android.babylon.dao.db.bean;

import com.alibaba.bee.impl.table.DBColumn;
import com.alibaba.bee.impl.table.DBTable;

import unnamed.TableEntryBinder;

@DBTable(name = "user_page_cache")
public class UserPageInfoBean extends TableEntryBinder {

    /**
     * dataId and userId share the index name idx_user_pag_user_data, differing only in the suffix
     * after the colon: 1 for userId and 2 here.
     */
    @DBColumn(name = DATA_ID, sort = 1, indexName = "idx_user_pag_user_data:2")
    public String dataId;
    /**
     * The only column named by a literal instead of one of the constants below.
     */
    @DBColumn(name = "lstModify", sort = 2)
    public long lstModify;
    @DBColumn(name = PAGE_DATA, sort = 3)
    public String pageData;
    @DBColumn(name = PAGE_EXTRA, sort = 4)
    public long pageExtra;
    @DBColumn(name = PAGE_EXTRA1, sort = 5)
    public long pageExtra1;
    @DBColumn(name = PAGE_EXTRA2, sort = 6)
    public String pageExtra2;
    @DBColumn(name = PAGE_STATUS, sort = 7)
    public int pageStatus;
    @DBColumn(name = USER_ID, sort = 8, indexName = "idx_user_pag_user_data:1")
    public String userId;

    /**
     * The annotations above read these constants; as compile-time constants they can be declared
     * after the fields that use them.
     */
    public static final String PAGE_DATA = "page_data";
    public static final String PAGE_EXTRA = "page_extra";
    public static final String PAGE_EXTRA1 = "page_extra1";
    public static final String PAGE_EXTRA2 = "page_extra2";
    public static final String PAGE_STATUS = "page_status";
    public static final String DATA_ID = "data_id";
    public static final String USER_ID = "user_id";
}
