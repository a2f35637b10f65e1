package com.selrovel.openapi.model;

/**
 * Sort orders sent as the "orderType" of list requests.
 */
public class OrderType {

    public static final String ASC = "asc";
    public static final String DESC = "desc";
}
