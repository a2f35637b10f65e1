package com.alibaba.doraemon.request;

import java.io.InputStream;

/**
 * Body of a response: a stream that knows its length and can hand its bytes over at once.
 */
public abstract class RequestInputStream extends InputStream {

    /**
     * All the bytes of the body, or null when it is too large to hold in memory.
     */
    public abstract byte[] toBytes();

    public abstract int length();
}
