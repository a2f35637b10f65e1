/*
 * Defines the protocol's status codes as plain int constants and pairs each code with a reason
 * phrase in a shared Response.Status instance. The Code constants are compile-time values, so they
 * can be used as switch labels. The Status objects are single shared instances. Callers such as
 * LoopMessageIO compare a response's start line against them with ==, so identity matters as well
 * as the numeric code.
 */
package com.selrovel.protocol.status;

import com.selrovel.protocol.Response;

public interface Android {
    /**
     * Interface fields are implicitly public static final, so each code is a constant that can be
     * inlined.
     */
    interface Code {
        int UNAUTHORIZED = 401;
        int TRY_LATER = 418;
        int NETWORK_TRAFFIC = 419;
        int NOT_MODIFIED = 304;
        int TRYING = 100;
        int OK = 200;
        int BAD_REQUEST = 400;
        int REQUEST_TIMEOUT = 408;
        int NOT_FOUND = 404;
        int ILLEGAL_STATE = 420;
        int REQUEST_CANCELLED = 422;
        int INTERNAL_SERVER_ERROR = 500;
        int SERVICE_UNAVAILABLE = 503;
        int NETWORK_BROKEN = 600;
    }

    /**
     * The trailing {} makes each status an anonymous subclass created once, and every reference
     * points to that single instance.
     */
    Response.Status NETWORK_TRAFFIC = new Response.Status(Code.NETWORK_TRAFFIC, "Network Traffic") {};

    Response.Status UNAUTHORIZED = new Response.Status(Code.UNAUTHORIZED, "Unauthorized") {};

    Response.Status TRY_LATER = new Response.Status(Code.TRY_LATER, "Try Later") {};

    Response.Status NOT_MODIFIED = new Response.Status(Code.NOT_MODIFIED, "Not Modified") {};

    Response.Status TRYING = new Response.Status(Code.TRYING, "Trying") {};

    Response.Status OK = new Response.Status(Code.OK, "OK") {};

    Response.Status BAD_REQUEST = new Response.Status(Code.BAD_REQUEST, "Bad Request") {};

    Response.Status REQUEST_TIMEOUT = new Response.Status(Code.REQUEST_TIMEOUT, "Request Timeout") {};

    Response.Status NOT_FOUND = new Response.Status(Code.NOT_FOUND, "Not Found") {};

    Response.Status ILLEGAL_STATE = new Response.Status(Code.ILLEGAL_STATE, "Illegal State") {};

    Response.Status REQUEST_CANCELLED = new Response.Status(Code.REQUEST_CANCELLED, "Request Cancelled") {};

    Response.Status INTERNAL_SERVER_ERROR = new Response.Status(Code.INTERNAL_SERVER_ERROR, "Internal Server Error") {};

    Response.Status SERVICE_UNAVAILABLE = new Response.Status(Code.SERVICE_UNAVAILABLE, "Service Unavailable") {};

    Response.Status NETWORK_BROKEN = new Response.Status(Code.NETWORK_BROKEN, "Network Broken") {};
}
