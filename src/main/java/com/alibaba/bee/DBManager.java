/*
 * Offers one process-wide DBManager that forwards each database call unchanged to a single
 * DBAdapter, passing the userId, entry class and SQL arguments straight through. init must run
 * before any other method, because mAdapter stays null until then and every forwarding method
 * dereferences it. Encryption, queries, writes, transactions, table listeners and table checks all
 * go through that same adapter instance. Return values such as cursors, row ids and counts come
 * directly from the adapter.
 */
package com.alibaba.bee;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.alibaba.bee.impl.DBAdapter;
import com.alibaba.bee.impl.table.TableEntry;

/**
 * 数据库管理类,加密需必须先调用init方法初始化
 */
public class DBManager{

    /**
     * These are status codes with distinct values. ALTERED and NOT_MATCH have the same description
     * but are different numbers, so callers must compare the numbers.
     */
    public static final int TABLE_NOT_EXIST = 0;//表不存在
    public static final int TABLE_STATUS_OK = 1;//表结构完好
    public static final int TABLE_COLUMN_ALTERED = 2;//表结构异常
    public static final int TABLE_COLUMN_NOT_MATCH = 3;//表结构异常


    /**
     * The JVM initializes this holder class only on the first getInstance call, which makes
     * creation lazy and thread-safe without locking.
     */
    static class InstanceHolder {
        public static DBManager sInstance = new DBManager();

        private InstanceHolder() {
        }
    }

    public static DBManager getInstance() {
        return InstanceHolder.sInstance;
    }

    /**
     * Stays null until init, so any call made before init throws NullPointerException.
     */
    private DBAdapter mAdapter = null;

    private DBManager() {
    }

    /**
     * Synchronized together with the null check, so concurrent first calls create only one
     * adapter. Later calls are ignored, and their Context is discarded.
     */
    public synchronized void init(Context ctx){
        if(mAdapter == null){
            mAdapter = new DBAdapter(ctx);
        }
    }

    /**
     * Forwards with a null generator, so the adapter decides what to do without one.
     */
    public void setCryptEnabled(boolean enable){
        setCryptEnabled(enable,null);
    }

    public void setCryptEnabled(boolean enable,CipherGenerator generator){
        mAdapter.setCryptEnabled(enable,generator);
    }

    /**
     * The short form fixes distinct to false and passes null for groupBy and having.
     */
    public Cursor query(String userId, Class<? extends TableEntry> clazz,
                        String table, String[] columns, String selection,
                        String[] selectionArgs, String sortOrder,
                        String limit){
        return mAdapter.query(userId, clazz,false,table,columns,selection,selectionArgs,null,null,sortOrder,limit);
    }

    /**
     * The full form passes every argument through in the same order.
     */
    public Cursor query(String userId, Class<? extends TableEntry> clazz,boolean distinct,
                        String table, String[] columns, String selection,
                        String[] selectionArgs, String groupBy, String having,
                        String orderBy, String limit){
        return mAdapter.query(userId,clazz,distinct,table,columns,selection,selectionArgs,groupBy,having,orderBy,limit);
    }

    public Cursor queryRaw(String userId,Class<? extends TableEntry> clazz,
                           String sqlStr,String[] selectionArgs) {
        return mAdapter.queryRaw(userId,clazz,sqlStr, selectionArgs);
    }

    public long insert(String userId,Class<? extends TableEntry> clazz, String table ,ContentValues values){
        return mAdapter.insert(userId,clazz,table,values);
    }

    /**
     * conflictAlgorithm is handed to the adapter unchanged, and this class never checks it.
     */
    public long insertWithOnConflict(String userId, Class<? extends TableEntry> clazz,
                               String table,ContentValues values,int conflictAlgorithm){
        return mAdapter.insertWithOnConflict(userId,clazz,table,values,conflictAlgorithm);
    }

    public long replace(String userId, Class<? extends TableEntry> clazz,String table,
                        ContentValues initialValues){
        return mAdapter.replace(userId, clazz, table, initialValues);
    }

    public int update(String userId, Class<? extends TableEntry> clazz,
                      String table, ContentValues values,
                      String whereClause, String[] whereArgs){
        return mAdapter.update(userId, clazz, table, values, whereClause, whereArgs);
    }

    public int updateWithOnConflict(String userId, Class<? extends TableEntry> clazz,
                                    String table, ContentValues values,
                                    String whereClause, String[] whereArgs,int conflictAlgorithm){
        return mAdapter.updateWithOnConflict(userId, clazz, table, values, whereClause, whereArgs,
                conflictAlgorithm);
    }

    public int delete(String userId, Class<? extends TableEntry> clazz ,
                      String table, String whereClause,
                      String[] whereArgs){
        return mAdapter.delete(userId, clazz, table, whereClause, whereArgs);
    }

    /**
     * This overload passes no bind arguments. The next one also forwards bindArgs.
     */
    public void execRaw(String userId,String sqlStr){
        mAdapter.execRaw(userId, sqlStr);
    }

    public void execRaw(String userId,String sqlStr, Object[] bindArgs){
        mAdapter.execRaw(userId, sqlStr, bindArgs);
    }


    /**
     * 需要调用SQLiteStatement.close() 接口避免内存泄露
     */
    public SQLiteStatement compileStatement(String userId, Class<? extends TableEntry> clazz,String sql) {
        return mAdapter.compileStatement(userId,clazz,sql);
    }

    /**
     * Returns whatever boolean the adapter reports for running r inside a transaction.
     */
    public boolean execInTransaction(String userId, Runnable r, SQLiteTransactionListener listener) {
        return mAdapter.execInTransaction(userId, r, listener);
    }

    /**
     * This and the next two transaction calls are plain forwards, so a manual transaction must use
     * the same userId in each step.
     */
    public void beginTransaction(String userId) {
        mAdapter.beginTransaction(userId);
    }

    public void setTransactionSuccessful(String userId) {
        mAdapter.setTransactionSuccessful(userId);
    }

    public void endTransaction(String userId) {
        mAdapter.endTransaction(userId);
    }

    public String getPath(String userId) {
        return mAdapter.getPath(userId);
    }

    public int getSqliteHandler(String userId) {
        return mAdapter.getSqliteHandler(userId);
    }

    /**
     * Listeners are added to the adapter, and removing one goes through the adapter too.
     */
    public void registerTableListener(DBTableListener listener){
         mAdapter.addTableListener(listener);
    }

    public void unregisterTableListener(DBTableListener listener){
        mAdapter.removeTableListener(listener);
    }

    /**
     * Returns the adapter's result for comparing tableName with clazz under this userId.
     */
    public int checkTable(String userId, String tableName, Class<? extends TableEntry> clazz){
        return mAdapter.checkTable(userId,tableName,clazz);
    }

}
