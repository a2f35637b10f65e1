/*
 * Builds the xiami.db schema on first open: a full-text auto_complete table and a plain
 * search_history table, both read and written by XiamiDataProvider.
 */
package com.selvanix.xiamisdk.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class XiamiOpenHelper extends SQLiteOpenHelper {
	
	public static final int VERSION = 1;
	
	
	public static final String AUTO_COMPLETE_DB_NAME = "xiami.db";
	
	public static final int DB_VERSION = 1;
	public XiamiOpenHelper(Context context) {
		// DB_VERSION, not VERSION, is the version passed to SQLiteOpenHelper; onCreate runs only
		// when the database is first created.
		super(context, AUTO_COMPLETE_DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// An FTS3 virtual table, so its four text columns can be searched with MATCH.
		String sql_create_auto_complete = "CREATE VIRTUAL TABLE "
				+ "auto_complete USING fts3 ("
				+ "auto_type TEXT,"
				+ "auto_id TEXT,"
				+ "auto_name TEXT,"
				+ "auto_keys TEXT)";
		db.execSQL(sql_create_auto_complete);
		String sql_create_search_history = "CREATE  TABLE search_history("
				+ "search_time LONG,"
				+ "search_query TEXT)";
		db.execSQL(sql_create_search_history);
		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}



}
