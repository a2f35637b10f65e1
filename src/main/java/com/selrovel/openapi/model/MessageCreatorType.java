package com.selrovel.openapi.model;

/**
 * 创建者类型:
 * <pre>
 * SELF 自己创建
 * SYSTEM 系统创建(自己是对话唯一一方)
 * SYSTEMNG 系统创建(自己是对话一方)
 * </pre>
 */
public class MessageCreatorType {

    /**
     * Values are uppercase, unlike the lowercase strings in the other type classes.
     */
    public static final String SYSTEM   = "SYSTEM";
    public static final String SYSTEMNG = "SYSTEMNG";
    public static final String SELF     = "SELF";
}
