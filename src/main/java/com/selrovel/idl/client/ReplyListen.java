/*
 * Receives the reply to a sent request and routes it to that request's callback, either through
 * ReplyPackHandler or as an error built from the status and body.
 */
package com.selrovel.idl.client;

import com.selrovel.idl.service.ResultError;
import com.selrovel.protocol.ReplyOn;
import com.selrovel.protocol.Response;
import com.selrovel.protocol.status.Android;

import java.net.ConnectException;
import java.util.concurrent.TimeUnit;

public class ReplyListen extends ReplyOn {

    private RequestHandler callBack;

    protected ReplyListen(long timeout, TimeUnit timeunit,RequestHandler<?> callBack) {
        super(timeout, timeunit);
        this.callBack = callBack;
    }

    @Override
    public void unhandled(Response response) {
        // Only OK and INTERNAL_SERVER_ERROR go to the pack handler. Any other status becomes a
        // ResultError whose code is the status code as text and whose message is the body read as
        // UTF-8.
        if (response.startLine() == Android.OK
                || response.startLine() == Android.INTERNAL_SERVER_ERROR) {
            ReplyHandler handler = new ReplyPackHandler();
            handler.handle(response, this.callBack);
        } else {
            try {
                byte[] bytes = response.body().bytes();
                ResultError error = new ResultError(new StringBuilder().append(
                        response.startLine().code()).toString(),
                        (bytes != null) ? new String(bytes, "utf-8") : "");
                this.callBack.caught(error, null);
            } catch (Exception e) {
                this.caught(e);
            }
        }

    }

    @Override
    public void caught(Throwable t) {
    	// A ConnectException wrapped as the cause is passed on by itself, so the callback sees the
    	// connect failure directly.
    	if(t!=null && t.getCause() instanceof ConnectException){
          this.callBack.caught(null, t.getCause());
    	}else{
    	   this.callBack.caught(null, t);
    	}
    }


}
