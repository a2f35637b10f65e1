/*
 * Binds an entity's field values to a prepared SQLite statement. One chosen column takes a late
 * placeholder and the others fill placeholders from 1 in column order. Values come from the table
 * info for the entity's runtime class, and null handling depends on whether the column is
 * nullable.
 */
package com.alibaba.android.babylon.dao.db.bean;

import com.alibaba.bee.DatabaseUtils;
import com.alibaba.bee.SQLiteStatement;
import com.alibaba.bee.impl.table.BaseTableEntry;
import com.alibaba.bee.impl.table.ColumnType;
import com.alibaba.bee.impl.table.TableInfo;

@SuppressWarnings("unused")
public class BaseBean extends BaseTableEntry {
    /**
     * Example with columns a, id, b: a binds at 1, b at 2 and id at 3. If several columns are
     * flagged id, all of them bind at the last index.
     */
    public void bindArgsEndWithId(SQLiteStatement sqLiteStatement) {
        TableInfo tableInfo = DatabaseUtils.getTableInfo(getClass());
        ColumnType[] columnTypes = tableInfo.getColumnTypes();
        int len = columnTypes.length;
        int baseIndex = 1;
        for (int i = 0; i < len; i++) {
            ColumnType columnType = columnTypes[i];
            if (columnType.id) {
                bindArg(columnType, sqLiteStatement, len);
            }else {
                bindArg(columnType, sqLiteStatement, baseIndex);
                baseIndex ++;
            }
        }
    }

    /**
     * Only the first length-1 columns are visited, so the final column is not bound, and the named
     * column takes index length-1. Example with columns a, key, b, c: a binds at 1, key at 3, b at
     * 2, and c is skipped.
     */
    public void bindArgsEndWithColName(SQLiteStatement sqLiteStatement, String colName) {
        TableInfo tableInfo = DatabaseUtils.getTableInfo(getClass());
        ColumnType[] columnTypes = tableInfo.getColumnTypes();
        int len = columnTypes.length - 1;
        int baseIndex = 1;
        for(int i = 0;i < len; i++) {
            ColumnType columnType = columnTypes[i];
            if(columnType.name.equals(colName)) {
                bindArg(columnType, sqLiteStatement, len);
            }else {
                bindArg(columnType, sqLiteStatement, baseIndex);
                baseIndex ++;
            }
        }
    }
    /**
     * Binds SQL NULL only when the value is null and the column is nullable. In every other case
     * the column's converter binds the value, even a null one.
     */
    private void bindArg(ColumnType columnType, SQLiteStatement sqLiteStatement, int index) {
        Object obj = columnType.getFieldValue(this);
        if((obj == null) && columnType.nullable) {
            sqLiteStatement.bindNull(index);
        }else {
            columnType.fieldConverter.bindArg(sqLiteStatement, index, obj);
        }
    }
}
