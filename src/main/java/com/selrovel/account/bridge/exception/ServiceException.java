package com.selrovel.account.bridge.exception;

/**
 * A failed account bridge call: the error code (a server code or one of ExceptionCode) and its
 * description.
 */
public class ServiceException extends Exception {

    private static final long serialVersionUID = -2538711244062180421L;

    private final String error;
    private final String error_description;

    public ServiceException(String error, String errorDescription) {
        super(error + ": " + errorDescription);
        this.error = error;
        this.error_description = errorDescription;
    }

    public String getError() {
        return error;
    }

    public String getError_description() {
        return error_description;
    }
}
