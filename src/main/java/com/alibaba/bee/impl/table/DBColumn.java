package com.alibaba.bee.impl.table;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field of a {@link TableEntry} as a column.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface DBColumn {

    /** column name; empty means the field name */
    String name() default "";

    /** position among the table's columns, ascending */
    int sort() default 0;

    boolean nullable() default true;

    /** the autoincrement primary key */
    boolean id() default false;

    /** comma-separated index names, each "name" or "name:seq" */
    String indexName() default "";

    /** comma-separated unique index names, each "name" or "name:seq" */
    String uniqueIndexName() default "";

    /** "_ali_sqlite_val_" means no default */
    String defaultValue() default "_ali_sqlite_val_";
}
