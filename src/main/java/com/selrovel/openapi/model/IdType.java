/*
 * Two id kind names as static strings, which are not final.
 */
package com.selrovel.openapi.model;

/**
 * id类型
 */
public class IdType {

    public static String SELROVEL = "SELROVEL";

    public static String HAVANA  = "HAVANA";
}
