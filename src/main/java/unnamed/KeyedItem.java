package unnamed;

/**
 * An item that SearchAdapter keeps at most once per key, such as a section heading (FlagItem),
 * whose key is the class name of the items it heads.
 */
public interface KeyedItem {
    /**
     * The key that identifies the item; null or empty when it has none.
     */
    String getKey();
}
