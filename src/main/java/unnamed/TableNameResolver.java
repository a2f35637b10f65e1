/*
 * TableNameGenerator fixed to a conversation id and a data type. It ignores the entity class and
 * returns the name from TableNameCache, so every entity class resolved through one instance maps
 * to the same table.
 */
package unnamed;

import com.alibaba.bee.impl.table.TableEntry;

public class TableNameResolver implements TableNameGenerator {

    private final String dataType;
    private final String conversationId;

    public TableNameResolver(String conversationId, String dataType) {
        this.dataType = dataType;
        this.conversationId = conversationId;
    }

    @Override
    public String generateTableName(Class<? extends TableEntry> entityClass) {
        return TableNameCache.getInstance().getTableName(conversationId,dataType);
    }
}
