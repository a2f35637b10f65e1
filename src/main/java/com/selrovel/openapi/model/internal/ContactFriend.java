package com.selrovel.openapi.model.internal;

import java.io.Serializable;


public class ContactFriend implements Serializable {

    private static final long serialVersionUID = 1L;

    protected String mobile;

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }
}
