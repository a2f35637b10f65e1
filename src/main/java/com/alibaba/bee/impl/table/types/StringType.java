package com.alibaba.bee.impl.table.types;

import android.database.Cursor;

import com.alibaba.bee.SQLiteStatement;
import com.alibaba.bee.impl.table.DataType;

/**
 * String converter
 */
public class StringType implements FieldConverter {

	@Override
	public DataType getDataType() {
		return DataType.TEXT;
	}

	@Override
	public Object resultToJava(Cursor resultSet, int columnPos) {
		return resultSet.getString(columnPos);
	}

	@Override
	public void bindArg(SQLiteStatement stmt, int columnPos, Object val) {
		stmt.bindString(columnPos, (String) val);
	}
}
