/*
 * Routes every database operation for a named database to one of two SQLite back ends: the
 * platform SQLiteDatabase, or the sqlcrypto SQLiteDatabase when encryption has been enabled. Each
 * table-bound operation first asks DBChecker to check or alter the table for the given entry
 * class, and returns null or 0 when the checker refuses. Open databases are cached in dbPool by
 * name, so each name gets one helper, created on first use. Registered table listeners receive the
 * create, alter and drop notifications, which this package forwards through the package-private
 * onCreate, onAlter and onDrop methods.
 */
package com.alibaba.bee.impl;

import android.annotation.TargetApi;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.bee.CipherGenerator;
import com.alibaba.bee.DBTableListener;
import com.alibaba.bee.DatabaseUtils;
import com.alibaba.bee.SQLiteStatement;
import com.alibaba.bee.SQLiteTransactionListener;
import com.alibaba.bee.impl.table.TableEntry;
import com.alibaba.sqlcrypto.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One instance owns the database pool, the crypt setting and the listener list. Every public call
 * picks its back end by reading isCrypt at the moment of the call.
 */
public class DBAdapter {

    private static final String TAG = "DBAdapter";

    /**
     * Becomes true only after setCryptEnabled has loaded the native library without error.
     */
    private boolean isCrypt = false;

    private Context mContext;

    private DBChecker mChecker;

    /**
     * Maps a database name to its helper. Plain and encrypted helpers share this one map, keyed
     * only by name, so the first access to a name decides which kind of helper that name keeps.
     */
    private ConcurrentHashMap<String, DBHelper> dbPool;

    /**
     * Supplies the password for each new encrypted database. If it is still null when the first
     * encrypted database opens, getSafeDatabase fills it with a DefaultCipherGenerator.
     */
    private CipherGenerator mGenerator;

    /**
     * A synchronized list, so add and remove can run on any thread. The notify methods iterate
     * over a copy of it.
     */
    private List<DBTableListener> mTableListener;

    public DBAdapter(Context context) {
        dbPool = new ConcurrentHashMap<String, DBHelper>();
        mTableListener = Collections.synchronizedList(new ArrayList<DBTableListener>());
        // The application context is kept so the adapter never retains a shorter-lived context
        // passed in by the caller.
        mContext = context.getApplicationContext();
        mChecker = new DBChecker(this);
    }

    /**
     * Sets the flag and the generator only when the library loads. Any Throwable, such as a
     * missing native library, is caught and logged, which leaves the adapter on the plain platform
     * database.
     */
    public void setCryptEnabled(boolean enabled, CipherGenerator generator) {
        try {
            System.loadLibrary("database_sqlcrypto");

            isCrypt = enabled;
            mGenerator = generator;
        } catch (Throwable e) {
            Log.e(TAG, "load database_sqlcrypto error");
        }
    }

    public void addTableListener(DBTableListener listener) {
        if (listener != null) {
            mTableListener.add(listener);
        }
    }

    public void removeTableListener(DBTableListener listener) {
        if (listener != null) {
            mTableListener.remove(listener);
        }
    }

    /**
     * Decides the back end for every operation; true selects the sqlcrypto classes.
     */
    private boolean isSafe() {
        return isCrypt;
    }

    /**
     * Runs a non-distinct query with no GROUP BY or HAVING. It returns null, not an empty cursor,
     * when the checker rejects the table.
     */
    public Cursor query(String dbName, Class<? extends TableEntry> entryClass, String tableName, String[] columns,
                        String selection, String[] selectionArgs, String orderBy, String limit) {

        // The table is checked and, if needed, altered before any SQL runs, so the query sees the
        // columns of the current entry class.
        if (!mChecker.checkAndAlterTable(dbName, entryClass, tableName)){
            return null;
        }

        Cursor cursor;
        if (isSafe()) {
            SQLiteDatabase database = getSafeDatabase(dbName);
            cursor = database.query(false, tableName, columns, selection, selectionArgs, null, null, orderBy, limit);
        } else {
            android.database.sqlite.SQLiteDatabase database = getDatabase(dbName);
            cursor = database.query(false, tableName, columns, selection, selectionArgs, null, null, orderBy, limit);
        }
        return cursor;
    }

