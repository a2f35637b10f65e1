/*
 * Holds one page of a listing: the items as a fastjson JSONArray, plus paging data that says
 * whether more items exist, how many there are in total, and the cursors before and after this
 * page. It is a plain Serializable bean whose getters and setters do no checks, so each field
 * holds only what a caller last set.
 */
package com.selrovel.sdk.android.model;

import com.alibaba.fastjson.JSONArray;

import java.io.Serializable;

public class JSONArrayResult implements Serializable {
    private static final long serialVersionUID = 1L;
    private boolean hasMore;
    private JSONArray values;
    /**
     * The boxed Long fields start as null, while hasMore starts as false.
     */
    private Long totalCount;
    private Long previousCursor;
    private Long nextCursor;

    public boolean isHasMore() {
        return hasMore;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public JSONArray getValues() {
        return values;
    }

    public void setValues(JSONArray values) {
        this.values = values;
    }

    public Long getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(Long totalCount) {
        this.totalCount = totalCount;
    }

    public Long getPreviousCursor() {
        return previousCursor;
    }

    public void setPreviousCursor(Long previousCursor) {
        this.previousCursor = previousCursor;
    }

    public Long getNextCursor() {
        return nextCursor;
    }

    public void setNextCursor(Long nextCursor) {
        this.nextCursor = nextCursor;
    }
}
