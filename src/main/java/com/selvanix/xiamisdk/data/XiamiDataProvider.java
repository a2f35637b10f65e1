/*
 * ContentProvider over the local xiami.db that routes three URIs through a static UriMatcher.
 * raw_query runs the selection string itself as SQL, while auto_complete and search_history map
 * straight onto tables of the same name. Every call gets its database from the one helper created
 * in onCreate. Batches run inside a single transaction so their operations commit or roll back
 * together. An unmatched URI gives null from query, getType and insert, and 0 from delete and
 * update.
 */
package com.selvanix.xiamisdk.data;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.ArrayList;

public class XiamiDataProvider extends ContentProvider {
	private XiamiOpenHelper mXiamiOpenHelper;

	public static String AUTHORITY = "com.selvanix.sdk.data.xiamidataprovider";

	private static final int RAW_QUERY = 0x01;

	private static final int CODE_AUTO_COMPLETE = 0x02;
	private static final int CODE_SEARCH_QUERY = 0x03;

	/**
	 * A query on this URI passes selection as the whole SQL statement and selectionArgs as its
	 * bind values; projection and sortOrder are ignored.
	 */
	public static Uri CONTENT_RAW_QUERY_URI = Uri.parse("content://"
			+ AUTHORITY + "/raw_query");

	private static UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		sUriMatcher.addURI(AUTHORITY, "raw_query", RAW_QUERY);
		sUriMatcher.addURI(AUTHORITY, "auto_complete", CODE_AUTO_COMPLETE);
		sUriMatcher.addURI(AUTHORITY, "search_history", CODE_SEARCH_QUERY);
	}

	@Override
	public boolean onCreate() {
		mXiamiOpenHelper = new XiamiOpenHelper(getContext());

		return false;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		// The writable database also serves reads here; SQLiteOpenHelper opens it once and hands
		// back the same instance on later calls.
		SQLiteDatabase db = mXiamiOpenHelper.getWritableDatabase();
		int match = sUriMatcher.match(uri);
		Cursor result = null;
		switch (match) {
		case RAW_QUERY:
			result = db.rawQuery(selection, selectionArgs);
			break;
		case CODE_AUTO_COMPLETE:
			result = db.query("auto_complete",
					projection, selection, selectionArgs, null, null, sortOrder);
			break;
		case CODE_SEARCH_QUERY:
			result = db.query("search_history", projection,
					selection, selectionArgs, null, null, sortOrder);
			break;
		}
		return result;
	}

	@Override
	public String getType(Uri uri) {
		int match = sUriMatcher.match(uri);
		String type = null;
		switch (match) {
		// raw_query has no MIME type, so it falls through to null.
		case CODE_SEARCH_QUERY:
			type = "vnd.android.cursor.dir/vnd.dataprovider.search_history";
			break;
		case CODE_AUTO_COMPLETE:
			type = "vnd.android.cursor.dir/vnd.dataprovider.auto_complete";
			break;
		}
		return type;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		Uri uri_return = null;
		SQLiteDatabase db = mXiamiOpenHelper.getWritableDatabase();
		switch (sUriMatcher.match(uri)) {
		case CODE_AUTO_COMPLETE: {
			long rowId = db.insert("auto_complete", null,
					values);
			// SQLiteDatabase.insert returns -1 on failure, so a failed insert returns null rather
			// than a URI. The returned URI is built from AutoCompleteColumns.CONTENT_URI, not from
			// this provider's matcher paths.
			if (rowId > 0) {
				uri_return = ContentUris.withAppendedId(
						AutoCompleteColumns.CONTENT_URI, rowId);
			}
			break;
		}
		case CODE_SEARCH_QUERY: {
			long rowId = db
					.insert("search_history", null, values);
			if (rowId > 0) {
				uri_return = ContentUris.withAppendedId(
						SearchHistroyColumns.CONTENT_URI, rowId);
			}
			break;
		}
		}
		return uri_return;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		SQLiteDatabase db = mXiamiOpenHelper.getWritableDatabase();
		int code = sUriMatcher.match(uri);
		int result = 0;
		switch (code) {
		case CODE_AUTO_COMPLETE:
			result = db.delete("auto_complete",
					selection, selectionArgs);
			break;
		case CODE_SEARCH_QUERY:
			result = db.delete("search_history", selection,
					selectionArgs);
			break;
		}
		return result;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		int result = 0;
		SQLiteDatabase db = mXiamiOpenHelper.getWritableDatabase();
		switch (sUriMatcher.match(uri)) {
		case CODE_AUTO_COMPLETE:
			result = db.update("auto_complete", values,
					selection, selectionArgs);
			break;

		case CODE_SEARCH_QUERY:
			result = db.update("search_history", values,
					selection, selectionArgs);
			break;
		}
		return result;
	}
	
	@Override
	public ContentProviderResult[] applyBatch(
			ArrayList<ContentProviderOperation> operations)
			throws OperationApplicationException {
		SQLiteDatabase db = mXiamiOpenHelper.getWritableDatabase();
		// super.applyBatch applies each operation through this provider's insert, update and
		// delete, which reuse the same database object and so join this transaction. If any
		// operation throws, endTransaction runs without the success mark and all earlier changes
		// in the batch roll back.
		db.beginTransaction();
		try {
			ContentProviderResult[] results = super.applyBatch(operations);
			db.setTransactionSuccessful();
			return results;
		} finally {
			db.endTransaction();
		}

	}

}
