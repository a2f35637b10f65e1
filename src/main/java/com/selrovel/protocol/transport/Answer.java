package com.selrovel.protocol.transport;

import com.selrovel.protocol.Request;
import com.selrovel.protocol.Response;
import com.selrovel.protocol.headers.Android;

/**
 * A response to a request the peer sent, queued for the output loop with that request.
 */
public class Answer implements Entity {

    private final Request request;
    private final Response response;

    public Answer(Request request, Response response) {
        this.request = request;
        this.response = response;
    }

    public Request request() {
        return request;
    }

    public Response response() {
        return response;
    }

    /**
     * The id of the request's MID; an id that is not a number throws NumberFormatException.
     */
    @Override
    public long getIdValue() {
        return Long.parseLong(request.peek(Android.MID).getId());
    }

    @Override
    public boolean isPing() {
        return false;
    }

    @Override
    public String toString() {
        return "Answer{" + request.startLine() + " -> " + response.startLine() + '}';
    }
}
