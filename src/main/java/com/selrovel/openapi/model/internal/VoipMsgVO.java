package com.selrovel.openapi.model.internal;

import java.io.Serializable;


public class VoipMsgVO implements Serializable {

    private static final long serialVersionUID = 1L;

}
