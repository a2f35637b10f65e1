package unnamed;

import android.content.ContentValues;

import com.alibaba.bee.SQLiteStatement;
import com.alibaba.bee.impl.table.TableEntry;

import rx.Observable;
import rx.Subscriber;

/**
 * Wraps a DbRepository in Observables whose database work runs anew on each subscription, on
 * whatever thread subscribes.
 */
public class RxRepository<T extends TableEntry> {

    private DbRepository<T> repository;
    
    public RxRepository(DbRepository<T> repository) {
        this.repository = repository;
    }

    private Observable<T> queryObservable(Provider<FluentList<T>> supplier) {
        return createObservable(ListEmitAction.of(supplier));
    }
    
    private <R> Observable<R> supplierObservable(Provider<R> action) {
        return createObservable(EntityEmitAction.of(action));
    }
    
    /**
     * Does nothing for an already unsubscribed subscriber. Any throwable from the action,
     * including one thrown inside onNext, goes to onError, and onCompleted is then skipped.
     */
    private <R> Observable<R> createObservable(final IntentConsumer<Subscriber<? super R>> action) {
        return Observable.create(new Observable.OnSubscribe<R>() {

            @Override public void call(Subscriber<? super R> subscriber) {
                try {
                    if (!subscriber.isUnsubscribed()) {
                        subscriber.onStart();
                        action.accept(subscriber);
                        subscriber.onCompleted();
                    }                    
                } 
                catch (Throwable e) {
                    subscriber.onError(e);
                }
            }           
        });
    }

    /**
     * Emits each matching entity as its own onNext, then completes. No rows means only
     * onCompleted.
     */
    public Observable<T> query(String selection, String[] selectionArgs) {
        return queryObservable(QuerySupplier.of(this, selection, selectionArgs));
    }

    FluentList queryList(String selection, String[] selectionArgs) {
        return repository.query5(selection, selectionArgs);
    }
    
    public Observable<Integer> update(ContentValues values, String whereClause, String[] args) {
        return supplierObservable(UpdateSupplier.of(this, values, whereClause, args));
    }

    Integer updateRows(ContentValues values, String whereClause, String[] whereArgs) {        
        return repository.update2(values, whereClause, whereArgs);
    }

    public Observable<Integer> delete(String whereClause, String[] whereArgs) {
        return supplierObservable(DeleteSupplier.of(this, whereClause, whereArgs));
    }
    
    Integer deleteRows(String whereClause, String[] whereArgs) {
        return repository.delete2(whereClause, whereArgs);
    }
    
    /**
     * Emits one newly compiled insert statement from the wrapped repository.
     */
    public Observable<SQLiteStatement> compileInsertStatement() {
        return supplierObservable(StatementSupplier.of(repository));
    }
}
