/*
 * Error code strings that identify token failures, unmodified etag responses and blocked or
 * blacklisted users, kept as shared constants so callers can compare them against returned codes.
 */
package com.selrovel.sdk.android.common;

/**
 * Fields in an interface are implicitly public static final, so these are constants reachable
 * through the interface name.
 */
public interface ErrorCodes {
    /**
     * 	oauth获取accessToken失败
     */
    String OAUTH_ACCCESS_TOKEN_ERROR = "invalid_request";

    /**
     * 	accessToken过期
     */
    String OAUTH_ACCCESS_TOKEN_EXPIRE = "expired_token";

    /**
     * 	accessToken非法
     */
    String OAUTH_ACCCESS_TOKEN_INVALID = "invalid_token";

    /**
     * 	refreshToken过期
     */
    String OAUTH_REFRESH_TOKEN_EXPIRE = "invalid_grant";

    /**
     * 	locator not modified
     */
    String ETAG_NOT_MODIFIED = "etag_not_modified";


    /**
     * 	user blocked
     */
    String USER_BLOCKED = "user_blocked";
    
    
    /**
     * 	user in black list
     */
    String USER_IN_BLACK_LIST = "user_in_black_list";
}
