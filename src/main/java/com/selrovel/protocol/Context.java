package com.selrovel.protocol;

/**
 * The request a Listen is handling, through which its answer goes back on the same connection.
 */
public interface Context {

    void reply(Response response);
}
