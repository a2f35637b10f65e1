package com.selrovel.sdk.android.exception;

/**
 * An error answered by the API server: the error code in "error", with its description, uri and
 * the fields it concerns ("error_items").
 */
public class ServiceException extends Exception {

    private static final long serialVersionUID = 4130862924873385714L;

    private String error;
    private String error_description;
    private String error_uri;
    private ErrorItem[] error_items;

    public ServiceException(String error) {
        super(error);
        this.error = error;
    }

    public ServiceException(String error, String errorDescription) {
        super(error);
        this.error = error;
        this.error_description = errorDescription;
    }

    public String getError() {
        return error;
    }

    public String getError_description() {
        return error_description;
    }

    public void setError_description(String error_description) {
        this.error_description = error_description;
    }

    public String getError_uri() {
        return error_uri;
    }

    public void setError_uri(String error_uri) {
        this.error_uri = error_uri;
    }

    public ErrorItem[] getError_items() {
        return error_items;
    }

    public void setError_items(ErrorItem[] error_items) {
        this.error_items = error_items;
    }

    @Override
    public String getMessage() {
        return error_description != null ? error + ": " + error_description : error;
    }

    /**
     * One field the error concerns, with the message for it.
     */
    public static class ErrorItem {
        private String field;
        private String msg;

        public String getField() {
            return field;
        }

        public void setField(String field) {
            this.field = field;
        }

        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }
    }
}
