package com.alibaba.doraemon.impl.request;

/**
 * The response could not be turned into a result.
 */
@SuppressWarnings("serial")
public class ParseError extends VolleyError {

    public ParseError() {
        super();
    }

    public ParseError(NetworkResponse networkResponse) {
        super(networkResponse);
    }

    public ParseError(Throwable cause) {
        super(cause);
    }
}
