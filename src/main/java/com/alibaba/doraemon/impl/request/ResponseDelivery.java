package com.alibaba.doraemon.impl.request;

/**
 * Hands responses and errors to their request.
 */
public interface ResponseDelivery {

    public void postResponse(VolleyRequest<?> request, VolleyResponse<?> response);

    /** The runnable runs after the response was delivered. */
    public void postResponse(VolleyRequest<?> request, VolleyResponse<?> response, Runnable runnable);

    public void postResponse(VolleyRequest<?> request, Runnable runnable);

    public void postError(VolleyRequest<?> request, VolleyError error);
}
