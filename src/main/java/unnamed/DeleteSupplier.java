package unnamed;

/**
 * Deferred delete. get returns the deleted row count, which DefaultDbRepository reports as 0 after
 * a SQLiteFullException.
 */
final class DeleteSupplier implements Provider {

    private final RxRepository repository;
    private final String selection;
    private final String[] selectionArgs;

    private DeleteSupplier(RxRepository repository, String selection, String[] selectionArgs) {
        this.repository = repository;
        this.selection = selection;
        this.selectionArgs = selectionArgs;
    }

    public static Provider of(RxRepository repository, String selection, String[] selectionArgs) {
        return new DeleteSupplier(repository, selection, selectionArgs);
    }

    @Override
    public Object get() {
        return repository.deleteRows(selection, selectionArgs);
    }

}
