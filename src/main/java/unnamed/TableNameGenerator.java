package unnamed;

import com.alibaba.bee.impl.table.TableEntry;

/**
 * Maps an entity class to its table name. DefaultDbRepository calls it repeatedly for the same
 * class.
 */
public interface TableNameGenerator {
    String generateTableName(Class<? extends TableEntry> tableClass);
}
