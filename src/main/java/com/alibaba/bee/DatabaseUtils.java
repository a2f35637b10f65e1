package com.alibaba.bee;

import android.text.TextUtils;

import com.alibaba.bee.impl.TableClassPool;
import com.alibaba.bee.impl.table.ColumnType;
import com.alibaba.bee.impl.table.DataType;
import com.alibaba.bee.impl.table.TableEntry;
import com.alibaba.bee.impl.table.TableInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Static utility methods for building SQL statements.
 */
public class DatabaseUtils {
    /**
     * no conflict action specified
     */
    public static final int CONFLICT_NONE = 0;
    /**
     * abort transaction, and back out changes that occurred as a result of this
     * statement. Corresponds to {@link android.database.sqlite.SQLiteDatabase#CONFLICT_ROLLBACK}.
     */
    public static final int CONFLICT_ROLLBACK = 1;
    /**
     * abort this statement, and back out changes that occurred as a result of
     * this statement, but the transaction will remain active.Corresponds to
     * {@link android.database.sqlite.SQLiteDatabase#CONFLICT_ABORT}.
     */
    public static final int CONFLICT_ABORT = 2;
    /**
     * fail this statement, but statement does not back changes that have
     * already occurred. Corresponds to {@link android.database.sqlite.SQLiteDatabase#CONFLICT_FAIL}.
     */
    public static final int CONFLICT_FAIL = 3;
    /**
     * ignore the constraint that caused this statement fail, and continue
     * processing with the next row. Corresponds to{@link android.database.sqlite.SQLiteDatabase#CONFLICT_IGNORE}
     * .
     */
    public static final int CONFLICT_IGNORE = 4;
    /**
     * delete pre-existing rows that are causing the constraint violation,then
     * insert the new row. Corresponds to{@link android.database.sqlite.SQLiteDatabase#CONFLICT_REPLACE}.
     */
    public static final int CONFLICT_REPLACE = 5;
    /**
     * SQL fragments for each conflict algorithm, indexed by the CONFLICT_ constants
     */
    private static final String[] CONFLICT_VALUES = new String[]{"", " OR ROLLBACK ", " OR ABORT ", " OR FAIL ", " OR IGNORE ", " OR REPLACE "};

    /**
     * Delegates to the platform escaper. It wraps the value in single quotes and doubles any inner
     * quote, so "user" becomes 'user' and "o'k" becomes 'o''k'. Every table name in the statements
     * below is written in this quoted form.
     */
    public static void appendEscapedString(StringBuilder sb, String sqlString) {
        android.database.DatabaseUtils.appendEscapedSQLString(sb, sqlString);
    }

    /**
     * Default if empty.
     *
     * @param newValue     the new value
     * @param defaultValue the default value
     * @return the string
     */
    public static String defaultIfBlank(String newValue, String defaultValue) {
        // Only null or a zero-length string falls back to the default; a string of spaces is
        // returned unchanged.
        return newValue == null || newValue.length() == 0 ? defaultValue
                : newValue;
    }

    /**
     * Returns 0 for null, empty, non-numeric or out-of-range input, and for surrounding spaces,
     * since parseInt does not trim. "12" gives 12, while " 2" and "3000000000" both give 0.
     */
    public static int toInt(String str) {
        int value = 0;
        if (!TextUtils.isEmpty(str)) {
            try {
                value = Integer.parseInt(str);
            } catch (NumberFormatException e) {
            }
        }
        return value;
    }

    /**
     * Gets the creates the table statement.
     *
     * @param entryClass the entry class
     * @param tName      the table name
     * @return the creates the table statement
     */
    public static String getCreateTableStatement(
            Class<? extends TableEntry> entryClass, String tName) {
        TableInfo<?> tableInfo = getTableInfo(entryClass);
        // An empty name falls back to the table name from the entry's table info.
        if (TextUtils.isEmpty(tName)) {
            tName = tableInfo.getTableName();
        }
        StringBuilder sb = new StringBuilder(256);
        sb.append("CREATE TABLE IF NOT EXISTS ");
        appendEscapedString(sb, tName);
        sb.append('(');
        boolean first = true;
        // Columns are written in getColumnTypes order, for example CREATE TABLE IF NOT EXISTS
        // 'msg'(a TEXT NOT NULL,b INTEGER).
        for (ColumnType columnType : tableInfo.getColumnTypes()) {
            if (first)
                first = false;
            else
                sb.append(",");
            appendColumnArg(columnType, sb);
        }
        sb.append(')');
        return sb.toString();
    }

