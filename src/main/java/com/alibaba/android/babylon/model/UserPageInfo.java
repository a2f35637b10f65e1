/*
 * Cacheable per-page state made of a status code, a data string and three untyped extra slots. The
 * constructor is private, so outside code gets instances only from createEmptyUserPageModel. A new
 * instance has status PAGE_STATUS_DEFAULT, null strings and zero longs, and callers fill it
 * through the setters.
 */
package com.alibaba.android.babylon.model;

import com.alibaba.android.babylon.infrastructure.db.CacheModel;

/**
 * 需要缓存的页面Model
 * 
 */
public class UserPageInfo extends CacheModel {

    /**
     * 默认状态（页面显示创建时状态）
     */
    public static final int PAGE_STATUS_DEFAULT = 1;

    /**
     * 无数据状态
     */
    public static final int PAGE_STATUS_NO_DATA = -1;

    private static final long serialVersionUID = -3074652010855525128L;

    /**
     * Starts at PAGE_STATUS_DEFAULT (1). PAGE_STATUS_NO_DATA (-1) marks a page with nothing to
     * show, and the setter accepts any int.
     */
    private int pageStatus = PAGE_STATUS_DEFAULT;

    private String pageData;

    private long pageExtra;

    private long pageExtra1;

    private String pageExtra2;

    /**
     * Private, so outside this class createEmptyUserPageModel is the only way to build one.
     */
    private UserPageInfo() {
    }

    public int getPageStatus() {
        return pageStatus;
    }

    public void setPageStatus(int pageStatus) {
        this.pageStatus = pageStatus;
    }

    public String getPageData() {
        return pageData;
    }

    public void setPageData(String pageData) {
        this.pageData = pageData;
    }

    public long getPageExtra() {
        return pageExtra;
    }

    public void setPageExtra(long pageExtra) {
        this.pageExtra = pageExtra;
    }

    public long getPageExtra1() {
        return pageExtra1;
    }

    public void setPageExtra1(long pageExtra1) {
        this.pageExtra1 = pageExtra1;
    }

    public String getPageExtra2() {
        return pageExtra2;
    }

    public void setPageExtra2(String pageExtra2) {
        this.pageExtra2 = pageExtra2;
    }

    /**
     * 创建一个空的页面Model
     * 
     * @return pageModel
     */
    public static UserPageInfo createEmptyUserPageModel() {
        return new UserPageInfo();
    }

    @Override
    public String toString() {
        // Lists only the fields declared here, not those inherited from CacheModel.
        return "UserPageInfo [pageStatus=" + pageStatus + ", pageData=" + pageData + ", pageExtra=" + pageExtra
                + ", pageExtra1=" + pageExtra1 + ", pageExtra2=" + pageExtra2 + "]";
    }

}
