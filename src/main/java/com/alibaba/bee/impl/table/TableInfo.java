package com.alibaba.bee.impl.table;

import android.util.Log;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Store what the table has.
 * 
 */
public class TableInfo<T extends TableEntry> {
    private Class<T> dataClass;
    /** table name */
    private String tableName;
    /** table's all columns */
    private ColumnType[] columnTypes;
    /** table's all column names */
    private String[] columnNames;
    
    
    /**
     * The array is kept as given, and getColumnTypes hands out this same instance.
     */
    public TableInfo(Class<T> dataClass, String tableName, ColumnType[] columnTypes) {
        this.dataClass = dataClass;
        this.tableName = tableName;
        this.columnTypes = columnTypes;
    }

    /**
     * Get the table name.
     * @return the table name.
     */
    public String getTableName() {
        return tableName;
    }
    
    /**
     * Get all of the columns.
     */
    public ColumnType[] getColumnTypes() {
    	return this.columnTypes;
    }
    
    /**
     * The generic data type for the table.
     */
    public Class<T> getDataClass(){
    	return this.dataClass;
    }
    
    /**
     * Return all of the column names to certain table.
     */
    public synchronized String[] getColumnNames() {
    	// Lazy-load. The columnNames is created only if it are used.
    	if (columnTypes == null) {
    		return null;
    	}
    	// Built once, in the same order as columnTypes. Synchronized so concurrent first calls do
    	// not race on the cache.
    	if (columnNames == null) {
    		int size = columnTypes.length;
    		columnNames = new String[size];
    		for (int i = 0; i < size; i++) {
    			columnNames[i] = columnTypes[i].name;
    		}
    	}
    	return columnNames;
    }

    /**
     * Convert the class to TableInfo.
     */
    public static <T extends TableEntry> TableInfo<T> toTableInfo(Class<T> clazz) {
        TableInfo<T> tableInfo = null;
        DBTable dbTable = clazz.getAnnotation(DBTable.class);
        if (dbTable == null) {
            Log.w("TableInfo", clazz.getName() + " has no Annotation DBTable");
        } else {
            String tableName = dbTable.name();
            if (tableName == null || tableName.length() == 0) {
                // Defaults to the lower-cased simple class name, e.g. UserInfo gives "userinfo".
                tableName = clazz.getSimpleName().toLowerCase();
            }
            ColumnType[] columnTypes = extractColumns(clazz);
            // A class with no annotated columns yields null, as does one without DBTable.
            if (columnTypes != null) {
                tableInfo = new TableInfo<T>(clazz, tableName, columnTypes);
            }
        }
        return tableInfo;
    }
    
    /**
     * Extract all of the fields which has a {@link DBColumn} annotation.
     * 
     * @param clazz  the certain class.
     * @return  all columns have the {@link DBColumn} annotation.
     */
    public static ColumnType[] extractColumns(Class<? extends TableEntry> clazz) {
        ColumnType[]     columns       = null;
        Set<String>      fieldNames    = new HashSet<String>();
        List<ColumnType> columnList    = new ArrayList<ColumnType>();
        Field[]          fields        = null;
        Class<?>         rightClass    = clazz;
        // Walks from the given class up through its TableEntry ancestors. Subclass fields are seen
        // first, so a same-named field in a superclass is skipped.
        while (rightClass != null ) {
        	if (!TableEntry.class.isAssignableFrom(rightClass)) {
				break;
			}
            fields = rightClass.getDeclaredFields();
            for (Field field : fields) {
            	String name = field.getName();
            	if (fieldNames.contains(name)) {
            		continue;
            	}
                ColumnType columnTemp = ColumnType.fieldToColumn(field);
                if (columnTemp != null) {
                	columnList.add(columnTemp);
                	fieldNames.add(name);
                }
            }
            rightClass = rightClass.getSuperclass();
        }
        if (columnList.isEmpty()) {
            Log.e("TableInfo", "No fields have a DBColumn annotation in " + clazz.getName());
        } else {
            columns = columnList.toArray(new ColumnType[columnList.size()]);
            // Ascending by sort. _id, declared with sort -1, precedes columns with sort 0 or more.
            // The sort is stable, so ties keep collection order, subclass fields first.
            Arrays.sort(columns, new Comparator<ColumnType>() {
				@Override
				public int compare(ColumnType lhs, ColumnType rhs) {
					return lhs.sort - rhs.sort;
				}
			});
        }
        return columns;
    }
}
