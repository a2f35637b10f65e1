/*
 * Cacheable model carrying an array of white-listed URL strings, which is read and replaced whole
 * through its getter and setter.
 */
package com.alibaba.android.babylon.model;

import com.alibaba.android.babylon.infrastructure.db.CacheModel;

public class WhiteLinkModel extends CacheModel {

    private static final long serialVersionUID = -5262938234179007965L;

    private String[] whiteUrls;

    public String[] getWhiteUrls() {
        return whiteUrls;
    }

    public void setWhiteUrls(String[] whiteUrls) {
        this.whiteUrls = whiteUrls;
    }

}
