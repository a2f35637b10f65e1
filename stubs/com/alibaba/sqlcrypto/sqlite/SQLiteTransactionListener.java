// Stand-in for the encrypted SQLite library's transaction listener (com.alibaba.sqlcrypto), whose
// native engine is not available here. Same calls as the platform's listener.
package com.alibaba.sqlcrypto.sqlite;

public interface SQLiteTransactionListener {

    void onBegin();

    void onCommit();

    void onRollback();
}
