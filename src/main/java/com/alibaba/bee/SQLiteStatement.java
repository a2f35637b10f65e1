package com.alibaba.bee;

/**
 * A compiled statement of either database kind (platform or sqlcrypto). Bind indexes start at 1.
 * Call close() when done with it.
 */
public interface SQLiteStatement {

    void bindNull(int index);

    void bindLong(int index, long value);

    void bindDouble(int index, double value);

    void bindString(int index, String value);

    void bindBlob(int index, byte[] value);

    void clearBindings();

    void execute();

    long executeInsert();

    int executeUpdateDelete();

    void close();
}
