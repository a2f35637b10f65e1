/*
 * Names the auto-complete table, its content URI and MIME type, and its four text columns.
 * CREATE_SQL builds it as an SQLite FTS3 full-text table, which allows MATCH queries over those
 * columns.
 */
package com.selvanix.xiamisdk.data;

import android.net.Uri;
import android.provider.BaseColumns;

public class AutoCompleteColumns implements BaseColumns {

    public static final String TABLE_NAME = "auto_complete";

    public static final Uri CONTENT_URI = Uri.parse("content://"
            + XiamiDataProvider.AUTHORITY + "/" + TABLE_NAME);

    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.dataprovider."
            + TABLE_NAME;

    public static final String AUTO_ID = "auto_id";// 资源ID

    public static final String AUTO_NAME = "auto_name";// 资源名称

    public static final String AUTO_KEYS = "auto_keys";// 搜索关键字

    public static final String AUTO_TYPE = "auto_type";// 资源类型，歌曲，艺人，专辑

    // 创建数据库表语句
    public static final String CREATE_SQL = "CREATE VIRTUAL TABLE "
            + TABLE_NAME + " USING fts3 (" + AUTO_TYPE + " TEXT," + AUTO_ID
            + " TEXT," + AUTO_NAME + " TEXT," + AUTO_KEYS + " TEXT)";


}
