/*
 * Diagnostic task that resolves a fixed host name and writes each resolved address to the report
 * on its own line, or the stack trace when the lookup fails. It declares a 30-second budget
 * through maxMillis.
 */
package com.selrovel.protocol.diagnosis;

import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.UnknownHostException;

public class DNSLookup extends Task{

    static String HOST = "lws.service.example";

    @Override
    int maxMillis() {
        return 30 * 1000;
    }

    @Override
    void execute(DiagnosisWriter writer) {
        try {
            InetAddress[] addresses =InetAddress.getAllByName(HOST);
            for(InetAddress address : addresses)
                writer.appendLine(address.toString());
        } catch (UnknownHostException e) {
            // The PrintWriter wraps the report writer so the trace lands in the diagnosis text.
            e.printStackTrace(new PrintWriter(writer));
        }
    }
}
