/*
 * Cacheable model holding one text payload for a user; the two-argument constructor sets the
 * inherited user id and the text, and the empty one leaves both unset.
 */
package com.alibaba.android.babylon.model;

import com.alibaba.android.babylon.infrastructure.db.CacheModel;

/**
 * 系统通知model
 *
 */
public class SystemNotificationModel extends CacheModel {

    private static final long serialVersionUID = 7238382565389851521L;

    private String dataText;

    public String getDataText() {
        return dataText;
    }

    public void setDataText(String dataText) {
        this.dataText = dataText;
    }

    public SystemNotificationModel(String userId, String dataText){
        setUserId(userId);
        setDataText(dataText);
    }

    public SystemNotificationModel() {
    }

}
