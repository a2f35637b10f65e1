/*
 * Callback of one remote call: it receives the result or an error, and it supplies the result
 * type, filters and timeout used to send the call.
 */
package com.selrovel.idl.client;

import com.selrovel.idl.service.ResultError;

import java.lang.reflect.Type;

public interface RequestHandler<T> extends RequestContext{

    public void onSuccess(T t);

    public void caught(ResultError error, Throwable cause);

    public RequestFilterChain getRequestFilterChain();

    public Type getType();

    public void addBeforeFiler(RequestFilter filter);

    public void addAfterFiler(RequestFilter filter);

    public long timeOut();

}