    /**
     * Gets the drops the table statement.
     *
     * @param tName the table name
     * @return the drops the table statement
     */
    public static String getDropTableStatement(String tName) {
        StringBuilder sb = new StringBuilder(32);
        sb.append("DROP TABLE IF EXISTS ");
        appendEscapedString(sb, tName);
        return sb.toString();
    }

    /**
     * Gets the clear table statement.
     *
     * @param tableName the table name
     * @return the clear table statement
     */
    public static String getClearTableStatement(String tableName) {
        StringBuilder sb = new StringBuilder();
        sb.append("DELETE FROM ");
        appendEscapedString(sb, tableName);
        return sb.toString();
    }

    /**
     * Gets the drop index statement.
     *
     * @param indexName the index name
     * @return the drop index statement
     */
    public static String getDropIndexStatement(String indexName) {
        // The index name is appended unquoted, the same way CREATE INDEX writes it, so both
        // produce the same identifier.
        return "DROP INDEX " + indexName;
    }

    /**
     * Gets the insert statement.
     *
     * @param entryClass the entry class
     * @param tName      the table name
     * @return the insert statement
     */
    public static String getInsertStatement(Class<? extends TableEntry> entryClass, String tName) {
        // CONFLICT_NONE selects the empty fragment, giving a plain "INSERT INTO".
        return getInsertWithOnConflict(entryClass, tName, CONFLICT_NONE);
    }

    /**
     * Gets the replace statement.
     *
     * @param entryClass the entry class
     * @param tName      the table name
     * @return the replace statement
     */
    public static String getReplaceStatement(Class<? extends TableEntry> entryClass, String tName) {
        return getInsertWithOnConflict(entryClass, tName, CONFLICT_REPLACE);
    }

    /**
     * Gets the replace statement.
     *
     * @param entryClass the entry class
     * @param tName      the table name
     * @return the replace statement
     */
    public static String getReplaceStatementWithId(Class<? extends TableEntry> entryClass, String tName) {
        // Unlike getReplaceStatement, this keeps the id column in the column list and the
        // placeholders.
        return getInsertWithOnConflict(getTableInfo(entryClass), tName, CONFLICT_REPLACE, true);
    }

    /**
     * Gets the insert with on conflict.
     *
     * @param entryClass the entry class
     * @param tName      the table name
     * @param onConflict the on conflict
     * @return the insert with on conflict
     */
    public static String getInsertWithOnConflict(Class<? extends TableEntry> entryClass, String tName, int onConflict) {
        // onConflict indexes CONFLICT_VALUES directly, so only 0 to 5 are valid; any other value
        // throws ArrayIndexOutOfBoundsException.
        return getInsertWithOnConflict(getTableInfo(entryClass), tName, onConflict, false);
    }

    /**
     * Gets the insert with on conflict.
     *
     * @param tableInfo           the table info
     * @param tName               the t name
     * @param onConflict          the on conflict
     * @param containsIdAttribute have _id attribute
     * @return the insert with on conflict
     */
    private static String getInsertWithOnConflict(TableInfo<?> tableInfo,
                                                  String tName, int onConflict, boolean containsIdAttribute) {
        if (TextUtils.isEmpty(tName)) {
            tName = tableInfo.getTableName();
        }
        StringBuilder sb = new StringBuilder(128);
        sb.append("INSERT");
        // With CONFLICT_REPLACE and columns a and b this builds "INSERT OR REPLACE  INTO
        // 'tbl'(a,b) VALUES (?,?)". The doubled space comes from the fragment's trailing space.
        sb.append(CONFLICT_VALUES[onConflict]);
        sb.append(" INTO ");
        appendEscapedString(sb, tName);
        sb.append('(');
        boolean first = true;
        StringBuilder params = new StringBuilder(32);
        // One "?" is added per emitted column, in column order, so bind indexes follow
        // getColumnTypes with id columns skipped unless containsIdAttribute is set.
        for (ColumnType columnType : tableInfo.getColumnTypes()) {
            // id field is not used for insert values. it's auto-increment
            if (!columnType.id || containsIdAttribute) {
                if (first) {
                    first = false;
                    params.append("?");
                } else {
                    sb.append(",");
                    params.append(",?");
                }
                sb.append(columnType.name);
            }
        }
        sb.append(") VALUES (");
        sb.append(params);
        sb.append(')');
        return sb.toString();
    }

