/*
 * Orders FodderItems by their resource directory's last-modified time, newest first, through one
 * shared stateless instance.
 */
package unnamed;

import java.util.Comparator;

final class FodderItemTimeComparator implements Comparator {

    private static final FodderItemTimeComparator COMPARATOR = new FodderItemTimeComparator();

    private FodderItemTimeComparator() {
        super();
    }

    public static Comparator getInstance() {
        return COMPARATOR;
    }

    // newest resource dir first
    @Override
    public int compare(Object o1, Object o2) {
        FodderItem item1 = (FodderItem) o1;
        FodderItem item2 = (FodderItem) o2;
        // Items without a directory count as time 0, so they sort after any item that has one.
        long lastModified1 = 0;
        long lastModified2 = 0;
        if (item1.getResourceDir() != null)lastModified1 = item1.getResourceDir().lastModified();
        if (item2.getResourceDir() != null)lastModified2 = item2.getResourceDir().lastModified();
        // The order is reversed: for example, times 100 and 200 give 1, which puts the item with
        // 200 first.
        return (lastModified1 < lastModified2 ? 1 : (lastModified1 == lastModified2 ? 0 : -1));
    }
}
