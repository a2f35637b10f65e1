package com.selrovel.distance.model;

import java.io.Serializable;


public class LbsMapPoi implements Serializable {

    private static final long serialVersionUID = 1L;

}
