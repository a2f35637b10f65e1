/*
 * Maps int fields to INTEGER columns, binding the value widened to long and reading it back with
 * getInt.
 */
package com.alibaba.bee.impl.table.types;

import android.database.Cursor;

import com.alibaba.bee.SQLiteStatement;
import com.alibaba.bee.impl.table.DataType;

/**
 * Integer converter
 */
public class IntegerType implements FieldConverter {

	@Override
	public DataType getDataType() {
		return DataType.INTEGER;
	}

	@Override
	public Object resultToJava(Cursor resultSet, int columnPos) {
		return resultSet.getInt(columnPos);
	}

	@Override
	public void bindArg(SQLiteStatement stmt, int columnPos, Object val) {
		// Widening an int to long keeps its value and sign, e.g. -5 binds as -5L.
		stmt.bindLong(columnPos, ((Number) val).longValue());
	}
}
