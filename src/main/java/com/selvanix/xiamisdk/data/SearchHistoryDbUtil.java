/*
 * Keeps search terms with the time they were last searched, through the content provider. Adding a
 * term updates the time of an existing row with the same trimmed text, or inserts a new row, so
 * each term appears once. Reading returns the ten most recent terms, newest first.
 */
package com.selvanix.xiamisdk.data;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class SearchHistoryDbUtil {

    /**
     * key must be non-null. It is trimmed before both the lookup and the write, so "rock " and
     * "rock" share one row. The "=" match uses SQLite's default binary collation, so "Rock" and
     * "rock" are separate rows.
     */
    public static void addSearchHistory(Context context, String key) {
        ContentResolver resolver = context.getContentResolver();
        ContentValues contentValues = new ContentValues();
        contentValues.put(SearchHistroyColumns.SEARCH_TIME,
                System.currentTimeMillis());
        contentValues.put(SearchHistroyColumns.SEARCH_QUERY, key.trim());
        Cursor cursor = null;
        int count = 0;
        try {
            cursor = resolver.query(SearchHistroyColumns.CONTENT_URI, null,
                    SearchHistroyColumns.SEARCH_QUERY + " = ?",
                    new String[] { key.trim() }, null);
            // Only whether a matching row exists matters; the finally block closes the cursor even
            // if counting fails.
            count = cursor.getCount();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if (count > 0) {
            resolver.update(SearchHistroyColumns.CONTENT_URI, contentValues,
                    SearchHistroyColumns.SEARCH_QUERY + " = ?",
                    new String[] { key.trim() });
        } else {
            resolver.insert(SearchHistroyColumns.CONTENT_URI, contentValues);
        }
    }

    /**
     * 清空搜索记录
     */
    public static void clearSearchHistory(Context context) {
        context.getContentResolver().delete(SearchHistroyColumns.CONTENT_URI, null, null);
    }

    /**
     * 查询搜索记录<br/>
     * 默认返回top 10
     */
    public static List<String> querySearchHistory(Context context) {
        List<String> result = new ArrayList<String>();
        ContentResolver resolver = context.getContentResolver();
        // Reads only the query column; an empty table gives an empty list, not null.
        StringBuffer sql = new StringBuffer("select ");
        sql.append(SearchHistroyColumns.SEARCH_QUERY).append(" from ")
                .append(SearchHistroyColumns.TABLE_NAME);
        sql.append(" order by ").append(SearchHistroyColumns.SEARCH_TIME)
                .append(" desc limit 10");
        Cursor cursor = null;
        try {
            cursor = resolver.query(XiamiDataProvider.CONTENT_RAW_QUERY_URI,
                    null, sql.toString(), null, null);
            if (cursor != null && cursor.moveToFirst()) {
                String query = null;
                do {
                    query = cursor.getString(cursor
                            .getColumnIndex(SearchHistroyColumns.SEARCH_QUERY));
                    result.add(query);

                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }
}
