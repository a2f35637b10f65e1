package com.alibaba.doraemon.impl.request;

/**
 * The server answered with an error, or the exchange broke off.
 */
@SuppressWarnings("serial")
public class NetworkError extends VolleyError {

    public NetworkError(Throwable cause) {
        super(cause);
    }

    public NetworkError(NetworkResponse networkResponse) {
        super(networkResponse);
    }
}
