package com.alibaba.bee.impl;

import android.content.Context;

import com.alibaba.sqlcrypto.sqlite.SQLiteDatabase;

/**
 * Opens an encrypted (sqlcrypto) database by name, in the application's database folder, with the
 * password set before the first open.
 */
public class SafeDBHelper implements DBHelper<SQLiteDatabase> {

	private final Context mContext;
	private final String mName;
	private String mPassword;
	private SQLiteDatabase mDatabase;

	public SafeDBHelper(Context context, String dbName) {
		mContext = context;
		mName = dbName;
	}

	public void setPassword(String password) {
		mPassword = password;
	}

	/**
	 * Opens the database on first call, and again after it was closed.
	 */
	@Override
	public synchronized SQLiteDatabase getDatabase() {
		if (mDatabase == null || !mDatabase.isOpen()) {
			String path = mContext.getDatabasePath(mName).getPath();
			mContext.getDatabasePath(mName).getParentFile().mkdirs();
			mDatabase = SQLiteDatabase.openOrCreateDatabase(path, mPassword);
		}
		return mDatabase;
	}
}
