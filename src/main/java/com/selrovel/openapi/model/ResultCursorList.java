package com.selrovel.openapi.model;

import java.io.Serializable;
import java.util.List;

/**
 * A page of values with the cursors of the pages before and after it, and the total count.
 */
public class ResultCursorList<T> implements Serializable {

    private static final long serialVersionUID = -3935591236563830467L;

    private List<T> values;

    private long totalCount;

    private Long previousCursor;

    private Long nextCursor;

    public List<T> getValues() {
        return values;
    }

    public ResultCursorList<T> setValues(List<T> values) {
        this.values = values;
        return this;
    }

    public long getTotalCount() {
        return totalCount;
    }

    public ResultCursorList<T> setTotalCount(long totalCount) {
        this.totalCount = totalCount;
        return this;
    }

    public Long getPreviousCursor() {
        return previousCursor;
    }

    public ResultCursorList<T> setPreviousCursor(Long previousCursor) {
        this.previousCursor = previousCursor;
        return this;
    }

    public Long getNextCursor() {
        return nextCursor;
    }

    public ResultCursorList<T> setNextCursor(Long nextCursor) {
        this.nextCursor = nextCursor;
        return this;
    }

    public static <T> ResultCursorList<T> build(Class<T> clasz) {
        return new ResultCursorList<T>();
    }

    public static <T> ResultCursorList<T> build(Class<T> clasz, List<T> values, long totalCount,
            Long previousCursor, Long nextCursor) {
        return new ResultCursorList<T>().setValues(values).setTotalCount(totalCount)
                .setPreviousCursor(previousCursor).setNextCursor(nextCursor);
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((nextCursor == null) ? 0 : nextCursor.hashCode());
        result = prime * result + ((previousCursor == null) ? 0 : previousCursor.hashCode());
        result = prime * result + (int) (totalCount ^ (totalCount >>> 32));
        result = prime * result + ((values == null) ? 0 : values.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        ResultCursorList<?> other = (ResultCursorList<?>) obj;
        return totalCount == other.totalCount
                && (nextCursor == null ? other.nextCursor == null : nextCursor.equals(other.nextCursor))
                && (previousCursor == null ? other.previousCursor == null : previousCursor.equals(other.previousCursor))
                && (values == null ? other.values == null : values.equals(other.values));
    }

    @Override
    public String toString() {
        return "ResultCursorList [values=" + values + ", totalCount=" + totalCount
                + ", previousCursor=" + previousCursor + ", nextCursor=" + nextCursor + "]";
    }
}
