/*
 * Base list row for the story screen, tagged with a row type and a snip id. SnipComparators orders
 * rows by type, and subclasses carry the row data.
 */
package unnamed;

public class MineListItem {

    // item types
    protected static final int ITEM_TYPE_INFO = 1;
    protected static final int ITEM_TYPE_SNIP = 2;
    protected static final int ITEM_TYPE_PLACEHOLDER = 3;

    /**
     * A row with no snip (id -1) that sorts after all others.
     */
    public static MineListItem placeholder() {
        return new MineListItem(-1L, ITEM_TYPE_PLACEHOLDER);
    }

    private long snipId;
    private int itemType;

    public MineListItem(long snipId, int itemType) {
        setSnipId(snipId);
        this.itemType = itemType;
    }

    public int getItemType() {
        return itemType;
    }

    public long getSnipId() {
        return snipId;
    }

    public void setSnipId(long id) {
        this.snipId = id;
    }
}
