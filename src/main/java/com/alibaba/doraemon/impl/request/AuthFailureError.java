package com.alibaba.doraemon.impl.request;

/**
 * The request's headers or body could not be made for want of authentication.
 */
@SuppressWarnings("serial")
public class AuthFailureError extends VolleyError {

    public AuthFailureError() {
        super();
    }

    public AuthFailureError(String message) {
        super(message);
    }

    public AuthFailureError(NetworkResponse response) {
        super(response);
    }
}
