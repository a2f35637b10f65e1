/*
 * Plain RequestContext that keeps values in a HashMap and the request in a field, with no callback
 * or filters attached.
 */
package com.selrovel.idl.client;

import com.selrovel.protocol.Request;

import java.util.HashMap;
import java.util.Map;

public class SimpleRequestContext implements RequestContext {

    private Map<String, Object>  ctxValues = new HashMap<String, Object>();
    /**
     * Stays null until setRequest is called.
     */
    private Request              request = null;

    public void put(String key, Object value) {
        this.ctxValues.put(key, value);
    }

    public Object get(String key) {
        return this.ctxValues.get(key);
    }

    public Request getRequest() {
        return this.request;
    }

    public void setRequest(Request request) {
        this.request = request;
    }

}
