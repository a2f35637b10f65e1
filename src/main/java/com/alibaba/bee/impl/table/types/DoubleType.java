/*
 * Maps double fields to REAL columns, binding through Number.doubleValue and reading with
 * getDouble.
 */
package com.alibaba.bee.impl.table.types;

import android.database.Cursor;

import com.alibaba.bee.SQLiteStatement;
import com.alibaba.bee.impl.table.DataType;

/**
 * Double converter
 */
public class DoubleType implements FieldConverter {

	@Override
	public DataType getDataType() {
		return DataType.REAL;
	}

	@Override
	public Object resultToJava(Cursor resultSet, int columnPos) {
		return resultSet.getDouble(columnPos);
	}

	@Override
	public void bindArg(SQLiteStatement stmt, int columnPos, Object val) {
		// The Number cast accepts any boxed numeric value, and doubleValue passes a Double through
		// unchanged.
		stmt.bindDouble(columnPos, ((Number) val).doubleValue());
	}
}
