/*
 * Stores UploadsBean rows matched by conversation id. merge inserts or updates a bean inside a
 * transaction, queryByConversationId reads the first matching row, and deleteByConversationId
 * removes matching rows. Steps are logged under the KKK tag, and failures are logged or printed
 * instead of thrown to the caller.
 */
package unnamed;

import com.alibaba.android.babylon.dao.db.bean.UploadsBean;
import com.alibaba.bee.SQLiteStatement;

public class UploadsCache extends CacheRepositoryBase {

    private static final String conversationIdSelection = buildColumns("conversationId");

    public static void deleteByConversationId(String userId,String relationId,String conversationId){
        Logger2.info("KKK", "删除数据表分支，参数为: relationId = " + relationId +";conversationId = " + conversationId );
        try {
            String selection = buildColumns("conversationId");
            DbRepository dao = createRepository(UploadsBean.class);
            // Exceptions from the delete are printed and not passed on, so the caller cannot tell
            // whether any rows were removed.
            dao.delete2(selection,new String[]{conversationId});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据传进来的UploadsBean格式数据进行插入或者更新处理
     */
    public static boolean merge(String userId, UploadsBean bean) {
        if (bean != null) {
            Logger2.info("KKK", "插入数据为：relationId = " + bean.relationId +";conversationId = " + bean.conversationId);
            DbRepository<UploadsBean> dao = createRepository(UploadsBean.class);
            try {
                // setTransactionSuccessful2 is reached only when the existence check and the write
                // both finish without throwing, and endTransaction2 runs in finally on every path.
                dao.beginTransaction2();

                boolean isExsit = dao.exists(conversationIdSelection, new String[]{
                        bean.conversationId});
                boolean isUpdate = false;
                SQLiteStatement statement = null;
                // An update uses bindArgsEndWithId and an insert uses bindArgs, to match the
                // argument layout of each compiled statement.
                if (isExsit) {//update 语句
                    isUpdate = true;
                    statement = dao.compileUpdateStatement();
                    bean.bindArgsEndWithId(statement);
                    Logger2.info("KKK", "进入更新数据表分支");
                } else {//insert语句
                    statement = dao.compileInsertStatement();
                    bean.bindArgs(statement);
                    Logger2.info("KKK", "进入插入数据表分支");
                }
                Logger2.info("KKK", "merge idx = " + bean.upIdx);

                if (isUpdate) {
                    statement.execute();
                    Logger2.info("KKK", "execute");
                } else {
                    statement.executeInsert();
                    Logger2.info("KKK", "executeInsert");
                }
                // Bindings are cleared after running the statement, before the transaction is
                // marked successful.
                statement.clearBindings();

                dao.setTransactionSuccessful2();

            } catch (Throwable tr) {
                Logger2.info("KKK", "MergeException tr = " + tr.getMessage());
            } finally {
                dao.endTransaction2();
            }

            // Returns true for any non-null bean, even when the write threw and only logged; it
            // returns false only for null.
            return true;
        }
        return false;
    }

    /**
     * Synchronized on the class. A query error is logged and gives null, the same as when no row
     * is found.
     */
    public synchronized static UploadsBean queryByConversationId(String userId, String relationId, String conversationId) {
        UploadsBean bean=null;
        try {
            DbRepository<UploadsBean> dao = createRepository(UploadsBean.class);
            bean = dao.queryFirst(conversationIdSelection,new String[]{conversationId});
        } catch (Exception e) {
            Logger2.info("KKK", "查询记录异常：e = " + e.getMessage());
        }
        return bean;
    }
}
