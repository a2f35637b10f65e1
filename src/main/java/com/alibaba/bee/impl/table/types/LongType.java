/*
 * Maps long fields to INTEGER columns, binding through Number.longValue and reading with getLong.
 */
package com.alibaba.bee.impl.table.types;

import android.database.Cursor;

import com.alibaba.bee.SQLiteStatement;
import com.alibaba.bee.impl.table.DataType;

/**
 * Long converter
 */
public class LongType implements FieldConverter {

	@Override
	public DataType getDataType() {
		return DataType.INTEGER;
	}

	@Override
	public Object resultToJava(Cursor resultSet, int columnPos) {
		return resultSet.getLong(columnPos);
	}

	@Override
	public void bindArg(SQLiteStatement stmt, int columnPos, Object val) {
		// The Number cast accepts any boxed integer type, so a Long binds with its full 64-bit
		// value.
		stmt.bindLong(columnPos, ((Number) val).longValue());
	}
}
