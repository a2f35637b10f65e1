package com.selrovel.knock.models;

import java.io.Serializable;


public class KnockingQuestion implements Serializable {

    private static final long serialVersionUID = 1L;

}