    public Cursor query(String dbName, Class<? extends TableEntry> entryClass, boolean distinct, String tableName,
                        String[] columns, String selection, String[] selectionArgs, String groupBy, String having,
                        String orderBy, String limit) {

        if (!mChecker.checkAndAlterTable(dbName, entryClass, tableName)){
            return null;
        }

        Cursor cursor;
        if (isSafe()) {
            SQLiteDatabase database = getSafeDatabase(dbName);
            cursor = database.query(distinct, tableName, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
        } else {
            android.database.sqlite.SQLiteDatabase database = getDatabase(dbName);
            cursor = database.query(distinct, tableName, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
        }
        return cursor;
    }

    /**
     * Runs caller-written SQL. The checker needs a table name, so it is parsed out of the SQL
     * itself.
     */
    public Cursor queryRaw(String dbName, Class<? extends TableEntry> entryClass, String sql, String[] args) {

        // DatabaseUtils.getTableName understands only INSERT/REPLACE ... INTO name( and SELECT ...
        // FROM name. For "SELECT * FROM 'msg' WHERE id=?" it yields msg. A null entryClass skips
        // the check entirely and goes straight to rawQuery.
        if (entryClass != null && !mChecker.checkAndAlterTable(dbName, entryClass, DatabaseUtils.getTableName(sql))){
            return null;
        }

        Cursor cursor;
        if (isSafe()) {
            SQLiteDatabase database = getSafeDatabase(dbName);
            cursor = database.rawQuery(sql, args);
        } else {
            android.database.sqlite.SQLiteDatabase database = getDatabase(dbName);
            cursor = database.rawQuery(sql, args);
        }
        return cursor;
    }

    /**
     * Returns 0 when the checker rejects the table. Otherwise it returns whatever insert returns,
     * which is -1 on failure in the platform API.
     */
    public long insert(String dbName, Class<? extends TableEntry> entryClass, String tableName, ContentValues values) {

        if (!mChecker.checkAndAlterTable(dbName, entryClass, tableName)){
            return 0;
        }

        long result = 0;
        if (isSafe()) {
            SQLiteDatabase database = getSafeDatabase(dbName);
            result = database.insert(tableName, null, values);
        } else {
            android.database.sqlite.SQLiteDatabase database = getDatabase(dbName);
            result = database.insert(tableName, null, values);
        }
        return result;
    }

    /**
     * conflictAlgorithm is passed straight through to the back end. Its value must follow the back
     * end's CONFLICT_ numbering, which the DatabaseUtils constants mirror from 0 to 5.
     */
    @TargetApi(Build.VERSION_CODES.FROYO)
    public long insertWithOnConflict(String dbName, Class<? extends TableEntry> entryClass, String tableName, ContentValues values, int conflictAlgorithm) {

        if (!mChecker.checkAndAlterTable(dbName, entryClass, tableName)){
            return 0;
        }

        long result = 0;
        if (isSafe()) {
            SQLiteDatabase database = getSafeDatabase(dbName);
            result = database.insertWithOnConflict(tableName, null, values, conflictAlgorithm);
        } else {
            android.database.sqlite.SQLiteDatabase database = getDatabase(dbName);
            result = database.insertWithOnConflict(tableName, null, values, conflictAlgorithm);
        }
        return result;
    }

    /**
     * Same check-then-run pattern as insert. replace deletes any conflicting row and then inserts.
     */
    public long replace(String dbName, Class<? extends TableEntry> entryClass, String tableName, ContentValues initialValues) {

        if (!mChecker.checkAndAlterTable(dbName, entryClass, tableName)){
            return 0;
        }

        long result = 0;
        if (isSafe()) {
            SQLiteDatabase database = getSafeDatabase(dbName);
            result = database.replace(tableName, null, initialValues);
        } else {
            android.database.sqlite.SQLiteDatabase database = getDatabase(dbName);
            result = database.replace(tableName, null, initialValues);
        }
        return result;
    }

    /**
     * Returns the number of rows affected, or 0 when the checker rejects the table, so a rejection
     * looks the same as a match of no rows.
     */
    public int update(String dbName, Class<? extends TableEntry> entryClass, String tableName, ContentValues values,
                      String whereClause, String[] whereArgs) {

        if (!mChecker.checkAndAlterTable(dbName, entryClass, tableName)){
            return 0;
        }

        int result = 0;
        if (isSafe()) {
            SQLiteDatabase database = getSafeDatabase(dbName);
            result = database.update(tableName, values, whereClause, whereArgs);
        } else {
            android.database.sqlite.SQLiteDatabase database = getDatabase(dbName);
            result = database.update(tableName, values, whereClause, whereArgs);
        }
        return result;
    }

    /**
     * Like update, but the conflict algorithm is passed to the back end.
     */
    @TargetApi(Build.VERSION_CODES.FROYO)
    public int updateWithOnConflict(String dbName, Class<? extends TableEntry> entryClass, String tableName, ContentValues values,
                                    String whereClause, String[] whereArgs, int conflictAlgorithm) {

        if (!mChecker.checkAndAlterTable(dbName, entryClass, tableName)){
            return 0;
        }

        int result = 0;
        if (isSafe()) {
            SQLiteDatabase database = getSafeDatabase(dbName);
            result = database.updateWithOnConflict(tableName, values, whereClause, whereArgs, conflictAlgorithm);
        } else {
            android.database.sqlite.SQLiteDatabase database = getDatabase(dbName);
            result = database.updateWithOnConflict(tableName, values, whereClause, whereArgs, conflictAlgorithm);
        }
        return result;
    }

    /**
     * A null whereClause deletes every row, following the platform delete contract.
     */
    public int delete(String dbName, Class<? extends TableEntry> entryClass, String tableName, String whereClause,
                      String[] whereArgs) {

        if (!mChecker.checkAndAlterTable(dbName, entryClass, tableName)){
            return 0;
        }

        int result = 0;
        if (isSafe()) {
            SQLiteDatabase database = getSafeDatabase(dbName);
            result = database.delete(tableName, whereClause, whereArgs);
        } else {
            android.database.sqlite.SQLiteDatabase database = getDatabase(dbName);
            result = database.delete(tableName, whereClause, whereArgs);
        }
        return result;
    }

    /**
     * Runs no table check, so schema statements built by DatabaseUtils can run before the table
     * matches its entry class.
     */
    public void execRaw(String dbName, String sql) {
        if (isSafe()) {
            getSafeDatabase(dbName).execSQL(sql);
        } else {
            android.database.sqlite.SQLiteDatabase database = getDatabase(dbName);
            database.execSQL(sql);
        }
    }

    public void execRaw(String dbName, String sql, Object[] bindArgs) {
        if (isSafe()) {
            getSafeDatabase(dbName).execSQL(sql, bindArgs);
        } else {
            android.database.sqlite.SQLiteDatabase database = getDatabase(dbName);
            database.execSQL(sql, bindArgs);
        }
    }

    /**
     * Wraps the compiled statement in SafeSQLiteStatement or BaseSQLiteStatement, so callers use
     * one SQLiteStatement type for both back ends.
     */
    public SQLiteStatement compileStatement(String dbName, Class<? extends TableEntry> entryClass, String sql) {
        if (entryClass != null){
            // The result of the check is ignored here. The statement is compiled whether or not
            // the table passed the check.
            mChecker.checkAndAlterTable(dbName, entryClass, DatabaseUtils.getTableName(sql));
        }

        SQLiteStatement result;
        if (isSafe()) {
            SQLiteDatabase database = getSafeDatabase(dbName);
            com.alibaba.sqlcrypto.sqlite.SQLiteStatement statement = database.compileStatement(sql);
            result = new SafeSQLiteStatement(statement);
        } else {
            android.database.sqlite.SQLiteDatabase database = getDatabase(dbName);
            android.database.sqlite.SQLiteStatement statement = database.compileStatement(sql);
            result = new BaseSQLiteStatement(statement);
        }
        return result;
    }

    /**
     * Runs the runnable inside one transaction on the chosen back end. If the runnable throws,
     * setTransactionSuccessful is skipped and endTransaction in the finally block rolls the work
     * back. The exception then propagates, so the method returns true only when the transaction
     * commits.
     */
    public boolean execInTransaction(final String dbName, Runnable runnable, final SQLiteTransactionListener listener) {

        if (isSafe()) {
            SQLiteDatabase database = getSafeDatabase(dbName);
            try {
                if (listener == null) {
                    database.beginTransaction();
                } else {
                    // Adapts the library-neutral listener to the sqlcrypto listener type,
                    // forwarding onBegin, onCommit and onRollback one to one.
                    database.beginTransactionWithListener(new com.alibaba.sqlcrypto.sqlite.SQLiteTransactionListener() {
                        @Override
                        public void onBegin() {
                            listener.onBegin();
                        }

                        @Override
                        public void onCommit() {
                            listener.onCommit();
                        }

                        @Override
                        public void onRollback() {
                            listener.onRollback();
                        }
                    });
                }
                runnable.run();
                // Must come after runnable.run() and before endTransaction. Without it,
                // endTransaction rolls back even on success.
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        } else {
            // Same sequence as the encrypted branch, but with the platform listener type.
            android.database.sqlite.SQLiteDatabase database = getDatabase(dbName);
            try {
                if (listener == null) {
                    database.beginTransaction();
                } else {
                    database.beginTransactionWithListener(new android.database.sqlite.SQLiteTransactionListener() {

                        @Override
                        public void onBegin() {
                            listener.onBegin();
                        }

                        @Override
                        public void onCommit() {
                            listener.onCommit();
                        }

                        @Override
                        public void onRollback() {
                            listener.onRollback();
                        }

                    });
                }
                runnable.run();
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        }
        return true;
    }

    /**
     * Manual counterpart of execInTransaction. The caller must pair it with endTransaction,
     * calling setTransactionSuccessful in between to commit.
     */
    public void beginTransaction(String dbName) {
        if (isSafe()) {
            getSafeDatabase(dbName).beginTransaction();
        } else {
            android.database.sqlite.SQLiteDatabase database = getDatabase(dbName);
            database.beginTransaction();
        }
    }

    public void setTransactionSuccessful(String dbName) {
        if (isSafe()) {
            getSafeDatabase(dbName).setTransactionSuccessful();
        } else {
            android.database.sqlite.SQLiteDatabase database = getDatabase(dbName);
            database.setTransactionSuccessful();
        }
    }

    public void endTransaction(String dbName) {
        if (isSafe()) {
            getSafeDatabase(dbName).endTransaction();
        } else {
            android.database.sqlite.SQLiteDatabase database = getDatabase(dbName);
            database.endTransaction();
        }
    }

    /**
     * Gets the file path of the named database, which opens that database first if it is not open
     * yet.
     */
    public String getPath(String dbName) {
        if (isSafe()) {
            SQLiteDatabase database = getSafeDatabase(dbName);
            return database.getPath();
        } else {
            android.database.sqlite.SQLiteDatabase database = getDatabase(dbName);
            return database.getPath();
        }
    }

    /**
     * Only the sqlcrypto database exposes a native handle. The plain back end always reports -1.
     */
    public int getSqliteHandler(String dbName) {
        if (isSafe()) {
            SQLiteDatabase database = getSafeDatabase(dbName);
            return database.getSqliteHandler();
        } else {
            return -1;
        }
    }

    /**
     * Delegates to DBChecker and returns its int result unchanged.
     */
    public int checkTable(String dbName, String tableName, Class<? extends TableEntry> entryClass) {
        return mChecker.checkTable(dbName, tableName, entryClass);
    }

    /**
     * An empty or null name throws NullPointerException before the lock is taken.
     */
    private android.database.sqlite.SQLiteDatabase getDatabase(String dbName) {
        if (TextUtils.isEmpty(dbName)) {
            throw new NullPointerException("Database name cannot be null.");
        }
        // The lookup, creation and put run under one lock. Two threads asking for a new name
        // therefore get the same helper instead of each creating one.
        synchronized (this) {
            DBHelper<android.database.sqlite.SQLiteDatabase> holder = dbPool.get(dbName);
            if (holder != null) {
                return holder.getDatabase();
            }
            BaseDBHelper newHolder = new BaseDBHelper(mContext, dbName);
            dbPool.put(dbName, newHolder);

            Log.v(TAG, "init database " + dbName);
            return newHolder.getDatabase();
        }
    }

    /**
     * Same pooling as getDatabase. A new encrypted helper is given its password before it is
     * stored and opened.
     */
    private SQLiteDatabase getSafeDatabase(String dbName) {
        if (TextUtils.isEmpty(dbName)) {
            throw new NullPointerException("Database name cannot be null.");
        }
        synchronized (this) {
            DBHelper<SQLiteDatabase> holder = dbPool.get(dbName);
            if (holder != null) {
                return holder.getDatabase();
            }
            SafeDBHelper newHolder = new SafeDBHelper(mContext, dbName);
            if (mGenerator == null) {
                mGenerator = new DefaultCipherGenerator();
            }
            // generate() runs once for each newly created helper. Later calls for the same name
            // reuse the cached helper and do not ask for a password again.
            newHolder.setPassword(mGenerator.generate());
            dbPool.put(dbName, newHolder);

            Log.v(TAG, "init safe database " + dbName);
            return newHolder.getDatabase();
        }
    }

    /**
     * Obtains the database through the same pool getter and closes it. The helper stays in dbPool
     * under its name.
     */
    void close(String dbName) {
        Log.v(TAG, "database close.");
        if (isSafe()) {
            getSafeDatabase(dbName).close();
        } else {
            android.database.sqlite.SQLiteDatabase database = getDatabase(dbName);
            database.close();
        }
    }

    /**
     * Called within the package when a table is created. Iterating over a snapshot lets a listener
     * add or remove listeners during the callback without a ConcurrentModificationException.
     */
    void onCreate(String dbName, String tableName) {
        if (mTableListener != null && !mTableListener.isEmpty()) {
            for (DBTableListener tableListener : new ArrayList<DBTableListener>(mTableListener)) {
                tableListener.onCreate(dbName, tableName);
            }
        }
    }

    /**
     * Same snapshot iteration as onCreate, used when a table has been altered.
     */
    void onAlter(String dbName, String tableName) {
        if (mTableListener != null && !mTableListener.isEmpty()) {
            for (DBTableListener tableListener : new ArrayList<DBTableListener>(mTableListener)) {
                tableListener.onAlter(dbName, tableName);
            }
        }
    }

    /**
     * Same snapshot iteration as onCreate, used when a table has been dropped.
     */
    void onDrop(String dbName, String tableName) {
        if (mTableListener != null && !mTableListener.isEmpty()) {
            for (DBTableListener tableListener : new ArrayList<DBTableListener>(mTableListener)) {
                tableListener.onDrop(dbName, tableName);
            }
        }
    }
}
