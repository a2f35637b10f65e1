package com.selrovel.openapi.model;

/**
 * <pre>
 * 邀请类型
 * email：邮箱
 * mobile：手机
 * </pre>
 */
public class InviteType {

    /**
     * Values are lowercase, and String equals is case-sensitive, so "EMAIL" does not match.
     */
    public static final String EMAIL  = "email";
    public static final String MOBILE = "mobile";
}
