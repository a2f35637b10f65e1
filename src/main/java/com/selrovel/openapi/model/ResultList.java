package com.selrovel.openapi.model;

import java.io.Serializable;
import java.util.List;

/**
 * A page of values with the total count the server holds.
 */
public class ResultList<T> implements Serializable {

    private static final long serialVersionUID = 2412416431526451338L;

    private List<T> values;

    private long totalCount;

    public List<T> getValues() {
        return values;
    }

    public ResultList<T> setValues(List<T> values) {
        this.values = values;
        return this;
    }

    public long getTotalCount() {
        return totalCount;
    }

    public ResultList<T> setTotalCount(long totalCount) {
        this.totalCount = totalCount;
        return this;
    }

    public static <T> ResultList<T> build(Class<T> clasz) {
        return new ResultList<T>();
    }

    public static <T> ResultList<T> build(Class<T> clasz, List<T> values, long totalCount) {
        return new ResultList<T>().setValues(values).setTotalCount(totalCount);
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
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
        ResultList<?> other = (ResultList<?>) obj;
        if (totalCount != other.totalCount) {
            return false;
        }
        return values == null ? other.values == null : values.equals(other.values);
    }

    @Override
    public String toString() {
        return "ResultList [values=" + values + ", totalCount=" + totalCount + "]";
    }
}
