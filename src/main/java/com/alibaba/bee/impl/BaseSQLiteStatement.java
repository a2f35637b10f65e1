package com.alibaba.bee.impl;

import com.alibaba.bee.SQLiteStatement;

/**
 * {@link SQLiteStatement} over a platform statement.
 */
public class BaseSQLiteStatement implements SQLiteStatement {

	private final android.database.sqlite.SQLiteStatement mStatement;

	public BaseSQLiteStatement(android.database.sqlite.SQLiteStatement statement) {
		mStatement = statement;
	}

	@Override
	public void bindNull(int index) {
		mStatement.bindNull(index);
	}

	@Override
	public void bindLong(int index, long value) {
		mStatement.bindLong(index, value);
	}

	@Override
	public void bindDouble(int index, double value) {
		mStatement.bindDouble(index, value);
	}

	@Override
	public void bindString(int index, String value) {
		mStatement.bindString(index, value);
	}

	@Override
	public void bindBlob(int index, byte[] value) {
		mStatement.bindBlob(index, value);
	}

	@Override
	public void clearBindings() {
		mStatement.clearBindings();
	}

	@Override
	public void execute() {
		mStatement.execute();
	}

	@Override
	public long executeInsert() {
		return mStatement.executeInsert();
	}

	@Override
	public int executeUpdateDelete() {
		return mStatement.executeUpdateDelete();
	}

	@Override
	public void close() {
		mStatement.close();
	}
}
