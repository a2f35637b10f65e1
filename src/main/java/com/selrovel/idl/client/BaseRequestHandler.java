/*
 * Base for the callbacks of remote calls. It records the result type from its subclass's type
 * argument and owns a filter chain, a key-value map and the current request. It also supplies a 30
 * second timeout and an empty error handler.
 */
package com.selrovel.idl.client;

import com.selrovel.idl.service.ResultError;
import com.selrovel.protocol.Request;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public abstract class BaseRequestHandler<T> implements RequestHandler<T> {

    private Map<String, Object>  ctxValues = new HashMap<String, Object>();
    private Request              request = null;
    private Type                 type;
    private RequestFilterChain   filerChain;


    public BaseRequestHandler() {
        // Works only for a direct subclass with a concrete argument: new
        // BaseRequestHandler<PostModel>(){} yields PostModel, while a raw subclass, or a further
        // subclass whose parent is not generic, throws ClassCastException here.
        Type type = this.getClass().getGenericSuperclass();
        ParameterizedType pt = ((ParameterizedType) type);
        this.type = pt.getActualTypeArguments()[0];
        this.filerChain = new RequestFilterChain();
    }

    public RequestFilterChain getRequestFilterChain() {
        return this.filerChain;
    }

    public void addBeforeFiler(RequestFilter filter) {
        this.filerChain.addBefore(filter);
    }

    public void addAfterFiler(RequestFilter filter) {
        this.filerChain.addAfter(filter);
    }

    public Type getType() {
        return this.type;
    }

    public long timeOut() {
        return 30000;
    }

    /**
     * Errors are dropped unless a subclass overrides this.
     */
    public void caught(ResultError error, Throwable cause) {
    }
    
    public Object get(String key) {
        return this.ctxValues.get(key);
    }

    public void put(String key, Object value) {
        this.ctxValues.put(key, value);
    }

    public Request getRequest() {
        return request;
    }

    public void setRequest(Request request) {
        this.request = request;
    }

}
