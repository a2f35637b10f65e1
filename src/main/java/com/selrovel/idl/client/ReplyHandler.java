/*
 * Single entry point that passes a reply and its callback to a handler.
 */
package com.selrovel.idl.client;

import com.selrovel.protocol.Response;

public interface ReplyHandler {

    public void handle(Response response, RequestHandler<Object> callBack);
    
}
