package com.alibaba.android.babylon.dao.db.bean;

import com.alibaba.bee.impl.table.DBColumn;
import com.alibaba.bee.impl.table.DBTable;

import unnamed.TableEntryBinder;

/**
 * Detail texts of the user's cache (one cached item of a cached list), one row per main id.
 */
@DBTable(name = "tb_lw_cache_detail")
public class LWLegacyDtlCacheBean extends TableEntryBinder {

    @DBColumn(sort = 1, name = "main_id", nullable = false, uniqueIndexName = "idx_lw_cache_detail_main")
    public String mainId;

    @DBColumn(sort = 2, name = "data_text")
    public String dataText;

    @DBColumn(sort = 3, name = "data_modify")
    public long dataModify;
}