    /**
     * Gets the update statement.
     *
     * @param entryClass the entry class
     * @param tName      the table name
     * @return the update statement
     */
    public static String getUpdateStatement(Class<? extends TableEntry> entryClass, String tName) {
        TableInfo<?> tableInfo = getTableInfo(entryClass);
        return getUpdateStatement(tableInfo, tName);
    }

    /**
     * Gets the update statement.
     *
     * @param tableInfo the table info
     * @param tName     the table name
     * @return the update statement
     */
    private static String getUpdateStatement(TableInfo<? extends TableEntry> tableInfo,
                                             String tName) {
        if (TextUtils.isEmpty(tName)) {
            tName = tableInfo.getTableName();
        }
        StringBuilder sb = new StringBuilder(128);
        sb.append("UPDATE ");
        appendEscapedString(sb, tName);
        // The result ends after the SET list and contains no WHERE clause. Any row filter must be
        // appended to it, and bind order is the non-id columns in getColumnTypes order.
        sb.append(" SET ");
        boolean first = true;
        for (ColumnType columnType : tableInfo.getColumnTypes()) {
            // id field is not used for update values. it's auto-increment
            if (!columnType.id) {
                if (first) {
                    first = false;
                } else {
                    sb.append(",");
                }
                sb.append(columnType.name);
                sb.append("=?");
            }
        }
        return sb.toString();
    }

    /**
     * Append column arg.
     *
     * @param ct the ct
     * @param sb the sb
     */
    private static void appendColumnArg(ColumnType ct, StringBuilder sb) {
        DataType type = ct.fieldConverter.getDataType();
        sb.append(ct.name);
        // An id column ignores its converter type, default and nullable settings and is always an
        // autoincrement integer primary key.
        if (ct.id) {
            sb.append(" INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT");
        } else {
            sb.append(" ");
            sb.append(type.getValue());
            String defaultValue = ct.defaultValue;
            if (defaultValue != null) {
                sb.append(" DEFAULT ");
                // TEXT defaults are quoted and escaped, so abc becomes DEFAULT 'abc'. Defaults of
                // other types are inserted raw and must already be valid SQL literals, for example
                // 0.
                if (type == DataType.TEXT) {
                    appendEscapedString(sb, defaultValue.toString());
                } else {
                    sb.append(defaultValue);
                }
            }
            if (!ct.nullable) {
                sb.append(" NOT NULL");
            }
        }
    }

    /**
     * Gets the adds the column statement.
     *
     * @param tName the table name
     * @param ct    the column type
     * @return the adds the column statement
     */
    public static String getAddColumnStatement(String tName, ColumnType ct) {
        String sql = null;
        // A null column type yields a null statement rather than an exception.
        if (ct != null) {
            StringBuilder sb = new StringBuilder(128);
            sb.append("ALTER TABLE ");
            appendEscapedString(sb, tName);
            sb.append(" ADD ");
            // This reuses the CREATE TABLE column definition. SQLite only accepts an added NOT
            // NULL column if it has a non-null DEFAULT.
            appendColumnArg(ct, sb);
            sql = sb.toString();
        }
        return sql;
    }

    /**
     * Gets the column names.
     *
     * @param entryClass the table class
     * @return the column names
     */
    public static String[] getColumnNames(Class<? extends TableEntry> entryClass) {
        return getTableInfo(entryClass).getColumnNames();
    }

