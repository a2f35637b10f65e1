package com.selrovel.openapi.model.cloudalbum;

import java.io.Serializable;


public class CloudPhotoListResult implements Serializable {

    private static final long serialVersionUID = 1L;

}
