/*
 * Extends ResultList with an unread count and keeps its fluent style: every setter returns this,
 * and build chains them into one expression. equals and hashCode take the parent's result first
 * and then fold in the count.
 */
package com.selrovel.openapi.model;

import java.util.List;

public class ConversationResultList<T> extends ResultList<T> {

    private static final long serialVersionUID = -3108939568432910338L;

    private long unreadCount;

    public long getUnreadCount() {
        return unreadCount;
    }

    public ConversationResultList<T> setUnreadCount(long unreadCount) {
        this.unreadCount = unreadCount;

        return this;
    }

    /**
     * The Class argument only fixes T at the call site, e.g. build(String.class) gives a
     * ConversationResultList<String>.
     */
    public static <T> ConversationResultList<T> build(Class<T> clasz) {
        return new ConversationResultList<T>();
    }

    public static <T> ConversationResultList<T> build(Class<T> clasz, List<T> values, long totalCount, long unreadCount) {
        return new ConversationResultList<T>().setValues(values).setTotalCount(totalCount).setUnreadCount(unreadCount);
    }

    /**
     * Returns this class's type, so the chain in build can go on to setUnreadCount.
     */
    @Override
    public ConversationResultList<T> setValues(List<T> values) {
        super.setValues(values);
        return this;
    }

    @Override
    public ConversationResultList<T> setTotalCount(long totalCount) {
        super.setTotalCount(totalCount);
        return this;
    }

    @Override
    public String toString() {
        return "ConversationResultList [unreadCount=" + unreadCount + ", getValues()=" + getValues()
                + ", getTotalCount()=" + getTotalCount() + ", toString()=" + super.toString() + ", getClass()="
                + getClass() + ", hashCode()=" + hashCode() + "]";
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        // Folds the long into an int as high bits XOR low bits, e.g. 5 gives 5 and 2^32 gives 1.
        result = prime * result + (int) (unreadCount ^ (unreadCount >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        // Parent fields are compared first; the class check then rejects a parent instance that
        // matches on those fields.
        if (!super.equals(obj))
            return false;
        if (getClass() != obj.getClass())
            return false;
        @SuppressWarnings("rawtypes")
        ConversationResultList other = (ConversationResultList) obj;
        if (unreadCount != other.unreadCount)
            return false;
        return true;
    }

}
