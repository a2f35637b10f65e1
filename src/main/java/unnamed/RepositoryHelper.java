/*
 * Static helpers that wrap a DefaultDbRepository for an entry class in an RxRepository, create an
 * Observer that only logs errors, and hand AND-clause building and error logging to DbUtils.
 */
package unnamed;

import android.text.TextUtils;

import com.alibaba.bee.impl.table.BaseTableEntry;

import rx.Observer;

public class RepositoryHelper {
    protected static <T extends BaseTableEntry> RxRepository<T> createPresenter(Class<T> clazz) {
        DbRepository<T> repository = new DefaultDbRepository<>(clazz);
        return new RxRepository<>(repository);
    }

    protected static <T> Observer<T> createErrorObserver(final String message) {
        return new Observer<T>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // A null or empty message turns logging off; otherwise the message becomes the log
                // tag. Completion and items are ignored.
                if (!TextUtils.isEmpty(message)) {
                    logError(message, e);
                }
            }

            @Override
            public void onNext(T t) {

            }
        };
    }

    protected static String buildColumns(String... values) {
        return DbUtils.andClause(values);
    }

    protected static void logError(String tag, Throwable throwable) {
        DbUtils.logError(tag, throwable);
    }
}
