/*
 * A one-argument function that may throw any checked exception.
 */
package com.selrovel.protocol.transport;

public interface Function<I, O> {
    O apply(I input) throws Exception;
}
