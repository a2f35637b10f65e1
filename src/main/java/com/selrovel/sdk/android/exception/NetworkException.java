/*
 * Checked exception that wraps a lower-level failure with the request's URL, parameter map, method
 * name and an integer error type. NetWorkCause.getCause turns that type into a report code, and
 * the four-argument constructor defaults it to InvalidRespone.
 */
package com.selrovel.sdk.android.exception;

import java.util.Map;

public class NetworkException extends Exception {

    /**
     * Error-type codes read by NetWorkCause.getCause; any other value maps to its other_error.
     */
    public static final int UnknownHost = 1;
    public static final int InvalidInternet = 2;
    public static final int InvalidRespone = 3;

    private static final long serialVersionUID = 2866088988644477966L;
    private String url;
    private Map<String, Object> parameters;
    private String method;
    private int errorType;

    public NetworkException(Exception e, String url, Map<String, Object> parameters, String method) {
        this(e, url, parameters, method, InvalidRespone);
    }

    public NetworkException(Exception e, String url, Map<String, Object> parameters, String method, int errorType) {
        // The message is copied from the cause, so e must not be null.
        super(e.getMessage(), e);
        this.url = url;
        this.parameters = parameters;
        this.method = method;
        this.errorType = errorType;
    }

    public String getUrl() {
        return url;
    }

    public Map<String, Object> getParameters() {
        return parameters;
    }

    public String getMethod() {
        return method;
    }

    public int getErrorType() {
        return errorType;
    }

    public void setErrorType(int errorType) {
        this.errorType = errorType;
    }
}
