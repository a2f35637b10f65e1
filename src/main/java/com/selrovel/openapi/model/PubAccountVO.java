package com.selrovel.openapi.model;

import java.io.Serializable;


public class PubAccountVO implements Serializable {

    private static final long serialVersionUID = 1L;

    protected String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
