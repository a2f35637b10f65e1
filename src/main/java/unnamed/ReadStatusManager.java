package unnamed;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The messages of this device still on their way to the server: a send job marks its message
 * pending when it starts and clears the mark when the server answered, either way. A list
 * shows a pending message as sending.
 */
public class ReadStatusManager {
    private static final ReadStatusManager INSTANCE = new ReadStatusManager();

    /**
     * Pending message ids, each with its conversation.
     */
    private final ConcurrentHashMap<String, String> pending = new ConcurrentHashMap<String, String>();

    private ReadStatusManager() {
    }

    public static ReadStatusManager getInstance() {
        return INSTANCE;
    }

    public void markPending(String dataId, String conversationId) {
        if (dataId != null) {
            pending.put(dataId, conversationId == null ? "" : conversationId);
        }
    }

    public void clearPending(String dataId, String conversationId) {
        if (dataId != null) {
            pending.remove(dataId);
        }
    }

    public boolean isPending(String dataId) {
        return dataId != null && pending.containsKey(dataId);
    }
}
