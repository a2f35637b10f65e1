package com.alibaba.bee.impl;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens a platform SQLite database by name. Tables are created by {@link DBChecker} on first use,
 * so nothing is done on create or upgrade.
 */
public class BaseDBHelper extends SQLiteOpenHelper implements DBHelper<SQLiteDatabase> {

	private static final int DB_VERSION = 1;

	public BaseDBHelper(Context context, String dbName) {
		super(context, dbName, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	@Override
	public SQLiteDatabase getDatabase() {
		return getWritableDatabase();
	}
}
