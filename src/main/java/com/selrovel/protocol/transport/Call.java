/*
 * Performs one blocking request/response exchange over a pair of raw streams. It writes the
 * request once through a MessageOutput whose take() returns it. It then reads messages through a
 * MessageInput until a Response arrives, skipping heartbeats and other messages. The Response is
 * stored in a field and returned.
 */
package com.selrovel.protocol.transport;

import com.selrovel.protocol.Message;
import com.selrovel.protocol.Request;
import com.selrovel.protocol.Response;

import java.io.InputStream;
import java.io.OutputStream;

public class Call implements Function<Request, Response> {
    /**
     * This is written by the reader callback and read after act() returns. It keeps its value
     * between apply calls.
     */
    volatile Response response;
    final InputStream in;
    final OutputStream out;

    public Call(InputStream in, OutputStream out) {
        this.in = in;
        this.out = out;
    }

    @Override
    public Response apply(Request request) throws Exception {
        new MessageOutput(out) {
            @Override
            protected Message<?, ?> take() {
                return request;
            }
        }.act();

        new MessageInput(in) {
            @Override
            public boolean on(Message<?, ?> message) {
                // On a Response the message is stored and the callback returns false. Every other
                // message returns true.
                if (message instanceof Response) {
                    response = (Response) message;
                    return false;
                }
                return true;
            }

            @Override
            public boolean onHeartbeat() {
                return true;
            }
        }.act();

        // This is whatever Response was stored, or null if the reader returned before any Response
        // was seen.
        return response;
    }
}
