package com.selrovel.openapi.model;

import java.io.Serializable;


public class UserStoryVO implements Serializable {

    private static final long serialVersionUID = 1L;

}
