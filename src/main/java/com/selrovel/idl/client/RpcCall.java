/*
 * Turns a call on a service proxy into a request. The last argument must be the callback, and the
 * path is built from the service interface and method names. The other arguments are packed into
 * the body, and the reply goes back to the callback asynchronously.
 */
package com.selrovel.idl.client;

import com.selrovel.idl.MessageWriter;
import com.selrovel.idl.service.ServiceKeyUtil;
import com.selrovel.protocol.Content;
import com.selrovel.protocol.LWP;
import com.selrovel.protocol.Request;

import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.concurrent.TimeUnit;

public class RpcCall implements InvocationHandler {

    public RpcCall() {
    }

    public Object invoke(Object proxy, Method method, Object[] args)
            throws Throwable {

        if (args == null || args.length < 1) {
            throw new IllegalArgumentException(
                    "illegal argument! can not found callback.");
        }

        int len = args.length;
        Object callBackArgs = args[len - 1];

        if (!(callBackArgs instanceof RequestHandler)) {
            throw new IllegalArgumentException(
                    "illegal argument! need one callback.");
        }

        RequestHandler<Object> callback = (RequestHandler<Object>) args[len - 1];

        String sdomain = ServiceKeyUtil.getServiceDomainFromClass(method
                .getDeclaringClass().getSimpleName());
        StringBuilder uri = new StringBuilder();
        uri.append(ServiceKeyUtil.PATH_START).append(sdomain).append(ServiceKeyUtil.PATH_SEP)
                .append(method.getName());

        try {
            callback.setRequest(LWP.request(uri.toString()));
            // Before-filters see the request without a body and after-filters see it with the
            // packed body, so a filter that reads the body must be an after-filter.
            callback.getRequestFilterChain().filterBefore(callback);
            callback.setRequest(this.writePack(callback.getRequest(), args));
            callback.getRequestFilterChain().filterAfter(callback);
            RpcCall.call(callback);
        } catch (Exception e) {
            callback.caught(null, e);
        }

        // The result always arrives through the callback; since this returns null, a proxied
        // method with a primitive return type would throw NullPointerException.
        return null;
    }

    public static void call(RequestHandler<?> callback) {
        try {
            LWP.ask("tls://lwp.service.example:443", callback.getRequest(),
                    new ReplyListen(callback.timeOut(), TimeUnit.MILLISECONDS,
                            callback));
        } catch (Exception e) {
            callback.caught(null, e);
        }
    }

    private Request writePack(Request request, Object[] args)
         throws IllegalAccessException, IOException {

        MessageWriter w = new MessageWriter();
        // Every argument except the callback is written in order, so (userId, cursor, handler)
        // writes userId and then cursor.
        for (int i = 0; i < args.length - 1; i++) {
            w.write(args[i]);
        }
        return request.body(Content.content(w.toByteArray()));
    }

}
