package unnamed;

import android.content.ContentValues;
import android.database.Cursor;

import com.alibaba.bee.SQLiteStatement;
import com.alibaba.bee.impl.table.TableEntry;

/**
 * Data-access contract for one entity table. Query methods return a FluentList; count2 and sum2
 * aggregate one column over the rows matching the selection.
 */
public interface DbRepository<T extends TableEntry> {

    FluentList<T> query5(String selection, String[] selectionArgs);

    FluentList<T> query4(String selection, String[] selectionArgs, String sortOrder);

    FluentList<T> query3(String selection, String[] selectionArgs, String sortOrder, String limit);

    FluentList<T> query2(String[] projection, String selection, String[] selectionArgs, String sortOrder, String limit);

    T queryFirst(String selection, String[] selectionArgs);

    @Deprecated
    Cursor rawQuery(String sql, String[] selectionArgs);

    int count2(String column, String selection, String[] selectionArgs);

    int sum2(String column, String selection, String[] selectionArgs);

    boolean exists(String selection, String[] selectionArgs);

    long insert2(ContentValues contentValues);

    int update2(ContentValues contentValues, String whereClause, String[] whereArgs);

    int delete2(String whereClause, String[] whereArgs);

    SQLiteStatement compileUpdateStatement();

    SQLiteStatement compileInsertStatement();

    String getTableName();

    /**
     * Transactions are three separate calls: begin, mark successful, then end. Nothing in this
     * contract ties them together.
     */
    void beginTransaction2();

    void endTransaction2();

    void setTransactionSuccessful2();

    SQLiteStatement compileStatement2(String sql);
}
