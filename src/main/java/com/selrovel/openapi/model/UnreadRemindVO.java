package com.selrovel.openapi.model;

import java.io.Serializable;


public class UnreadRemindVO implements Serializable {

    private static final long serialVersionUID = 1L;

}