    /**
     * Gets the table name.
     *
     * @param sql the sql string
     * @return the table name
     */
    public static String getTableName(String sql) {
        // Only INSERT, REPLACE (matched by their first three letters) and SELECT are parsed;
        // anything else, or any statement shorter than 14 characters after trimming, returns null.
        // A null sql throws a NullPointerException.
        String result = null;
        sql = sql.trim();
        int len = sql.length();
        if (len >= 14) {
            String command = sql.substring(0, 3).toUpperCase();
            if (command.equals("INS") || command.equals("REP")) {
                // For "INSERT INTO 'user'(a) VALUES (?)", the first "(" is at 18 and firstPart is
                // " INTO 'user'". " INTO " is found at 0, so the slice is 12 to 18, giving 'user'
                // and then user. Parentheses before index 14 are not considered.
                int firstParenthesesIdx = sql.indexOf("(", 14);
                if (firstParenthesesIdx != -1) {
                    String firstPart = sql.substring(6, firstParenthesesIdx);
                    // Searching firstPart for " INTO " also handles conflict clauses such as
                    // "INSERT OR REPLACE  INTO".
                    int startTableNameIdx = firstPart.toUpperCase().indexOf(" INTO ");
                    if (startTableNameIdx != -1) {
                        // offset of firstPart (6) plus the length of " INTO " (6)
                        result = sql.substring(startTableNameIdx + 12, firstParenthesesIdx);
                        result = result.trim();
                        result = trimQuotes(result);
                    }
                }
            } else if (command.equals("SEL")) {
                String upper = sql.toUpperCase();
                // The keyword must be " FROM " with plain spaces on both sides. Tabs or newlines
                // around it are not matched.
                int fromIdx = upper.indexOf(" FROM ", 8);
                if (fromIdx != -1) {
                    fromIdx += " FROM ".length();
                    String tn = upper.substring(fromIdx).trim();
                    // Because sql was trimmed first, this difference counts only the whitespace
                    // between FROM and the table name.
                    int startTrimIdx = len - fromIdx - tn.length();
                    // Only the first space-delimited token after FROM is taken, so "FROM a,b"
                    // yields "a,b".
                    int endSpaceIdx = tn.indexOf(" ");
                    if (endSpaceIdx == -1) {
                        endSpaceIdx = tn.length();
                    }
                    // Offsets are taken from the upper-cased copy, but the text is cut from the
                    // original, so the name keeps its case. For "SELECT * FROM 'Msg' WHERE x=1"
                    // the slice runs from 14 to 19, giving 'Msg' and then Msg.
                    tn = sql.substring(fromIdx, endSpaceIdx+fromIdx+startTrimIdx);
                    tn = tn.trim();
                    if(tn.endsWith(";")){
                        tn = tn.substring(0, tn.length()-1);
                    }
                    result = trimQuotes(tn);
                }
            }
        }
        return result;
    }

    /**
     * Removes '(single quotes) from a string.
     *
     * @param str
     * @return str with '(single quotes) removed
     */
    private static String trimQuotes(String str) {
        int len = str.length();
        // Strips one pair of enclosing single quotes only; doubled inner quotes stay as they are,
        // so 'o''k' gives o''k.
        if (len > 1
                && str.charAt(0) == '\'' && str.charAt(len - 1) == '\'') {
            str = str.substring(1, len - 1);
        }
        return str;
    }

    /**
     * Gets the table info.
     *
     * @param entryClass the entry class
     * @return the table info
     */
    public static TableInfo<?> getTableInfo(
            Class<? extends TableEntry> entryClass) {
        TableInfo<?> tableInfo = TableClassPool.getInstance().getAndSet(entryClass);
        // A null from the pool means the class cannot be mapped to a table, which is reported as
        // an IllegalArgumentException.
        if (tableInfo == null) {
            throw new IllegalArgumentException("Class "
                    + entryClass.getSimpleName() + " is not a valid TableEntry");
        }
        return tableInfo;
    }

    /**
     * Gets the creates the index statements.
     *
     * @param entryClass the entry class
     * @param tName      the table name
     * @return the creates the index statements
     */
    public static List<String> getCreateIndexStatements(Class<? extends TableEntry> entryClass, String tName) {
        List<String> statements = new ArrayList<String>();
        TableInfo<?> tableInfo = getTableInfo(entryClass);
        Map<String, List<IndexInfo>> indexMap = new HashMap<String, List<IndexInfo>>();
        Map<String, List<IndexInfo>> uniIndexMap = new HashMap<String, List<IndexInfo>>();
        // Index names are built from the tName passed in, before the fallback below. A null tName
        // leaves them unprefixed, and an empty tName gives them a leading "_".
        for (ColumnType columnType : tableInfo.getColumnTypes()) {
            addIndexInfo(tName, columnType, indexMap, false);
            addIndexInfo(tName, columnType, uniIndexMap, true);
        }
        if (TextUtils.isEmpty(tName)) {
            tName = tableInfo.getTableName();
        }
        // All plain index statements come before all unique ones; the order within each group
        // follows HashMap iteration and is unspecified.
        addCreateIndexStatements(tName, statements, indexMap, false);
        addCreateIndexStatements(tName, statements, uniIndexMap, true);

        return statements;
    }

