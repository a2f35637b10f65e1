/*
 * Splits a reply into success and failure by its status line and leaves the body handling for each
 * case to a subclass.
 */
package com.selrovel.idl.client;

import com.selrovel.protocol.Response;
import com.selrovel.protocol.status.Android;

import java.io.IOException;

public abstract class ReplyBaseHandler implements ReplyHandler{
	
	public void handle(Response response, RequestHandler<Object> callBack) {
		if(response.startLine() == Android.OK) {
			// A Void handler gets onSuccess(null) without the body being read.
			if (callBack.getType() == Void.class) {
			    callBack.onSuccess(null);
			} else {
			    this.successHandler(response, callBack);
			}
		} else {
		    this.failHandler(response, callBack);
		}
	}
	
	
	protected abstract void successHandler(Response response, RequestHandler<Object> callBack);
	
	protected abstract void failHandler(Response response, RequestHandler<Object> callBack);
	
	protected byte[] readBody(Response response) throws IOException, Exception {
        // A null body and an empty one both give null.
        return response.body() == null || response.body().bytes().length == 0 ? null
                : response.body().bytes();
    }
}
