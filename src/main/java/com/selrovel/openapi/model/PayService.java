package com.selrovel.openapi.model;

import java.io.Serializable;


public class PayService implements Serializable {

    private static final long serialVersionUID = 1L;

}
