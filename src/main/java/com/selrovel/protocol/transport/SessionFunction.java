/*
 * Turns a connected socket into a Session by building its message pipelines and using the
 * configured keep-alive time in both directions. Inbound always runs the Via, Mid and Zip stages.
 * Outbound reuses the same Mid and Zip instances and adds Zip only when output compression was
 * requested.
 */
package com.selrovel.protocol.transport;

import com.selrovel.protocol.LWPConfig;
import com.selrovel.protocol.message.Mid;
import com.selrovel.protocol.message.Via;
import com.selrovel.protocol.message.Zip;

import java.net.Socket;
import java.net.URI;

public class SessionFunction implements Function<Socket, Session> {

    private URI uri;
    private boolean outputZip;

    public SessionFunction(URI uri, boolean zip) {
        this.uri = uri;
        this.outputZip = zip;
    }

    @Override
    public Session apply(Socket input) throws Exception {
        // The Via URI takes the configured scheme but the socket's local address and port, not the
        // remote endpoint.
        Via via = new Via(URI.create(uri.getScheme() + "://" + input.getLocalAddress().getHostAddress() + ":" + input.getLocalPort()));

        Zip zip = new Zip(LWPConfig.ZIP_THRESHOLD);
        Mid mid = new Mid();
        Pipeline pipeIn = new Pipeline(via.input(), mid.input(), zip.input());
        Pipeline pipeOut;
        if (outputZip) {
            pipeOut = new Pipeline(mid.output(), zip.output());
        } else {
            pipeOut = new Pipeline(mid.output());
        }
        return new Session(input, LWPConfig.KEEP_ALIVE_TIME, LWPConfig.KEEP_ALIVE_TIME, pipeIn, pipeOut);
    }
}
