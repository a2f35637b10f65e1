/*
 * Stores and reads auto-complete entries through the app's content provider. Inserts go as one
 * batch of insert operations, and deletion clears the table. Queries build a raw FTS3 SQL string
 * with single quotes doubled, send it through the provider's raw-query URI, and read the rows back
 * into AutoComplete objects. TYPE_ALL disables type filtering.
 */
package com.selvanix.xiamisdk.data;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

public class AutoCompleteDbUtil {

    /**
     * Compared as strings with the auto_type column, so they must match the values inserted rows
     * carry.
     */
    public static final String TYPE_SONG = "1";
    public static final String TYPE_ALBUM = "2";
    public static final String TYPE_ARTIST = "3";
    public static final String TYPE_ALL = "10";

    /**
     * Null entries are skipped, and an empty list sends an empty batch. The whole batch goes
     * through applyBatch, whose exceptions propagate to the caller.
     */
    public static void inserList(List<AutoComplete> lists, Context context)
            throws RemoteException, OperationApplicationException {
        ContentResolver resolver = context.getContentResolver();
        ArrayList<ContentProviderOperation> operation_set = new ArrayList<ContentProviderOperation>();
        for (int index = 0; index < lists.size(); index++) {
            AutoComplete ac = lists.get(index);
            if (ac != null) {
                ContentValues contenValues = constructContentValues(ac);
                if (contenValues != null) {
                    ContentProviderOperation operation = ContentProviderOperation
                            .newInsert(AutoCompleteColumns.CONTENT_URI)
                            .withValues(contenValues).build();

                    operation_set.add(operation);
                }
            }
        }
        // 执行批量插入操作
        resolver.applyBatch(XiamiDataProvider.AUTHORITY, operation_set);
    }

    /**
     * Maps the four AutoComplete getters to their column names; returns null only for a null
     * input.
     */
    private static ContentValues constructContentValues(AutoComplete ac) {
        if (ac == null) {
            return null;
        }
        ContentValues cv = new ContentValues();
        cv.put(AutoCompleteColumns.AUTO_KEYS, ac.getKeys());
        cv.put(AutoCompleteColumns.AUTO_ID, ac.getId());
        cv.put(AutoCompleteColumns.AUTO_NAME, ac.getName());
        cv.put(AutoCompleteColumns.AUTO_TYPE, ac.getType());
        return cv;
    }

    public static void deleteAll(Context context) {
        context.getContentResolver().delete(AutoCompleteColumns.CONTENT_URI, null, null);
    }

    // 转义单引号，避免拼接的SQL字符串被截断
    private static String escapeSql(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * from and to go straight into SQLite's "limit a, b", which skips a rows and returns at most b
     * rows; from 20 and to 10 give rows 21 to 30. Any error is caught and the rows read so far are
     * returned, so the list is never null.
     */
    public static List<AutoComplete> queryWithSize(Context context, int from,
                                                   int to, String type, String key) {
        List<AutoComplete> result = new ArrayList<AutoComplete>();
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = null;

        long ts = System.currentTimeMillis();
        try {
            StringBuffer selection = new StringBuffer(
                    "select * from auto_complete where ");
            // A type of "1", for example, adds auto_type='1' before the MATCH condition.
            if (!TYPE_ALL.equals(type))
                selection.append("auto_type='" + escapeSql(type) + "' and ");
            selection.append("auto_keys match  '"
                    + escapeSql(key) + "*?'"
                    + " limit " + from + " ," + to);
            cursor = resolver.query(XiamiDataProvider.CONTENT_RAW_QUERY_URI,
                    null, selection.toString(), null, null);
            long in = System.currentTimeMillis();

            if (cursor != null && cursor.moveToFirst()) {
                AutoComplete ac = null;
                do {
                    ac = new AutoComplete();
                    ac.setId(cursor.getString(cursor
                            .getColumnIndex(AutoCompleteColumns.AUTO_ID)));
                    ac.setName(cursor.getString(cursor
                            .getColumnIndex(AutoCompleteColumns.AUTO_NAME)));
                    ac.setId(cursor.getString(cursor
                            .getColumnIndex(AutoCompleteColumns.AUTO_ID)));
                    result.add(ac);
                } while (cursor.moveToNext());
            }
        } catch (Throwable e) {
        }
        // Runs outside the try, so the cursor is also closed after a caught error.
        if (cursor != null)
            cursor.close();
        return result;
    }
}
