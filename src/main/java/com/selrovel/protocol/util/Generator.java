/*
 * Single-method supplier: each call to next yields one T.
 */
package com.selrovel.protocol.util;

public interface Generator<T> {
    T next();
}
