package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteFullException;
import android.util.Log;

import com.alibaba.bee.DBManager;
import com.alibaba.bee.DatabaseUtils;
import com.alibaba.bee.SQLiteStatement;
import com.alibaba.bee.impl.table.BaseTableEntry;
import com.alibaba.bee.impl.table.TableEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * Repository backed by the DBManager singleton. Each call resolves the database name again from
 * the current user id, while the table name is fixed once in the constructor.
 */
public class DefaultDbRepository<T extends BaseTableEntry> implements DbRepository {

    private final Class<T> entityClass;
    private final String tableName;
    private final TableNameGenerator tableNameGenerator;
    

    /**
     * Uses the app context, encryption on, and TableNameResolver2 for table naming.
     */
    public DefaultDbRepository(Class<T> entityClass) {
        this(AppContextHolder.getInstance().getContext(), entityClass, true, new TableNameResolver2());
    }

    public DefaultDbRepository(Class<T> entityClass, TableNameGenerator tableNameGenerator) {
        this(AppContextHolder.getInstance().getContext(), entityClass, true, tableNameGenerator);
    }

    public DefaultDbRepository(Context context, Class<T> entityClass, boolean cryptEnabled, TableNameGenerator tableNameGenerator) {
        this.entityClass = entityClass;
        
        // Both calls act on the shared DBManager singleton, not on this repository alone, and run
        // again every time a repository is built.
        DBManager.getInstance().init(context);
        DBManager.getInstance().setCryptEnabled(cryptEnabled, new DeviceCipherGenerator());
        
        this.tableNameGenerator = tableNameGenerator;
        // Cached here for queries and writes; getTableName and the compile methods call the
        // generator again instead.
        this.tableName = this.tableNameGenerator.generateTableName(this.entityClass);
    }

    @Override
    public TableEntry queryFirst(String selection, String[] selectionArgs) {
        return findFirst(selection, selectionArgs);
    }

    @Override
    public FluentList<T> query5(String selection, String[] selectionArgs) {
        return query3(selection, selectionArgs, null, null);
    }

    @Override
    public FluentList<T> query4(String selection, String[] selectionArgs, String sortOrder) {
        return query3(selection, selectionArgs, sortOrder, null);
    }

    @Override
    public FluentList<T> query3(String selection, String[] selectionArgs, String sortOrder, String limit) {
        // Asks for every mapped column, so fillObject can read by position when the cursor's
        // column count matches the table's column count.
        String[] columns = DatabaseUtils.getColumnNames(entityClass);
        return queryList(columns, selection, selectionArgs, sortOrder, limit);
    }

    @Override
    public FluentList<T> query2(String[] projection, String selection, String[] selectionArgs, String sortOrder, String limit) {
        return queryList(projection, selection, selectionArgs, sortOrder, limit);
    }

    /**
     * Limit "0,1" means offset 0, count 1, so at most one row is read. Returns null when nothing
     * matches.
     */
    public T findFirst(String selection, String[] selectionArgs) {
        FluentList<T> all = query3(selection, selectionArgs, null, "0,1");
        return all != null && all.size() > 0 ? all.get(0) : null;
    }

    private FluentList<T> queryList(String[] projection, String selection, String[] selectionArgs, String sortOrder, String limit) {
        String dbName = currentDbName();
        // readEntities closes this cursor and turns a null cursor into an empty list, so the
        // result is never null.
        Cursor cursor = DBManager.getInstance().query(dbName, entityClass, tableName, projection, selection, selectionArgs, sortOrder, limit);
        List<T> entityList = readEntities(entityClass, cursor);
        return new FluentList<>(entityList);
    }

    @Override
    public Cursor rawQuery(String sql, String[] selectionArgs) {
        String dbName = currentDbName();
        return DBManager.getInstance().queryRaw(dbName, entityClass, sql, selectionArgs);
    }

    @Override
    public int count2(String column, String selection, String[] selectionArgs) {
        String dbName = currentDbName();
        // column is spliced into the SQL text as count(column); only selection values are bound
        // through selectionArgs. Returns 0 for a null or empty cursor.
        Cursor cursor = DBManager.getInstance().query(dbName, entityClass, tableName, new String[]{"count(" + column + ")"}, selection, selectionArgs, null, null);
        int count = 0;
        if (cursor != null) {
            int countIndex = 0;
            if (cursor.moveToNext()) {
                count = cursor.getInt(countIndex);
            }
            cursor.close();
        }
        return count;
    }

