/*
 * Maps short fields to INTEGER columns, binding the value widened to long and reading it back with
 * getShort.
 */
package com.alibaba.bee.impl.table.types;

import android.database.Cursor;

import com.alibaba.bee.SQLiteStatement;
import com.alibaba.bee.impl.table.DataType;

/**
 * Short converter
 */
public class ShortType implements FieldConverter {

	@Override
	public DataType getDataType() {
		return DataType.INTEGER;
	}

	@Override
	public Object resultToJava(Cursor resultSet, int columnPos) {
		return resultSet.getShort(columnPos);
	}

	@Override
	public void bindArg(SQLiteStatement stmt, int columnPos, Object val) {
		// Widening a short to long keeps its value, e.g. -32768 binds as -32768L.
		stmt.bindLong(columnPos, ((Number) val).longValue());
	}
}
