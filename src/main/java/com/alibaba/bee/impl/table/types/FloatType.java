/*
 * Maps float fields to REAL columns, widening to double when bound and reading back with getFloat.
 */
package com.alibaba.bee.impl.table.types;

import android.database.Cursor;

import com.alibaba.bee.SQLiteStatement;
import com.alibaba.bee.impl.table.DataType;

/**
 * Float converter
 */
public class FloatType implements FieldConverter {

	@Override
	public DataType getDataType() {
		return DataType.REAL;
	}

	@Override
	public Object resultToJava(Cursor resultSet, int columnPos) {
		return resultSet.getFloat(columnPos);
	}

	@Override
	public void bindArg(SQLiteStatement stmt, int columnPos, Object val) {
		// Widening is exact but can show extra digits: 0.1f binds as 0.10000000149011612.
		stmt.bindDouble(columnPos, ((Number) val).doubleValue());
	}
}
