/*
 * Per-request storage: a string-keyed value map and the request being built.
 */
package com.selrovel.idl.client;

import com.selrovel.protocol.Request;

public interface RequestContext {

    public void put(String key, Object value);

    public Object get(String key);

    public Request getRequest();

    public void setRequest(Request request);

}
