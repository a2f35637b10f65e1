package com.alibaba.bee.impl.table.types;

import android.database.Cursor;

import com.alibaba.bee.SQLiteStatement;
import com.alibaba.bee.impl.table.DataType;

/**
 * Converts between a field's Java type and its column.
 */
public interface FieldConverter {

	DataType getDataType();

	Object resultToJava(Cursor resultSet, int columnPos);

	void bindArg(SQLiteStatement stmt, int columnPos, Object val);
}
