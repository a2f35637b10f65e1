/*
 * Binds its own field values into a SQLiteStatement, using the column list for its runtime class,
 * and moves one column to the last placeholder: either the id column or a column named by the
 * caller.
 */
package unnamed;

import com.alibaba.bee.DatabaseUtils;
import com.alibaba.bee.SQLiteStatement;
import com.alibaba.bee.impl.table.BaseTableEntry;
import com.alibaba.bee.impl.table.ColumnType;
import com.alibaba.bee.impl.table.TableInfo;

public class TableEntryBinder extends BaseTableEntry {
    public TableEntryBinder() {
    }

    public void bindArgsEndWithId(SQLiteStatement statement) {
        TableInfo<?> tableInfo = DatabaseUtils.getTableInfo(getClass());
        ColumnType[] columnTypes = tableInfo.getColumnTypes();
        // Placeholders start at 1; with four columns and the id first, the others take 1, 2, 3 and
        // the id takes 4. Each index is used once only when exactly one column is the id.
        int len = columnTypes.length;
        int index = 1;

        for (int i = 0; i < len; ++i) {
            ColumnType column = columnTypes[i];
            if (column.id) {
                bindArg(column, statement, len);
            } else {
                bindArg(column, statement, index);
                index += 1;
            }
        }

    }

    public void bindArgsEndWithColName(SQLiteStatement statement, String colName) {
        TableInfo<?> tableInfo = DatabaseUtils.getTableInfo(getClass());
        ColumnType[] columnTypes = tableInfo.getColumnTypes();
        // Visits every column except the last; e.g. with five columns and colName third, the other
        // three take 1, 2, 3 and colName takes 4.
        int len = columnTypes.length - 1;
        int index = 1;

        for (int i = 0; i < len; ++i) {
            ColumnType column = columnTypes[i];
            if (column.name.equals(colName)) {
                bindArg(column, statement, len);
            } else {
                bindArg(column, statement, index);
                index += 1;
            }
        }

    }

    private void bindArg(ColumnType column, SQLiteStatement statement, int index) {
        Object value = column.getFieldValue(this);
        // Null goes to bindNull only for nullable columns; a null in any other column is passed to
        // that column's converter.
        if (value == null && column.nullable) {
            statement.bindNull(index);
        } else {
            column.fieldConverter.bindArg(statement, index, value);
        }

    }
}
