/*
 * Builds column descriptions from DBColumn annotations on entry fields. The one-argument
 * fieldToColumn reads the annotation. The two-argument form resolves the column name, picks a
 * converter from a fixed type map, and copies the nullable, id, sort, default and index settings.
 * The resulting ColumnType later reads its field reflectively and passes the value to that
 * converter.
 */
package com.alibaba.bee.impl.table;

import com.alibaba.bee.DatabaseUtils;
import com.alibaba.bee.impl.table.types.BlobType;
import com.alibaba.bee.impl.table.types.BooleanType;
import com.alibaba.bee.impl.table.types.DoubleType;
import com.alibaba.bee.impl.table.types.FieldConverter;
import com.alibaba.bee.impl.table.types.FloatType;
import com.alibaba.bee.impl.table.types.IntegerType;
import com.alibaba.bee.impl.table.types.LongType;
import com.alibaba.bee.impl.table.types.ShortType;
import com.alibaba.bee.impl.table.types.StringType;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * {@link DBColumn}
 * 
 * Table包含的列.
 *
 */
public class ColumnType {

	@SuppressWarnings("unused")
	public static final String SEP_COLON = ":";
	public static final String SEP_COMMA = ",";

	/**
	 * Keys are exact field types, so boxed types such as Integer, or any other type, have no entry
	 * and make fieldToColumn throw.
	 */
	private static final Map<Class<?>, FieldConverter> converter = new HashMap<Class<?>, FieldConverter>(8);

	static {
		converter.put(String.class,    new StringType());
		converter.put(boolean.class,   new BooleanType());
		converter.put(short.class,     new ShortType());
		converter.put(int.class,       new IntegerType());
		converter.put(long.class,      new LongType());
		converter.put(float.class,     new FloatType());
		converter.put(double.class,    new DoubleType());
		converter.put(byte[].class,    new BlobType());
	}

	public String   name;
	/** {@link DBColumn#nullable()} */
	public boolean  nullable = true;
	/** {@link DBColumn#id()} */
	public boolean  id;
	/** {@link DBColumn#indexName()} */
	@SuppressWarnings("unused")
	public String[] indexName;
	/** {@link DBColumn#uniqueIndexName()} */
	@SuppressWarnings("unused")
	public String[] uniqueIndexName;
	/** {@link DBColumn#sort()} */
	public int      sort;
	/** {@link DBColumn#defaultValue()} */
	public String   defaultValue;

	public Field          field;
	public FieldConverter fieldConverter;

    /**
     * Any reflection exception is printed and null is returned, which bindArgs then handles like a
     * null field value.
     */
    public Object getFieldValue(Object object){
        Object val = null;
        try {
            field.setAccessible(true);
            val = field.get(object);
        }catch (Exception e){
            e.printStackTrace();
        }
        return val;
    }

	/**
	 * Create a column type from a field & its annotation.
	 * 
	 * @param field The field object (reflection).
	 * @param dbColumn The DBColumn annotation.
	 */
	public static ColumnType fieldToColumn(Field field, DBColumn dbColumn) {
		ColumnType config = new ColumnType();
		config.field = field;
		config.name = DatabaseUtils.defaultIfBlank(dbColumn.name(), field.getName());
		// The lookup uses the declared type exactly, so only the eight mapped types are accepted.
		FieldConverter fieldConverter = converter.get(field.getType());
		if (fieldConverter == null) {
			throw new IllegalArgumentException("Unsupported field type for " + field.getName());
		}
		config.fieldConverter = fieldConverter;

		String defaultValue = dbColumn.defaultValue();
		// When the annotation's default equals this marker string, defaultValue stays null.
		if (!"_ali_sqlite_val_".equals(defaultValue)) {
			config.defaultValue = defaultValue;
		}
		config.nullable = dbColumn.nullable();
		config.id = dbColumn.id();
		config.sort = dbColumn.sort();
		config.indexName = findIndexName(dbColumn.indexName());
		config.uniqueIndexName = findIndexName(dbColumn.uniqueIndexName());
		return config;
	}

	/**
	 * Splits a comma-separated list without trimming, so "a,b" gives ["a","b"] and "a, b" gives
	 * ["a"," b"]; null or empty input gives an empty array.
	 */
	private static String[] findIndexName(String indexName) {
		if (indexName == null || indexName.length() == 0) {
			return new String[0];
		} else if (indexName.contains(SEP_COMMA)) {
			return indexName.split(SEP_COMMA);
		} else {
			return new String[] { indexName };
		}
	}
	
	/**
	 * Returns null for fields without DBColumn; TableInfo.extractColumns relies on that null to
	 * skip them.
	 */
	public static ColumnType fieldToColumn(Field field) {
		ColumnType config = null;
		DBColumn dbColumn = field.getAnnotation(DBColumn.class);
		if (dbColumn != null) {
			config = fieldToColumn(field, dbColumn);
		}
		return config;
	}

}
