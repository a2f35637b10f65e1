/*
 * Keeps each table's schema in step with its entry class, and remembers per table how far it has
 * been checked so the database is queried and altered only until a table reaches the final state.
 * getTableStatus fills a shared map keyed by the trimmed table name plus "@" plus the database
 * name, reading sqlite_master once per database to mark the tables that exist. checkTable and
 * checkAndAlterTable read that status, then call checkColumn to append missing columns or, for
 * checkAndAlterTable only, createTable to build the table and its indexes. Both helpers run their
 * statements in an adapter transaction and re-read the shared status inside it before changing
 * anything.
 */
package com.alibaba.bee.impl;

import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.bee.DatabaseUtils;
import com.alibaba.bee.impl.table.ColumnType;
import com.alibaba.bee.impl.table.TableEntry;
import com.alibaba.bee.impl.table.TableInfo;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * table structure checker
 */
public class DBChecker {
	private static final String SQL_ONE_PREFIX = "SELECT * FROM ";
	private static final String SQL_ONE_SUFFIX = " LIMIT 0, 1";
	private static final String MASTER_SQL = "SELECT name FROM sqlite_master WHERE type='table'";

	private static final String TAG = "DBChecker";

	/**
	 * Status levels held in tableMap: 0 means the table is not known to exist, 1 means it is
	 * listed in sqlite_master but its columns are unchecked, and 2 means its columns were checked
	 * or it was created here; the checks use == and >, so this order matters.
	 */
	private static final int CHECKED_NOT_EXIST = 0;
	private static final int CHECKED_EXIST = 1;
	private static final int CHECKED_STRUCT = 2;

	private DBAdapter mAdapter = null;

	/**
	 * One counter per table key, changed in place by callers, so every thread holding the same
	 * counter sees each status change.
	 */
	private ConcurrentHashMap<String, AtomicInteger> tableMap = new ConcurrentHashMap<String, AtomicInteger>();
	/**
	 * Databases whose sqlite_master has been scanned; the entry is written in a finally block, so
	 * a scan that throws is not retried.
	 */
	private ConcurrentHashMap<String, Boolean> dbCheckMap = new ConcurrentHashMap<String, Boolean>();

	DBChecker(DBAdapter adapter) {
		mAdapter = adapter;
	}

	/**
	 * Checks the table structure, adding missing columns; tables are not created here.
	 * 
	 * @param dbName
	 *            db name
	 * @param tableName
	 *            table name
	 * @param tableClass
	 *            table entry class
	 * @return 0 if names are empty or the table does not exist, 1 if the
	 *         table is fine, 2 if columns were added, 3 if adding columns
	 *         failed
	 */
	int checkTable(String dbName, String tableName,
			Class<? extends TableEntry> tableClass) {
		if (TextUtils.isEmpty(dbName) || TextUtils.isEmpty(tableName)) {
			return 0;
		}
		String idenName = getTableKey(tableName, dbName);

		//status check
		AtomicInteger checkStatus = getTableStatus(dbName, idenName);

		if (checkStatus.get() == CHECKED_STRUCT) {
			return 1;
		}
		// Without a class there is nothing to compare columns against, so any table known to exist
		// counts as fine; a status of 0 falls through and returns 0.
		if (tableClass == null && checkStatus.get() > CHECKED_NOT_EXIST) {
			//no class exist
			return 1;
		}

		int result = 0;
		// Status 0 leaves the result at 0, so this method never creates a table. For status 1, a
		// checkColumn result of 1 (no new columns) or 2 (columns added) promotes the table to 2,
		// and later calls return early.
		if (checkStatus.get() == CHECKED_EXIST) {
			//need to check columns
			result = 1;
			int r = checkColumn(dbName, tableClass, tableName, checkStatus);
			if (CHECKED_NOT_EXIST == r) {
				result = 3;
			} else {
				if (CHECKED_STRUCT == r) {
					result = 2;
				}
				checkStatus.set(CHECKED_STRUCT);
				tableMap.put(idenName, checkStatus);
			}
		}
		return result;
	}

	boolean checkAndAlterTable(String dbName,
			Class<? extends TableEntry> tableClass, String tableName) {
		if (TextUtils.isEmpty(dbName) || TextUtils.isEmpty(tableName)) {
			return false;
		}
		String idenName = getTableKey(tableName, dbName);
		AtomicInteger checkStatus = getTableStatus(dbName, idenName);

		if (checkStatus.get() == CHECKED_STRUCT) {
			return true;
		}
		// Unlike checkTable, a null class reports success even when the table does not exist.
		if (tableClass == null) {
			//no class exist
			return true;
		}

		int r = CHECKED_NOT_EXIST;
		if (checkStatus.get() == CHECKED_EXIST) {
			//need to check columns
			r = checkColumn(dbName, tableClass, tableName, checkStatus);
			if (CHECKED_NOT_EXIST == r) {
				return false;
			}
		} else {
			// Status 0 here means the table was not found in sqlite_master, so it is created
			// together with its indexes.
			boolean createResult = createTable(dbName, tableClass, tableName,
					checkStatus);
			if (!createResult) {
				return false;
			}
		}
		checkStatus.set(CHECKED_STRUCT);
		tableMap.put(idenName, checkStatus);
		return true;
	}

