/*
 * Extends the inherited cursor page with a conversation id and title and a receiver read time.
 * build sets the values, total count, both cursors, id and title in one chain. Each overridden
 * setter passes its value to the inherited one and returns this subclass, so the chain keeps
 * access to the conversation setters. equals and hashCode add the id and title to the inherited
 * ones.
 */
package com.selrovel.openapi.model;

import java.util.List;

public class MessageResultCursorList<T> extends ResultCursorList<T> {

    /**
     * version id
     */
    private static final long serialVersionUID = 1456521968620417755L;

    private String            conversationId;

    private String            conversationTitle;

    /**
     * Not set by build and not compared by equals or hashCode, so two lists that differ only here
     * are equal.
     */
    private long              receiverReadTime;

    public String getConversationTitle() {
        return conversationTitle;
    }

    public MessageResultCursorList<T> setConversationTitle(String conversationTitle) {
        this.conversationTitle = conversationTitle;
        return this;
    }

    public String getConversationId() {
        return conversationId;
    }

    public MessageResultCursorList<T> setConversationId(String conversationId) {
        this.conversationId = conversationId;
        return this;
    }

    /**
     * The cursors are boxed Longs and reach the inherited setters unchanged, so a caller may pass
     * null for either.
     */
    public static <T> MessageResultCursorList<T> build(Class<T> clasz, List<T> values,
                                                       long totalCount, Long previousCursor,
                                                       Long nextCursor, String conversationId,
                                                       String conversationTitle) {
        return new MessageResultCursorList<T>().setValues(values).setTotalCount(totalCount)
            .setPreviousCursor(previousCursor).setNextCursor(nextCursor)
            .setConversationId(conversationId).setConversationTitle(conversationTitle);
    }

    public MessageResultCursorList<T> setValues(List<T> values) {
        super.setValues(values);
        return this;
    }

    public MessageResultCursorList<T> setTotalCount(long totalCount) {
        super.setTotalCount(totalCount);
        return this;
    }

    public MessageResultCursorList<T> setPreviousCursor(Long previousCursor) {
        super.setPreviousCursor(previousCursor);
        return this;
    }

    public MessageResultCursorList<T> setNextCursor(Long nextCursor) {
        super.setNextCursor(nextCursor);
        return this;
    }

    /**
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        result = prime * result + ((conversationId == null) ? 0 : conversationId.hashCode());
        // A null id or title adds 0; with both null the result is 31 times 31, or 961, times the
        // inherited hash.
        result = prime * result
                 + ((conversationTitle == null) ? 0 : conversationTitle.hashCode());
        return result;
    }

    /**
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!super.equals(obj)) {
            return false;
        }
        // Exact class match after the inherited check, so a subclass instance never equals this
        // class.
        if (getClass() != obj.getClass()) {
            return false;
        }
        MessageResultCursorList other = (MessageResultCursorList) obj;
        if (conversationId == null) {
            if (other.conversationId != null) {
                return false;
            }
        } else if (!conversationId.equals(other.conversationId)) {
            return false;
        }
        if (conversationTitle == null) {
            if (other.conversationTitle != null) {
                return false;
            }
        } else if (!conversationTitle.equals(other.conversationTitle)) {
            return false;
        }
        return true;
    }

    public long getReceiverReadTime() {
        return receiverReadTime;
    }

    /**
     * Void, so it cannot join the fluent chain and must be called on its own after build.
     */
    public void setReceiverReadTime(long receiverReadTime) {
        this.receiverReadTime = receiverReadTime;
    }

}
