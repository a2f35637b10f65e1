package com.selrovel.openapi.model.contacts;

import java.io.Serializable;


public class Contact implements Serializable {

    private static final long serialVersionUID = 1L;

}
