package unnamed;

import java.util.Comparator;

/**
 * A raw Comparator: anything other than a VideoFileEntry throws ClassCastException.
 */
public class ModifiedTimeComparator implements Comparator {
    
    public static final ModifiedTimeComparator INSTANCE = new ModifiedTimeComparator();
    /**
     * compare
     * @param lhs left
     * @param rhs right
     * @return compare result
     */
    @Override
    public int compare(Object lhs, Object rhs) {
        return compareModified((VideoFileEntry)lhs, (VideoFileEntry)rhs);
    }

    /**
     * compare modified time, newest first
     * @param lhs left
     * @param rhs right
     * @return compare result
     */
    public int compareModified(VideoFileEntry lhs, VideoFileEntry rhs){
        long l_modified = lhs.getLastModified();
        long r_modified = rhs.getLastModified();

        // Newest first: 200 vs 100 gives -1. Explicit comparison avoids overflow from casting a
        // long difference to int.
        return (l_modified == r_modified) ? 0 : l_modified < r_modified ? 1 : -1;

    }

}