	private int checkColumn(final String dbName,
			final Class<? extends TableEntry> tableClass,
			final String tableName, AtomicInteger checkStatus) {
		Log.v(TAG, "check table column " + tableName);
		int result = CHECKED_NOT_EXIST;
		TableInfo<?> tableInfo = DatabaseUtils.getTableInfo(tableClass);
		Cursor c;
		// Reads at most one row, only to learn the table's current column names.
		c = this.mAdapter.queryRaw(dbName, null, getFirstSql(tableName), null);

		try {
			result = CHECKED_EXIST;
			String[] oldColumns = c.getColumnNames();
			ColumnType[] newColumns = tableInfo.getColumnTypes();

			// Only a class with more columns than the table leads to an ALTER; equal or fewer
			// columns return 1 with the table unchanged.
			if (oldColumns == null || newColumns == null
					|| newColumns.length <= oldColumns.length) {
				return result;
			}
			Log.v(TAG, "exec add table column " + tableName);
			try {
				mAdapter.beginTransaction(dbName);
				//double check
				if (checkStatus.get() == CHECKED_EXIST) {
					int alterCount;
					Cursor current = mAdapter.queryRaw(dbName, null,
							getFirstSql(tableName), null);
					try {
						// The count is read again here because the earlier cursor was taken
						// outside the transaction.
						alterCount = current.getColumnCount();
					} finally {
						if (current != null) {
							current.close();
						}
					}
					// Columns are appended by position: with 5 existing columns and 7 ColumnTypes,
					// entries 5 and 6 are added, so this relies on the class listing the existing
					// columns first and in the same order.
					for (; alterCount < newColumns.length; ++alterCount) {
						String statement = DatabaseUtils
								.getAddColumnStatement(tableName,
										newColumns[alterCount]);
						if (statement != null) {
							mAdapter.execRaw(dbName, statement);
							// 操作成功后再调用数据迁移
							mAdapter.onAlter(dbName, tableName);
						}
					}

					Cursor cursor = null;
					try {
						cursor = mAdapter.queryRaw(dbName, null,
								"PRAGMA wal_checkpoint;", null);
					} finally {
						if (cursor != null) {
							cursor.close();
						}
					}
				}
				result = CHECKED_STRUCT;
				mAdapter.setTransactionSuccessful(dbName);
			} catch (Exception e) {
				// Any failure inside the transaction reports 0, and endTransaction then runs
				// without setTransactionSuccessful.
				result = CHECKED_NOT_EXIST;
				Log.w(TAG, "exec add table column failed", e);
			} finally {
				mAdapter.endTransaction(dbName);
			}
		} catch (Exception e) {
			result = CHECKED_NOT_EXIST;
			Log.w(TAG, "exec add table column, query table failed", e);
		} finally {
			if (c != null) {
				c.close();
			}
		}

		return result;
	}

	private boolean createTable(String dbName,
			Class<? extends TableEntry> tableClass, String tableName,
			AtomicInteger checkStatus) {
		Log.v(TAG, "create table " + tableName);
		String statement = DatabaseUtils.getCreateTableStatement(tableClass,
				tableName);
		List<String> indexSql = DatabaseUtils.getCreateIndexStatements(
				tableClass, tableName);

		boolean result = false;
		boolean created = false;
		try {
			mAdapter.beginTransaction(dbName);
			// Checked again inside the transaction: if another caller already created the table,
			// nothing runs and true is still returned.
			if (checkStatus.get() == CHECKED_NOT_EXIST) {
				mAdapter.execRaw(dbName, statement);

				for (String sql : indexSql) {
					mAdapter.execRaw(dbName, sql);
				}
				checkStatus.set(CHECKED_STRUCT);
				created = true;
				mAdapter.onCreate(dbName, tableName);
			}
			result = true;
			mAdapter.setTransactionSuccessful(dbName);
		} catch (Exception e) {
			// The status was set to 2 before onCreate ran, so a failure in onCreate or later puts
			// it back to 0 and a later call can retry.
			if (created) {
				checkStatus.set(CHECKED_NOT_EXIST);
			}
			Log.w(TAG, "exec create table failed", e);
		} finally {
			boolean ended = false;
			try {
				mAdapter.endTransaction(dbName);
				ended = true;
			} finally {
				// If endTransaction itself throws, the status of a table created here is reset to
				// 0 and the exception reaches the caller.
				if (created && !ended) {
					checkStatus.set(CHECKED_NOT_EXIST);
				}
			}
		}
		return result;
	}

	private static String getFirstSql(String tableName) {
		return SQL_ONE_PREFIX + tableName + SQL_ONE_SUFFIX;
	}

	private AtomicInteger getTableStatus(final String dbName,
			final String idenName) {
		AtomicInteger util = tableMap.get(idenName);
		// Only a key with no entry leads to the one-time sqlite_master scan for this database.
		if (util == null || util.get() < CHECKED_NOT_EXIST) {
			if (dbCheckMap.get(dbName) == null) {
				this.mAdapter.execInTransaction(dbName, new Runnable() {
					@Override
					public void run() {
						if (dbCheckMap.get(dbName) == null) {
							Cursor c = mAdapter.queryRaw(dbName, null,
									MASTER_SQL, null);
							Log.v(TAG, "check sqlite master " + dbName);
							try {
								for (; c.moveToNext();) {
									// putIfAbsent keeps any status a caller has already recorded
									// for that table.
									tableMap.putIfAbsent(
											getTableKey(c.getString(0), dbName),
											new AtomicInteger(CHECKED_EXIST));
								}
							} finally {
								dbCheckMap.put(dbName, true);
								if (c != null) {
									c.close();
								}
							}
						}
					}
				}, null);
			}

			// A table not found in sqlite_master gets status 0; if another thread inserted first,
			// putIfAbsent returns that thread's counter, so all callers share one.
			AtomicInteger nu = new AtomicInteger(CHECKED_NOT_EXIST);
			util = tableMap.putIfAbsent(idenName, nu);
			if (null == util) {
				util = nu;
			}
		}
		return util;
	}

	private static String getTableKey(String tableName, String dbName) {
		// Trimming maps " orders " and "orders" in database app to the same key "orders@app".
		return tableName.trim() + "@" + dbName;
	}
}
