/*
 * Maps an entry object to and from SQLite rows by reflection. Both directions fetch the class's
 * sorted column list through DatabaseUtils.getTableInfo: bindArgs copies field values into 1-based
 * statement parameters, and fillWithCursor copies cursor values back into fields through each
 * column's converter. The _id column is marked id and is skipped unless bindArgsWithId is used.
 */
package com.alibaba.bee.impl.table;

import android.database.Cursor;

import com.alibaba.bee.DatabaseUtils;
import com.alibaba.bee.SQLiteStatement;

@DBTable
public abstract class BaseTableEntry implements TableEntry {
    public static final String _ID = "_id";

    @DBColumn(id = true, name = BaseTableEntry._ID, sort = -1)
    public long _id;

    @Override
    public void bindArgs(SQLiteStatement sqLiteStatement) {
        bindArgs(sqLiteStatement, false);
    }

    public void bindArgsWithId(SQLiteStatement sqLiteStatement) {
        bindArgs(sqLiteStatement, true);
    }

    private void bindArgs(SQLiteStatement sqLiteStatement, boolean withId) {
        TableInfo<?> tableInfo = DatabaseUtils.getTableInfo(this.getClass());
        ColumnType[] columnTypes = tableInfo.getColumnTypes();
        // j is the 1-based statement parameter index and only grows for bound columns, so skipped
        // id columns leave no gap; e.g. columns [_id, name, age] bound without id put name at 1
        // and age at 2.
        for (int i = 0, len = columnTypes.length, j = 1; i < len; i++) {
            ColumnType columnType = columnTypes[i];
            if (!withId && columnType.id) {
                continue;
            }
            Object fieldVal = columnType.getFieldValue(this);
            if (fieldVal == null && columnType.nullable) {
                sqLiteStatement.bindNull(j++);
            } else {
                columnType.fieldConverter.bindArg(sqLiteStatement, j++, fieldVal);
            }
        }
    }

    public void fillWithCursor(Cursor cursor) {
        TableInfo<?> tableInfo = DatabaseUtils.getTableInfo(this.getClass());
        ColumnType[] columnTypes = tableInfo.getColumnTypes();
        boolean allColumn;
        allColumn = (columnTypes.length == cursor.getColumnCount());
        int index;
        ColumnType columnType;
        for (int i = 0, len = columnTypes.length; i < len; i++) {
            columnType = columnTypes[i];
            // Equal column counts mean position i is used directly, so the cursor must list
            // columns in the same sorted order; otherwise a name lookup is used, and a missing
            // column gives -1, which is skipped.
            index = allColumn ? i : cursor.getColumnIndex(columnType.name);
            if (index >= 0) {
                try {
                    columnType.field.setAccessible(true);
                    Object result = columnType.fieldConverter.resultToJava(cursor, index);
                    // A null result leaves the field's current value in place.
                    if (result != null) {
                        columnType.field.set(this, result);
                    }
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static String[] getColumnNames(Class<? extends TableEntry> cls) {
        return DatabaseUtils.getColumnNames(cls);
    }
}
