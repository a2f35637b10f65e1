package com.alibaba.bee.impl.table;

/**
 * SQLite storage classes of a column.
 */
public enum DataType {
    INTEGER("INTEGER"),
    REAL("REAL"),
    TEXT("TEXT"),
    BLOB("BLOB");

    private final String value;

    DataType(String value) {
        this.value = value;
    }

    /**
     * The type name written in CREATE TABLE and ALTER TABLE.
     */
    public String getValue() {
        return value;
    }
}
