package unnamed;

/**
 * Deferred query through RxRepository.queryList. The args array is held by reference, so later
 * changes to it change the query.
 */
final class QuerySupplier implements Provider {
    private final RxRepository repository;
    private final String selection;
    private final String[] selectionArgs;

    private QuerySupplier(RxRepository repository, String selection, String[] selectionArgs) {
        this.repository = repository;
        this.selection = selection;
        this.selectionArgs = selectionArgs;
    }

    public static Provider of(RxRepository repository, String selection, String[] selectionArgs) {
        return new QuerySupplier(repository, selection, selectionArgs);
    }

    @Override
    public Object get() {
        return repository.queryList(selection, selectionArgs);
    }
}
