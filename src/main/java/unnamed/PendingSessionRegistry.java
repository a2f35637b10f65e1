package unnamed;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Sessions whose row should play the strong new-message animation the next time it is drawn:
 * a session is marked when a new message for it arrives, and the mark is used up by the first
 * draw.
 */
public class PendingSessionRegistry {

    private static final PendingSessionRegistry INSTANCE = new PendingSessionRegistry();

    private final Set<String> pending = Collections.synchronizedSet(new HashSet<String>());

    private PendingSessionRegistry() {
    }

    public static PendingSessionRegistry getInstance() {
        return INSTANCE;
    }

    public void markPending(String sessionId) {
        if (sessionId != null) {
            pending.add(sessionId);
        }
    }

    /**
     * True once after the session was marked; the mark is cleared.
     */
    public boolean consumePending(String sessionId) {
        return sessionId != null && pending.remove(sessionId);
    }
}
