package com.selrovel.protocol;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads what MessageWriter writes. A lone LF is a heartbeat. Otherwise the first line is the start
 * line ("LWP /path" for a request, the status code for a response), then one name:value line per
 * header value; a "len" header is followed by a blank line and that many body bytes. A blank line
 * ends the message.
 */
public class MessageReader {

    public interface Readable {
        String readLine() throws IOException;

        byte[] readBytes(int length) throws IOException;
    }

    public interface Callback {
        /**
         * @return true to read on, false to stop after this message
         */
        boolean on(Message<?, ?> message);

        boolean onHeartbeat();
    }

    private static final String REQUEST_PREFIX = LWP.MAGIC + ' ';

    static {
        // the status constants register their codes for Response.Status.valueOf when loaded
        Response.Status ok = com.selrovel.protocol.status.Android.OK;
    }

    /**
     * Reads messages and heartbeats, handing each to the callback, until the callback says stop.
     */
    public void read(Readable readable, Callback callback) throws IOException {
        boolean more;
        do {
            String startLine = readable.readLine();
            if (startLine.length() == 0) {
                more = callback.onHeartbeat();
                continue;
            }
            Map<String, List<String>> headers = new LinkedHashMap<String, List<String>>();
            Content body = Content.NO_CONTENT;
            String line;
            while ((line = readable.readLine()).length() != 0) {
                int colon = line.indexOf(MessageWriter.COL);
                if (colon <= 0) {
                    throw new IOException("Invalid header line: " + line);
                }
                String name = line.substring(0, colon);
                String value = line.substring(colon + 1);
                List<String> values = headers.get(name);
                if (values == null) {
                    values = new ArrayList<String>();
                    headers.put(name, values);
                }
                values.add(value);
                if (LWP.CONTENT_LENGTH_HEADER_NAME.equals(name)) {
                    int length = parseLength(value);
                    if (readable.readLine().length() != 0) {
                        throw new IOException("Missing blank line before body");
                    }
                    body = Content.content(readable.readBytes(length));
                    // the LF that ends the message follows the body
                    if (readable.readLine().length() != 0) {
                        throw new IOException("Body longer than len " + length);
                    }
                    break;
                }
            }
            more = callback.on(message(startLine, headers, body));
        } while (more);
    }

    private static int parseLength(String value) throws IOException {
        try {
            int length = Integer.parseInt(value.trim());
            if (length < 0) {
                throw new IOException("Negative len " + value);
            }
            return length;
        } catch (NumberFormatException e) {
            throw new IOException("Invalid len " + value);
        }
    }

    private static Message<?, ?> message(String startLine, Map<String, List<String>> headers, Content body)
            throws IOException {
        if (startLine.startsWith(REQUEST_PREFIX)) {
            return new Request(new Request.Path(startLine.substring(REQUEST_PREFIX.length()).trim()), headers, body);
        }
        int code;
        try {
            code = Integer.parseInt(startLine.trim());
        } catch (NumberFormatException e) {
            throw new IOException("Invalid start line: " + startLine);
        }
        Response.Status status = Response.Status.valueOf(code);
        if (status == null) {
            throw new IOException("Unknown response status: " + code);
        }
        return new Response(status, headers, body);
    }
}
