/*
 * Maps one row of tb_uploads, tying an upload's id, index, type and file path to a conversation,
 * along with two long time values and a relation id.
 */
package com.alibaba.android.babylon.dao.db.bean;

import com.alibaba.bee.impl.table.DBColumn;
import com.alibaba.bee.impl.table.DBTable;

import unnamed.TableEntryBinder;

@DBTable(name = "tb_uploads")
public class UploadsBean extends TableEntryBinder {

    /**
     * The only column name here exposed as a constant, so callers can refer to the indexed column
     * by name.
     */
    public static final String CONVERSATION_ID = "conversationId";
    @DBColumn(sort = 1, name = "relationId")
    public String relationId;
    /**
     * Indexed by idx_uploads_conversationId and non-nullable like update1, upType, upFilePath and
     * dataModify; relationId, upId and upIdx set no nullable flag.
     */
    @DBColumn(indexName = "idx_uploads_conversationId", sort = 2, nullable = false, name = CONVERSATION_ID)
    public String conversationId;
    @DBColumn(name = "upId", sort = 3)
    public String upId;
    @DBColumn(name = "upIdx", sort = 4)
    public String upIdx;
    @DBColumn(name = "update1", sort = 5, nullable = false)
    public long update1;

    @DBColumn(name = "upType", sort = 6, nullable = false)
    public String upType;
    @DBColumn(name = "upFilePath", sort = 7, nullable = false)
    public String upFilePath;
    @DBColumn(name = "dataModify", sort = 8, nullable = false)
    public long dataModify;
}
