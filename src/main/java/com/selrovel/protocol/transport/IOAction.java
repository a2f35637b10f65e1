/*
 * One unit of I/O work that may throw IOException.
 */
package com.selrovel.protocol.transport;

import java.io.IOException;

public interface IOAction {
    void act() throws IOException;
}
