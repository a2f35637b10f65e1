package com.selrovel.protocol;

import java.net.URI;
import java.util.concurrent.Callable;

public interface Transport {

    /**
     * Send a request to the connection denoted by the service uri.
     *
     * @param serviceUri The service uri.
     * @param request   The request to send.
     * @param replyOn   The response listener.
     */
    void ask(URI serviceUri, Request request, ReplyOn replyOn);

    /**
     * Send the response to the request.
     *
     * @param context The request.
     * @param response The response to send.
     */
    void reply(Context context, Response response);

    /**
     * Send a request to the same connection with the context request.
     *
     * @param context The context request with same connection.
     * @param request The request to send.
     * @param replyOn The response listener.
     */
    void ask(Context context, Request request, ReplyOn replyOn);

    /**
     * Bind to the address.
     * @param serviceUris   The service uri.
     * @param listenFactory  The Factory of the Listen.
     */
    void bind(Iterable<URI> serviceUris, Callable<? extends Listen> listenFactory);

    /**
     * Takes the same URI list and Listen factory as bind; the factory is a Callable, so Listen
     * instances are produced on demand rather than passed in.
     */
    void connect(Iterable<URI> serviceUris, Callable<? extends Listen> listenFactory);

    void close();
}
