/*
 * Holds the outcome of one API call: a status string, a JSON payload and an error message. A
 * response counts as successful only when status is exactly "ok". The static factories and
 * failIfNull produce the "failed" state with a message in err.
 */
package com.selvanix.xiamisdk.data;

import com.google.gson.JsonElement;

import java.io.Serializable;

/**
 * Api Response Object
 *
 */
public class ApiResponse implements Serializable {
    private static final long serialVersionUID = 7244092548780513597L;
    private String status;
    private JsonElement data;
    private String err;

    public static ApiResponse getFailedResponse(Exception e) {
        ApiResponse resp = new ApiResponse();
        resp.status = "failed";
        // The exception's message may be null, which leaves err null.
        resp.err = e.getMessage();
        return resp;
    }

    public static ApiResponse getFailedResponse(String exceptionMessage) {
        ApiResponse resp = new ApiResponse();
        resp.status = "failed";
        resp.err = exceptionMessage;
        return resp;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setData(JsonElement data) {
        this.data = data;
    }

    public void setErr(String err) {
        this.err = err;
    }

    public String getStatus() {
        return status;
    }

    public JsonElement getData() {
        return data;
    }

    public String getErr() {
        return err;
    }

    public boolean isSuccess() {
        return "ok".equals(status);
    }

    /**
     * Call after filling data so that isSuccess implies a usable payload; a null field and a JSON
     * null are treated the same.
     */
    public void failIfNull() {
        if (data == null || data.isJsonNull()) {
            status = "failed";
            err = "response is null";
        }
    }
}
