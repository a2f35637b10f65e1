/*
 * Stores boolean fields in INTEGER columns as 1 for true and 0 for false.
 */
package com.alibaba.bee.impl.table.types;

import android.database.Cursor;

import com.alibaba.bee.SQLiteStatement;
import com.alibaba.bee.impl.table.DataType;

/**
 * Boolean converter
 */
public class BooleanType implements FieldConverter {

	@Override
	public DataType getDataType() {
		return DataType.INTEGER;
	}

	@Override
	public Object resultToJava(Cursor resultSet, int columnPos) {
		short shortValue = resultSet.getShort(columnPos);
		// Only positive stored values read as true, so 0 and negatives such as -1 read as false.
		return (Object) (shortValue > 0);
	}

	@Override
	public void bindArg(SQLiteStatement stmt, int columnPos, Object val) {
		long value = (Boolean) val ? 1L : 0L;
		stmt.bindLong(columnPos, value);
	}
}
