/*
 * Serializable generic page of values with a count and a page number, created through static build
 * overloads that chain fluent setters, each of which returns this. The overloads differ in where
 * the count and page come from: defaults, the list size, or the caller.
 */
package com.selrovel.openapi.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DistanceResult<T> implements Serializable {

    private static final long serialVersionUID = 9157669657253030648L;

    private List<T> values;

    private Integer count;

    private Integer page;

    /**
     * Starts with a new empty ArrayList, count 0 and page 1.
     */
    public static <T> DistanceResult<T> build(Class<T> clasz) {
        return new DistanceResult<T>().setValues((List<T>) new ArrayList<T>()).setCount(0).setPage(1);
    }

    /**
     * The count is values.size(), so values must not be null; a list of 3 gives count 3 and page
     * 1.
     */
    public static <T> DistanceResult<T> build(Class<T> clasz, List<T> values) {
        return new DistanceResult<T>().setValues(values).setCount(values.size()).setPage(1);
    }

    /**
     * The count is taken as given, not from the list, so a 10-item list can report a count of 250.
     */
    public static <T> DistanceResult<T> build(Class<T> clasz, List<T> values, Integer count) {
        return new DistanceResult<T>().setValues(values).setCount(count).setPage(1);
    }

    public static <T> DistanceResult<T> build(Class<T> clasz, List<T> values, Integer count, Integer page) {
        // A null or empty list forces count 0 and page 1 whatever was passed, e.g. (empty, 40, 3)
        // gives count 0 and page 1. Values is kept as passed, even when it is null.
        if (values == null || values.size() == 0) {
            return new DistanceResult<T>().setValues(values).setCount(0).setPage(1);
        }
        return new DistanceResult<T>().setValues(values).setCount(count).setPage(page);
    }

    public List<T> getValues() {
        return values;
    }

    public DistanceResult<T> setValues(List<T> values) {
        this.values = values;
        return this;
    }

    public Integer getCount() {
        return count;
    }

    public DistanceResult<T> setCount(Integer count) {
        this.count = count;
        return this;
    }

    public Integer getPage() {
        return page;
    }

    public DistanceResult<T> setPage(Integer page) {
        this.page = page;
        return this;
    }

    @Override
    public String toString() {
        return "DistanceResult [values=" + values + ", count=" + count + ", page=" + page + "]";
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Null fields count as 0, so with all three null the hash is 29791.
        result = prime * result + ((count == null) ? 0 : count.hashCode());
        result = prime * result + ((page == null) ? 0 : page.hashCode());
        result = prime * result + ((values == null) ? 0 : values.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        @SuppressWarnings("rawtypes")
        DistanceResult other = (DistanceResult) obj;
        if (count == null) {
            if (other.count != null)
                return false;
        } else if (!count.equals(other.count))
            return false;
        if (page == null) {
            if (other.page != null)
                return false;
        } else if (!page.equals(other.page))
            return false;
        if (values == null) {
            if (other.values != null)
                return false;
        } else if (!values.equals(other.values))
            return false;
        return true;
    }

}
