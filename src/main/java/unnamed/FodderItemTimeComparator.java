package unnamed;

import java.util.Comparator;

/**
 * Orders items by the last-modified time of their resource directory, newest first.
 */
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
        long v1 = 0;
        long v2 = 0;
        if (item1.getResourceDir() != null)v1 = item1.getResourceDir().lastModified();
        if (item2.getResourceDir() != null)v2 = item2.getResourceDir().lastModified();
        // Items without a directory count as time 0 and sort last.
        return (v1 < v2 ? 1 : (v1 == v2 ? 0 : -1));
    }
}
