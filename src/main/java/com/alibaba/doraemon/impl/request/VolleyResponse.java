package com.alibaba.doraemon.impl.request;

import java.util.Map;

/**
 * A parsed result ready for delivery, or the error that stands in its place.
 */
public class VolleyResponse<T> {

    public interface Listener<T> {
        public void onResponse(int statusCode, T response, long length, Map<String, String> headers);

        public void onProgressChange(long totalSize, long downloadSize);
    }

    public interface ErrorListener {
        public void onErrorResponse(VolleyError error);
    }

    public final int statusCode;

    public final T result;

    public final long length;

    public final Map<String, String> headers;

    public final VolleyError error;

    /** True when a later response will follow this one, so the request is not finished yet. */
    public boolean intermediate = false;

    public static <T> VolleyResponse<T> success(int statusCode, T result, long length, Map<String, String> headers) {
        return new VolleyResponse<T>(statusCode, result, length, headers);
    }

    public static <T> VolleyResponse<T> error(VolleyError error) {
        return new VolleyResponse<T>(error);
    }

    public boolean isSuccess() {
        return error == null;
    }

    private VolleyResponse(int statusCode, T result, long length, Map<String, String> headers) {
        this.statusCode = statusCode;
        this.result = result;
        this.length = length;
        this.headers = headers;
        this.error = null;
    }

    private VolleyResponse(VolleyError error) {
        this.statusCode = error.networkResponse == null ? 0 : error.networkResponse.statusCode;
        this.result = null;
        this.length = 0;
        this.headers = null;
        this.error = error;
    }
}
