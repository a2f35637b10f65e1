/*
 * Static helpers for cache repositories: creating a DefaultDbRepository, upserting through an
 * existence check, building SQL clause fragments through DbUtils, and sending change
 * notifications. Notifications are local broadcasts whose action is the observed class name plus
 * "#CacheOberver", so notifyChangeWithBundle and registerObserver reach each other only when given
 * the same class.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.alibaba.bee.impl.table.TableEntry;

/**
 * @deprecated 抽象的基类Repository
 */
@Deprecated
public abstract class CacheRepositoryBase {
    public static Object LOCK = new Object();

    protected static <T extends TableEntry> DbRepository<T> createRepository(Class<T> clazz) {
        return new DefaultDbRepository(clazz);
    }

    /**
     * Looks for a row matching the where clause first; a match is updated with contentValues,
     * otherwise contentValues is inserted as a new row.
     */
    protected static void saveOrUpdate(DbRepository repository, String whereClause, String[] whereArgs, ContentValues contentValues) {
        boolean isExist = repository.exists(whereClause, whereArgs);
        if (isExist) {
            repository.update2(contentValues, whereClause, whereArgs);
        } else {
            repository.insert2(contentValues);
        }
    }

    /**
     * 数据更新的时候调用
     *
     * @param cacheObserverBaseClass 激活该Observer的class
     */
    public static void notifyChange(Class<?> cacheObserverBaseClass) {
        notifyChangeWithBundle(cacheObserverBaseClass, null);
    }

    /**
     * 更新数据，并且可携带额外数据
     *
     * @param cacheObserverBaseClass 激活该Observer的class
     */
    public static void notifyChangeWithBundle(Class<?> cacheObserverBaseClass, Bundle bundle) {
        Intent intent = new Intent();
        intent.setAction(cacheObserverBaseClass.getName() + "#CacheOberver");
        // A null bundle sends the intent without extras; otherwise receivers read it back under
        // "notify_change_data_bundle".
        if (bundle != null) {
            intent.putExtra("notify_change_data_bundle", bundle);
        }

        // Takes the context from AppContextHolder, so its init must have run before any
        // notification is sent.
        Context context = AppContextHolder.getInstance().getContext();
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * 注册监听数据更新Activity，或者Cache类
     */
    public static void registerObserver(Context context, Class<? extends CacheRepositoryBase> cacheObserverBaseClass, BroadcastReceiver receiver) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(cacheObserverBaseClass.getName() + "#CacheOberver");
        // A null receiver is skipped without error, so nothing is registered for it.
        if (receiver != null) {
            LocalBroadcastManager.getInstance(context).registerReceiver(receiver, intentFilter);
        }
    }

    /**
     * 注销注册的监听
     */
    public static void unregisterObserver(Context context, BroadcastReceiver receiver) {
        // A null receiver is ignored; otherwise the receiver is removed for every action it was
        // registered under.
        if (receiver != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
        }
    }

    protected static String buildKeyQuery(String key, String[] values) {
        return DbUtils.notInClause(key, values);
    }

    protected static String buildKeyQueryCustom(String key, String[] values) {
        return DbUtils.inClause(key, values);
    }

    protected static String buildColumns(String... values) {
        return DbUtils.andClause(values);
    }

    protected static String buildColumnsQuery(String... values) {
        return DbUtils.orClause(values);
    }

    protected static String buildColumn(String value) {
        return DbUtils.ifNullClause(value);
    }

    public static String buildValue(Object value) {
        return DbUtils.toStringOrEmpty(value);
    }

    public static String buildString(String value) {
        return DbUtils.nullToEmpty(value);
    }

    protected static void logError(String tag, Throwable throwable) {
        DbUtils.logError(tag, throwable);
    }

}
