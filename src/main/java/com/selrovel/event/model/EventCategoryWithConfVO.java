package com.selrovel.event.model;

import java.io.Serializable;


public class EventCategoryWithConfVO implements Serializable {

    private static final long serialVersionUID = 1L;

}
