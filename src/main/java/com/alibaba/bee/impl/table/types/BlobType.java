package com.alibaba.bee.impl.table.types;

import android.database.Cursor;

import com.alibaba.bee.SQLiteStatement;
import com.alibaba.bee.impl.table.DataType;

/**
 * byte[] converter
 */
public class BlobType implements FieldConverter {

	@Override
	public DataType getDataType() {
		return DataType.BLOB;
	}

	@Override
	public Object resultToJava(Cursor resultSet, int columnPos) {
		return resultSet.getBlob(columnPos);
	}

	@Override
	public void bindArg(SQLiteStatement stmt, int columnPos, Object val) {
		stmt.bindBlob(columnPos, (byte[]) val);
	}
}
