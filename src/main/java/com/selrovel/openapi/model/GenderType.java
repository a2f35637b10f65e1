package com.selrovel.openapi.model;

/**
 * 用户性别枚举类
 * 
 */
public class GenderType {

    /**
     *
     * 男
     */
    public static final String MALE    = "male";

    /**
     *
     * 女
     */
    public static final String FEMALE  = "female";
    /**
     *
     * 未知
     */
    public static final String UNKNOWN = "unknown";

}
