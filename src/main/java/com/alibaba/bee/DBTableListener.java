package com.alibaba.bee;

/**
 * Told when the checker creates, alters or drops a table of a database.
 */
public interface DBTableListener {

    void onCreate(String dbName, String tableName);

    void onAlter(String dbName, String tableName);

    void onDrop(String dbName, String tableName);
}
