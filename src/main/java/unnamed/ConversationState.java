/*
 * Process-wide singleton holding the current user id, a paused flag, the current page id and a
 * queue of conversation ids. The three scalar fields are volatile, so a value set on one thread is
 * visible to readers on other threads.
 */
package unnamed;

import java.util.LinkedList;

public class ConversationState {


    private static volatile ConversationState instance;

    private volatile String userId;
    private volatile boolean paused;
    private volatile String pageId;

    private int unusedCount = 0;
    private LinkedList<String> conversationStack;

    private ConversationState() {
        paused = false;
        pageId = "";
        conversationStack = new LinkedList<String>();
    }

    /**
     * Double-checked locking: the second null check inside the lock keeps two racing threads from
     * each creating an instance, and the volatile field makes the finished object visible.
     */
    public static ConversationState getInstance() {
        if (instance == null) {
            synchronized (ConversationState.class) {
                if (instance == null) {
                    instance = new ConversationState();
                }
            }
        }
        return instance;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Returns the tail of the queue, the newest id pushed, or null when the queue is empty.
     */
    @Deprecated
    public String getLastConversationId() {
        return conversationStack.peekLast();
    }

    /**
     * A null id removes the head, the oldest entry; a non-null id goes on the tail unless it
     * equals the current tail. Example: push a, a, b gives [a, b]; then push null gives [b].
     */
    public void pushConversation(String currentConversationId) {
        if (currentConversationId == null) {
            conversationStack.poll();
        } else {
            String last = conversationStack.peekLast();
            if (!currentConversationId.equals(last)) {
                conversationStack.offer(currentConversationId);
            }
        }
    }

    public boolean isPaused() {
        return paused;
    }

    public void setPaused(boolean isPause) {
        paused = isPause;
    }

    public void setPageId(String id) {
        this.pageId = id;
    }

    public String getPageId() {
        return pageId;
    }
}
