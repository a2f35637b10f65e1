/*
 * Produces IDs as decimal strings from one static AtomicLong, so all instances share a single
 * sequence starting at "1".
 */
package com.selrovel.protocol.transport;

import com.selrovel.protocol.util.Generator;

import java.util.concurrent.atomic.AtomicLong;

public class DefaultIDGenerator implements Generator<String> {
    static final AtomicLong SEQ = new AtomicLong();

    @Override
    public String next() {
        return String.valueOf(SEQ.incrementAndGet());
    }
}
