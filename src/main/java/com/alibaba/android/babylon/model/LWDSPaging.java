/*
 * Carries paging settings: a page size of 20 that nothing shown changes, plus separate back and
 * forward PagingMode values. Both modes start as NonePaging until a setter assigns them.
 */
package com.alibaba.android.babylon.model;

public class LWDSPaging {

    public enum PagingMode {
        NonePaging,
        ServerForwardPaging,
        ServerBackPaging,
        LocalForwadPaging,
        LocalBackPaging
    }

    private int pageSize = 20;
    private PagingMode backPageMode = PagingMode.NonePaging;
    private PagingMode forwardPageMode = PagingMode.NonePaging;

    public LWDSPaging() {
        this.pageSize = 20;
    }

    public int getPageSize() {
        return pageSize;
    }

    public PagingMode getBackPageMode() {
        return backPageMode;
    }

    public void setBackPageMode(PagingMode backPageMode) {
        this.backPageMode = backPageMode;
    }

    public void setForwardPageMode(PagingMode forwardPageMode) {
        this.forwardPageMode = forwardPageMode;
    }

}
