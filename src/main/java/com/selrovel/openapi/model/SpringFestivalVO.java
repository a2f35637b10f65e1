package com.selrovel.openapi.model;

import java.io.Serializable;


public class SpringFestivalVO implements Serializable {

    private static final long serialVersionUID = 1L;

}
