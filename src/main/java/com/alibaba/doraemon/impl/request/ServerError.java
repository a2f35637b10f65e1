package com.alibaba.doraemon.impl.request;

/**
 * The server's answer could not be read.
 */
@SuppressWarnings("serial")
public class ServerError extends VolleyError {

    public ServerError() {
        super();
    }

    public ServerError(NetworkResponse networkResponse) {
        super(networkResponse);
    }
}