    @Override
    public int sum2(String column, String selection, String[] selectionArgs) {
        String dbName = currentDbName();
        // With no matching rows SUM yields NULL, which getInt reads as 0 on Android's SQLite
        // cursor. The result is read as an int.
        Cursor cursor = DBManager.getInstance().query(dbName, entityClass, tableName, new String[]{"sum(" + column + ")"}, selection, selectionArgs, null, null);
        int sum = 0;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                sum = cursor.getInt(0);
            }
            cursor.close();
        }
        return sum;
    }

    @Override
    public boolean exists(String selection, String[] selectionArgs) {
        String dbName = currentDbName();
        // At most one row is fetched ("0,1"); existence means that a row came back.
        Cursor cursor = DBManager.getInstance().query(dbName, entityClass, tableName, DatabaseUtils.getColumnNames(entityClass), selection, selectionArgs, null, "0,1");
        boolean exist = false;
        if (cursor != null) {
            exist = cursor.moveToNext();
            cursor.close();
        }
        return exist;
    }

    @Override
    public long insert2(ContentValues contentValues) {
        String dbName = currentDbName();
        return DBManager.getInstance().insert(dbName, entityClass, tableName, contentValues);
    }

    @Override
    public int update2(ContentValues contentValues, String whereClause, String[] whereArgs) {
        String dbName = currentDbName();
        return DBManager.getInstance().update(dbName, entityClass, tableName, contentValues, whereClause, whereArgs);
    }

    @Override
    public int delete2(String whereClause, String[] whereArgs) {
        String dbName = currentDbName();
        int result = 0;
        try {
            // Only SQLiteFullException is caught: it is logged and reported as 0 rows deleted. Any
            // other exception propagates.
            result = DBManager.getInstance().delete(dbName, entityClass, tableName, whereClause, whereArgs);
        } catch (SQLiteFullException e) {
            Log.e("TYPE_DB_CHAT_DELETE", "db error", e);
        }
        return result;
    }

    @Override
    public SQLiteStatement compileStatement2(String sql) {
        String dbName = currentDbName();
        return DBManager.getInstance().compileStatement(dbName, entityClass, sql);
    }

    @Override
    public SQLiteStatement compileUpdateStatement() {
        // Asks the generator on every call rather than reading the cached tableName. The two agree
        // only if the generator returns the same name for a class each time.
        String tableName = tableNameGenerator.generateTableName(entityClass);
        return buildUpdateStatement(tableName);
    }

    /**
     * The statement ends with "where  _id=?", so the row id is bound after all the column values.
     */
    public SQLiteStatement buildUpdateStatement(String tableName) {
        String sql = DbUtils.buildUpdateByIdSql(entityClass, tableName);
        return compileStatement2(sql);
    }

    @Override
    public SQLiteStatement compileInsertStatement() {
        String tableName = tableNameGenerator.generateTableName(entityClass);
        return buildInsertStatement(tableName);
    }

    public SQLiteStatement buildInsertStatement(String tableName) {
        String sql = DbUtils.buildInsertSql(entityClass, tableName);
        return compileStatement2(sql);
    }

    @Override
    public String getTableName() {
        return tableNameGenerator.generateTableName(entityClass);
    }

    @Override
    public void beginTransaction2() {
        String dbName = currentDbName();
        DBManager.getInstance().beginTransaction(dbName);
    }

    @Override
    public void endTransaction2() {
        String dbName = currentDbName();
        DBManager.getInstance().endTransaction(dbName);
    }

    @Override
    public void setTransactionSuccessful2() {
        String dbName = currentDbName();
        DBManager.getInstance().setTransactionSuccessful(dbName);
    }

    /**
     * Builds one entity per row. A row whose entity cannot be instantiated is skipped. An
     * IllegalStateException stops reading and keeps the rows read so far. The cursor is always
     * closed.
     */
    private List<T> readEntities(Class<T> clazz, Cursor cursor) {
        List<T> result = new ArrayList<T>();
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    T item = null;
                    try {
                        // Needs an accessible no-arg constructor on T.
                        item = clazz.newInstance();
                        DbUtils.fillObject(clazz, item, cursor);
                    } catch (InstantiationException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                    if (item != null) {
                        result.add(item);
                    }

                }
            } catch (IllegalStateException e) {
                Log.e("TYPE_DB_COMMON", "fillListWithCursor error" + clazz.toString(), e);
            } finally {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Throws IllegalArgumentException when no user id is set, so every database call here fails in
     * that state.
     */
    protected String currentDbName() {
        return DbUtils.currentDbName();
    }
}
