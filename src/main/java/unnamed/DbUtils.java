package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.bee.DatabaseUtils;
import com.alibaba.bee.impl.table.ColumnType;
import com.alibaba.bee.impl.table.TableEntry;
import com.alibaba.bee.impl.table.TableInfo;

import java.io.File;
import java.io.FileFilter;

public class DbUtils {
    /**
     * One file per user, e.g. user id "42" gives "lwdbUsr42_v4.db". A null or empty id throws
     * IllegalArgumentException.
     */
    public static String currentDbName() {
        String userId = AppContextHolder.getInstance().getUserId();
        if (TextUtils.isEmpty(userId)) {
            Log.e("LWDB", "getSQLiteHelper userId null");
            throw new IllegalArgumentException("getSQLiteHelper userId null");
        }
        return String.format("lwdbUsr%s_v4.db", userId);
    }

    public static String getTableName2(Class<? extends TableEntry> clazz) {
        TableInfo<?> table = DatabaseUtils.getTableInfo(clazz);
        return table.getTableName();
    }

    // A cursor holding every column is read by position, otherwise by column name.
    static void fillObject(Class<? extends TableEntry> clazz, Object object, Cursor cursor) {

        TableInfo<?> table = DatabaseUtils.getTableInfo(clazz);
        ColumnType[] columns = table.getColumnTypes();
        int length = columns.length;
        // Positional mode assumes the cursor's columns come in the same order as the table's
        // column types. A same-sized projection in another order would map values to the wrong
        // fields.
        boolean fullMode = cursor.getColumnCount() == length;

        for (int i = 0; i < length; i++) {
            ColumnType column = columns[i];
            int index = fullMode ? i : cursor.getColumnIndex(column.name);
            // Columns absent from a partial projection are skipped, and their fields keep their
            // current value.
            if (index < 0) {
                continue;
            }
            try {
                column.field.setAccessible(true);
                Object temp = column.fieldConverter.resultToJava(cursor, index);
                // When the converter returns null, the field keeps its current value.
                if (temp != null) {
                    column.field.set(object, temp);
                }
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    static String buildInsertSql(Class<? extends TableEntry> clazz, String tableName) {
        return DatabaseUtils.getInsertStatement(clazz, tableName);
    }
    
    static String buildUpdateByIdSql(Class<? extends TableEntry> clazz, String tableName) {
        // Appends " where  _id=? ", so the row id is the last bound argument.
        return buildUpdateSql(clazz, tableName, " _id=? ");
    }

    /**
     * whereClause is appended verbatim after " where ".
     */
    static String buildUpdateSql(Class<? extends TableEntry> clazz, String tableName, String whereClause) {
        StringBuilder updateSql = new StringBuilder(DatabaseUtils.getUpdateStatement(clazz, tableName));
        updateSql.append(" where ");
        updateSql.append(whereClause);
        return updateSql.toString();
    }


    /**
     * Deletes the database file, its SQLite side files (-journal, -shm, -wal), the "-encrypt"
     * file, and any "<name>-mj*" files in the same directory. Returns true if at least one
     * deletion succeeded and false for null.
     */
    static boolean deleteDbFiles(final File file) {

        boolean result = false;
        if (file != null) {
            result |= file.delete();

            result |= new File(file.getPath() + "-journal").delete();
            result |= new File(file.getPath() + "-shm").delete();
            result |= new File(file.getPath() + "-wal").delete();
            result |= new File(file.getPath() + "-encrypt").delete();

            File parent = file.getParentFile();
            if (parent != null) {
                final String prefix = file.getName() + "-mj";
                FileFilter filter = new FileFilter() {
                    @Override
                    public boolean accept(File candidate) {
                        return candidate.getName().startsWith(prefix);
                    }
                };
                File[] masterJournals = parent.listFiles(filter);
                if (masterJournals != null) {
                    for (File masterJournal : masterJournals) {
                        result |= masterJournal.delete();
                    }
                }
            }
        }
        return result;
    }


    /**
     * E.g. key "id" with 3 values gives "id not in (? , ? , ? )". Only the array length is used.
     * An empty array gives "id not in (" with no closing parenthesis.
     */
    public static String notInClause(final String key, final String[] notIn) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(key + " not in (");
        for (int i = 0; i < notIn.length; i++) {
            stringBuilder.append("? ");
            if (i == notIn.length - 1) {
                stringBuilder.append(")");
            } else {
                stringBuilder.append(", ");
            }
        }
        return stringBuilder.toString();
    }

    /**
     * Same shape as notInClause, e.g. "id in (? , ? )" for two values. Only the array length is
     * used.
     */
    public static String inClause(final String key, final String[] notIn) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(key + " in (");
        for (int i = 0; i < notIn.length; i++) {
            stringBuilder.append("? ");
            if (i == notIn.length - 1) {
                stringBuilder.append(")");
            } else {
                stringBuilder.append(", ");
            }
        }
        return stringBuilder.toString();
    }

    /**
     * suppose keys and values are paired as order
     */
    public static String andClause(final String... keys) {
        StringBuilder stringBuilder = new StringBuilder();
        String op = " ";
        for (String key : keys) {
            stringBuilder.append(op);
            stringBuilder.append(key);
            stringBuilder.append("=? ");
            op = " AND ";
        }
        return stringBuilder.toString();
    }

    /**
     * Same as andClause, joined with " or ".
     */
    public static String orClause(final String... keys) {
        StringBuilder stringBuilder = new StringBuilder();
        String op = " ";
        for (String key : keys) {
            stringBuilder.append(op);
            stringBuilder.append(key);
            stringBuilder.append("=? ");
            op = " or ";
        }
        return stringBuilder.toString();
    }

    /**
     * E.g. "name=ifnull(?, name)": binding null keeps the column's current value.
     */
    public static String ifNullClause(final String key) {
        return key + "=ifnull(?, " + key + ")";
    }

    public static String nullToEmpty(final String value) {
        return value == null ? "" : value;
    }

    public static String toStringOrEmpty(final Object value) {
        return value == null ? "" : String.valueOf(value);
    }

    //-------------------------------------------------------------------------
    // Resetting database key
    //-------------------------------------------------------------------------

    public static void resetDbKey(Context context) {
        String userId = AppContextHolder.getInstance().getUserId();

        if (!TextUtils.isEmpty(userId)) {
            String dbName = currentDbName();

            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            String oldKey = sp.getString(dbName, "");

            DeviceCipherGenerator dbCipherGenerator = new DeviceCipherGenerator();
            String newKey = DeviceCipherGenerator.md5(dbCipherGenerator.generate());

            if (TextUtils.isEmpty(oldKey)) {
                // commit() writes the preference synchronously.
                sp.edit().putString(dbName, newKey).commit();
            } else {
                if (!oldKey.equals(newKey)) {
                    Log.e("IMDatabase", "file is encrypted or is not a database");

                    File file = context.getDatabasePath(currentDbName());
                    deleteDbFiles(file);
                }

            }
        }
    }

    public static void logError(String msg, Throwable tr) {
        Logger2.errorOrFile("DB", msg, tr, true);
    }

    /**
     * Any exception, including the missing-user-id one from currentDbName, is logged instead of
     * thrown.
     */
    public static void deleteDatabase(Context context) {

        try {
            File file = context.getDatabasePath(currentDbName());
            deleteDbFiles(file);
        } catch (Exception e) {
            Logger2.errorOrFile("COMMON-DB", "delete database error", e, true);
        }
    }

}
