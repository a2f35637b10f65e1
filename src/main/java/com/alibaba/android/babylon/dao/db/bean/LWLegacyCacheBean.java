package com.alibaba.android.babylon.dao.db.bean;

import com.alibaba.bee.impl.table.DBColumn;
import com.alibaba.bee.impl.table.DBTable;

import unnamed.TableEntryBinder;

/**
 * The user's cached texts (feeds, profile pages, sync cursors), one row per data type; the text
 * is the JSON the cache helper stored, data_modify the time of the last write.
 */
@DBTable(name = "tb_lw_cache")
public class LWLegacyCacheBean extends TableEntryBinder {

    @DBColumn(sort = 1, name = "data_type", nullable = false, uniqueIndexName = "idx_lw_cache_type")
    public String dataType;

    @DBColumn(sort = 2, name = "data_text")
    public String dataText;

    @DBColumn(sort = 3, name = "data_modify")
    public long dataModify;
}
