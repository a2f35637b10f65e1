package unnamed;

import android.content.ContentValues;

/**
 * Holds the update arguments so the update runs only when get is called, once per subscription.
 * get returns the affected row count.
 */
final class UpdateSupplier implements Provider {

    private final RxRepository repository;
    private final ContentValues values;
    private final String whereClause;
    private final String[] whereArgs;

    private UpdateSupplier(RxRepository repository, ContentValues values, String whereClause, String[] args) {
        this.repository = repository;
        this.values = values;
        this.whereClause = whereClause;
        this.whereArgs = args;
    }

    public static Provider of(RxRepository repository, ContentValues values, String whereClause, String[] args) {
        return new UpdateSupplier(repository, values, whereClause, args);
    }

    @Override
    public Object get() {
        return repository.updateRows(values, whereClause, whereArgs);
    }

}
