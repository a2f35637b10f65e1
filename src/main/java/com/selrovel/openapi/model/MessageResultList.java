/*
 * Adds a conversation id to the inherited page of values and total count. The build factories
 * chain fluent setters that return this subclass, and equals and hashCode extend the inherited
 * ones with the id.
 */
package com.selrovel.openapi.model;

import java.util.List;

public class MessageResultList<T> extends ResultList<T> {

    /**
     * version id
     */
    private static final long serialVersionUID = -3108939568432910338L;

    private String            conversationId;

    public String getConversationId() {
        return conversationId;
    }

    public MessageResultList<T> setConversationId(String conversationId) {
        this.conversationId = conversationId;
        return this;
    }

    /**
     * clasz is not read; it only binds T, and the id and inherited fields stay at their defaults.
     */
    public static <T> MessageResultList<T> build(Class<T> clasz) {
        return new MessageResultList<T>();
    }

    public static <T> MessageResultList<T> build(Class<T> clasz, List<T> values, long totalCount,
                                                 String conversationId) {
        return new MessageResultList<T>().setValues(values).setTotalCount(totalCount)
            .setConversationId(conversationId);
    }

    public MessageResultList<T> setValues(List<T> values) {
        super.setValues(values);
        return this;
    }

    public MessageResultList<T> setTotalCount(long totalCount) {
        super.setTotalCount(totalCount);
        return this;
    }

    /**
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        // A null id adds 0, giving 31 times the inherited hash, so the method does not fail when
        // no id is set.
        result = prime * result + ((conversationId == null) ? 0 : conversationId.hashCode());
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
        if (getClass() != obj.getClass()) {
            return false;
        }
        MessageResultList other = (MessageResultList) obj;
        // Null-safe: two null ids are equal, but a null and a set id are not; the exact class
        // match has already been checked before this point.
        if (conversationId == null) {
            if (other.conversationId != null) {
                return false;
            }
        } else if (!conversationId.equals(other.conversationId)) {
            return false;
        }
        return true;
    }

}
