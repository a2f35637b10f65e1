package com.selrovel.idl.client;

/**
 * Changes the request of a call before it is sent, e.g. adds a header.
 */
public interface RequestFilter {

    void filter(RequestContext context);
}
