package unnamed;

/**
 * Compiles a new insert statement on every get call.
 */
final class StatementSupplier implements Provider {

    private final DbRepository table;
    
    private StatementSupplier(DbRepository table) {
        this.table = table;
    }

    public static Provider of(DbRepository table) {
        return new StatementSupplier(table);
    }
    
    @Override
    public Object get() {
        return table.compileInsertStatement();
    }

}
