/*
 * Process-wide set of snip ids marked as read, reached through one eagerly created instance that
 * the static helpers delegate to. Adding an existing id or removing an absent one changes nothing,
 * and the set is unsynchronized.
 */
package unnamed;

import java.util.HashSet;
import java.util.Set;

public class ReadSnipRegistry {
    private static ReadSnipRegistry INSTANCE = new ReadSnipRegistry();
    private Set<Long> readSnipIds = new HashSet<>();

    public static ReadSnipRegistry getInstance() {
        return INSTANCE;
    }

    private ReadSnipRegistry() {
    }

    public static void markRead(long l) {
        ReadSnipRegistry.getInstance().addRead(l);
    }

    public void addRead(long l) {
        readSnipIds.add(l);
    }

    public static void unmarkRead(long l) {
        ReadSnipRegistry.getInstance().removeRead(l);
    }

    public void removeRead(long l) {
        readSnipIds.remove(l);
    }

    public static boolean isRead(long l) {
        return ReadSnipRegistry.getInstance().containsRead(l);
    }

    public boolean containsRead(long l) {
        return readSnipIds.contains(l);
    }
}
