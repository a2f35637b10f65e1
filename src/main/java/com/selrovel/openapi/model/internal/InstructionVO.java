package com.selrovel.openapi.model.internal;

import java.io.Serializable;


public class InstructionVO implements Serializable {

    private static final long serialVersionUID = 1L;

}
