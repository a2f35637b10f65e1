/*
 * Adds a single long cursor to the inherited page of values and total count. The build factories
 * chain fluent setters that return this subclass, and equals and hashCode extend the inherited
 * ones with the cursor.
 */
package com.selrovel.openapi.model;

import java.util.List;

public class FriendResultList<T> extends ResultList<T> {

    /**
     * version id
     */
    private static final long serialVersionUID = -7626505798470607808L;

    private long              cursor;

    public long getCursor() {
        return cursor;
    }

    public FriendResultList<T> setCursor(long cursor) {
        this.cursor = cursor;
        return this;
    }

    /**
     * clasz is not read; it only binds T.
     */
    public static <T> FriendResultList<T> build(Class<T> clasz) {
        return new FriendResultList<T>();
    }

    public static <T> FriendResultList<T> build(Class<T> clasz, List<T> values, long totalCount,
                                                long cursor) {
        return new FriendResultList<T>().setValues(values).setTotalCount(totalCount)
            .setCursor(cursor);
    }

    public FriendResultList<T> setValues(List<T> values) {
        super.setValues(values);
        return this;
    }

    public FriendResultList<T> setTotalCount(long totalCount) {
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
        // Same fold as Long.hashCode: a cursor of 7 adds 7, while -1 gives 0xFFFFFFFF00000000,
        // whose low 32 bits are 0.
        result = prime * result + (int) (cursor ^ (cursor >>> 32));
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
        FriendResultList other = (FriendResultList) obj;
        if (cursor != other.cursor) {
            return false;
        }
        return true;
    }

}
