/*
 * Shared constants of the client: header definitions, two values for the dt header, a generic
 * system error and a table of errors keyed by code.
 */
package com.selrovel.idl.client;

import com.selrovel.idl.service.ResultError;
import com.selrovel.protocol.Header;

import java.util.HashMap;
import java.util.Map;

public final class RpcContance {

    /**
     * Header for a token value, typed as String like the other two headers.
     */
    public final static Header<String>      HEADER_TOKEN                    = new Header.StringHeader("token");

    /**
     * Standard HTTP header name for identifying the client.
     */
    public final static Header<String>      UA                              = new Header.StringHeader(
                                                                                    "User-Agent");

    public final static Header<String>      HEADER_DT                       = new Header.StringHeader(
                                                                                    "dt");

    /**
     * These are plain strings, not headers; they are values to send under HEADER_DT.
     */
    public static final String              HEADER_DT_PACK_VALUE            = "p";

    public static final String              HEADER_DT_JSON_VALUE            = "j";

    /**
     * Has code "0" and a fixed message. ReplyPackHandler passes this same instance, together with
     * the exception, whenever decoding or converting a reply throws. It is not in ERRORS, so a
     * lookup of "0" there returns null.
     */
    public final static ResultError         ERROR_SYS                       = new ResultError(
                                                                                    "0",
                                                                                    "系统错误");
    /**
     * A HashMap filled once by the static block below. Each key equals the code of the error it
     * maps to, so ERRORS.get("404") returns ERROR_NOT_FOUND and an unlisted code such as "502"
     * returns null.
     */
    public final static Map<String, ResultError> ERRORS                    = new HashMap<String, ResultError>();

    /**
     * Each constant below pairs a numeric code written as text with a short message, and the same
     * instance is shared by every caller that uses it.
     */
    public final static ResultError         ERROR_NETWORK_TRAFFIC           = new ResultError(
                                                                                    "419",
                                                                                    "网络繁忙");

    public final static ResultError         ERROR_UNAUTHORIZED              = new ResultError(
                                                                                    "401",
                                                                                    "未认证");

    public final static ResultError         ERROR_TRY_LATER                 = new ResultError(
                                                                                    "418",
                                                                                    "稍后再试");

    public final static ResultError         ERROR_NOT_MODIFIED              = new ResultError(
                                                                                    "304",
                                                                                    "数据未修改");

    public final static ResultError         ERROR_NOT_TRYING                = new ResultError(
                                                                                    "100",
                                                                                    "尝试请求");

    public final static ResultError         ERROR_BAD_REQUEST               = new ResultError(
                                                                                    "400",
                                                                                    "错误请求");

    public final static ResultError         ERROR_REQUEST_TIMEOUT           = new ResultError(
                                                                                    "408",
                                                                                    "请求超时");

    public final static ResultError         ERROR_NOT_FOUND                 = new ResultError(
                                                                                    "404",
                                                                                    "服务未找到");

    public final static ResultError         ERROR_ILLEGAL_STATE             = new ResultError(
                                                                                    "420",
                                                                                    "状态错误");

    public final static ResultError         ERROR_REQUEST_CANCELLED         = new ResultError(
                                                                                    "422",
                                                                                    "请求取消");

    /**
     * Shares its code with the INTERNAL_SERVER_ERROR status, but ReplyPackHandler answers such
     * replies with the ResultError decoded from the body, not with this constant.
     */
    public final static ResultError         ERROR_INTERNAL_SERVER_ERROR     = new ResultError(
                                                                                    "500",
                                                                                    "服务器错误");

    public final static ResultError         ERROR_SERVICE_UNAVAILABLE       = new ResultError(
                                                                                    "503",
                                                                                    "服务不可用");

    public final static ResultError         ERROR_NETWORK_BROKEN            = new ResultError(
                                                                                    "600",
                                                                                    "未连接");

           static{
                 // Class initialization runs in textual order, so every constant above is already
                 // set when this block stores it. The thirteen entries cover every error above
                 // except ERROR_SYS.
                 ERRORS.put("419", ERROR_NETWORK_TRAFFIC);
                 ERRORS.put("401", ERROR_UNAUTHORIZED);
                 ERRORS.put("418", ERROR_TRY_LATER);
                 ERRORS.put("304", ERROR_NOT_MODIFIED);
                 ERRORS.put("100", ERROR_NOT_TRYING);
                 ERRORS.put("400", ERROR_BAD_REQUEST);
                 ERRORS.put("408", ERROR_REQUEST_TIMEOUT);
                 ERRORS.put("404", ERROR_NOT_FOUND);
                 ERRORS.put("420", ERROR_ILLEGAL_STATE);
                 ERRORS.put("422", ERROR_REQUEST_CANCELLED);
                 ERRORS.put("500", ERROR_INTERNAL_SERVER_ERROR);
                 ERRORS.put("503", ERROR_SERVICE_UNAVAILABLE);
                 // A code put twice would keep only the later error, so each key here must stay
                 // distinct.
                 ERRORS.put("600", ERROR_NETWORK_BROKEN); 
             }
}