    /**
     * Adds the create index statements.
     *
     * @param tName     the table name
     * @param statements the statements
     * @param indexMap   the index map
     * @param unique     the unique
     */
    private static void addCreateIndexStatements(String tName,
                                                 List<String> statements, Map<String, List<IndexInfo>> indexMap, boolean unique) {
        StringBuilder sb = new StringBuilder(128);
        Comparator<IndexInfo> comp = new Comparator<IndexInfo>() {
            @Override
            public int compare(IndexInfo lhs, IndexInfo rhs) {
                // Columns of a composite index are sorted by ascending seq. Collections.sort is
                // stable, so equal seqs keep column declaration order.
                return lhs.seq - rhs.seq;
            }
        };
        for (Map.Entry<String, List<IndexInfo>> entry : indexMap.entrySet()) {
            sb.append("CREATE ");
            if (unique) {
                sb.append("UNIQUE ");
            }
            sb.append("INDEX IF NOT EXISTS ");
            sb.append(entry.getKey());
            sb.append(" ON ");
            appendEscapedString(sb, tName);
            sb.append('(');
            boolean first = true;
            List<IndexInfo> indexInfos = entry.getValue();
            // If "idx:2" is on column a and "idx:1" is on column b, the result is "(b,a)".
            Collections.sort(indexInfos, comp);
            for (IndexInfo info : indexInfos) {
                if (first) {
                    first = false;
                } else {
                    sb.append(",");
                }
                sb.append(info.columnName);
            }
            sb.append(')');
            statements.add(sb.toString());
            // The builder is reused for each index, so it is reset after every statement.
            sb.setLength(0);
        }
    }

    /**
     * Adds the index info.
     *
     * @param tName     the table name
     * @param columnType the column type
     * @param indexMap   the index map
     * @param unique     the unique
     */
    private static void addIndexInfo(String tName, ColumnType columnType,
                                     Map<String, List<IndexInfo>> indexMap, boolean unique) {
        String[] indexes;
        if (unique) {
            indexes = columnType.uniqueIndexName;
        } else {
            indexes = columnType.indexName;
        }
        if (indexes != null) {
            String[] configs = indexes;
            // Each entry is "name" or "name:seq", and entries with the same name across columns
            // merge into one composite index.
            for (String strIdx : configs) {
                if (!TextUtils.isEmpty(strIdx)) {
                    int colon = strIdx.indexOf(":");
                    // An entry that starts with a colon has no name and is skipped.
                    if (colon == 0) {
                        continue;
                    }
                    String indexName;
                    int indexSeq = 0;
                    if (colon == -1) {
                        indexName = strIdx;
                    } else {
                        indexName = strIdx.substring(0, colon);
                        // The seq part is not trimmed, so "idx: 2" gets seq 0, as does any
                        // non-numeric seq.
                        indexSeq = toInt(strIdx.substring(colon + 1));
                    }
                    indexName = indexName.trim();
                    if (tName != null) {
                        // With tName "msg", the entry "time_idx:1" is keyed "msg_time_idx" with
                        // seq 1.
                        indexName = tName + "_" + indexName;
                    }
                    List<IndexInfo> list = indexMap.get(indexName);
                    if (list == null) {
                        list = new ArrayList<IndexInfo>();
                        indexMap.put(indexName, list);
                    }
                    list.add(new IndexInfo(columnType.name, indexSeq));
                }
            }
        }
    }

    /**
     * Pairs a column with its position inside a named index.
     */
    static class IndexInfo {
        String columnName;
        int seq;

        public IndexInfo(String columnName, int seq) {
            this.columnName = columnName;
            this.seq = seq;
        }
    }
}
