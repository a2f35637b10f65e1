package com.alibaba.bee.impl.table;

import com.alibaba.bee.SQLiteStatement;

/**
 * A row class of a table: its fields carry {@link DBColumn}, the class {@link DBTable}.
 */
public interface TableEntry {

    /**
     * Binds the row's values to the statement, in column order.
     */
    void bindArgs(SQLiteStatement sqLiteStatement);
}
