/*
 * Exposes a message's numeric ID and whether it is a ping.
 */
package com.selrovel.protocol.transport;

public interface Entity {
    long getIdValue();

    boolean isPing();
}
