/*
 * Holds the RecyclerView styleable attribute array and the position of each attribute within it,
 * for reading typed arrays by index.
 */
package unnamed;

public final class ResourceIds {
    public static final class RecyclerViewStyleable {
        public static final int[] RecyclerView = {0x010100c4, 2130772160, 2130772161, 2130772162, 2130772163};
        /**
         * These indexes follow array positions, not declaration order; for example, spanCount is
         * 2, the third entry.
         */
        public static final int RecyclerView_android_orientation = 0;
        public static final int RecyclerView_layoutManager = 1;
        public static final int RecyclerView_reverseLayout = 3;
        public static final int RecyclerView_spanCount = 2;
        public static final int RecyclerView_stackFromEnd = 4;
    }
}
