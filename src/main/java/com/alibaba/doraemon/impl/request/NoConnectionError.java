package com.alibaba.doraemon.impl.request;

/**
 * No connection could be made to the server.
 */
@SuppressWarnings("serial")
public class NoConnectionError extends NetworkError {

    public NoConnectionError(Throwable reason) {
        super(reason);
    }
}
