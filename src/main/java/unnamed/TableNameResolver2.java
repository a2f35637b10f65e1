/*
 * TableNameGenerator that gets each entry class's table name from DbUtils.getTableName2.
 */
package unnamed;

import com.alibaba.bee.impl.table.TableEntry;

public class TableNameResolver2 implements TableNameGenerator {
    public TableNameResolver2() {
    }

    @Override
    public String generateTableName(Class<? extends TableEntry> entryClass) {
        return DbUtils.getTableName2(entryClass);
    }
}
