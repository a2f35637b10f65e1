/*
 * Names the search history table, its content URI and MIME type, and its two columns: the search
 * text and the time in milliseconds, as written by SearchHistoryDbUtil.
 */
package com.selvanix.xiamisdk.data;

import android.net.Uri;
import android.provider.BaseColumns;

public class SearchHistroyColumns implements BaseColumns {

    public static final String TABLE_NAME = "search_history";

    public static final Uri CONTENT_URI = Uri.parse("content://"
            + XiamiDataProvider.AUTHORITY + "/" + TABLE_NAME);

    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.dataprovider."
            + TABLE_NAME;

    public static final String SEARCH_TIME = "search_time";

    public static final String SEARCH_QUERY = "search_query";

    // 创建数据库表语句
    public static final String CREATE_SQL = "CREATE  TABLE " + TABLE_NAME
            + "(" + SEARCH_TIME + " LONG," + SEARCH_QUERY + " TEXT" + ")";
}
