package com.selrovel.openapi.model.cloudalbum;

import java.io.Serializable;


public class CloudAlbumAuthResult implements Serializable {

    private static final long serialVersionUID = 1L;

}
