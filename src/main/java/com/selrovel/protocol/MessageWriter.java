/*
 * Turns a Request or Response into text. A request starts with the magic and a space; both then
 * write the start line, one name:value line per header value, and, for a non-empty body, a len
 * line, a blank line and the raw bytes. A final newline ends the message. heartbeat writes a
 * single newline.
 */
package com.selrovel.protocol;

import java.io.IOException;
import java.util.List;
import java.util.Map;

public class MessageWriter {

    public static final char LF = '\n';
    public static final char COL = ':';

    public interface Writable {
        void write(String value) throws IOException;
        void write( byte[] value) throws IOException;
        void write(char value) throws IOException;
    }

    public void write(Message<?,?> message, Writable writable) throws IOException {
        if (message instanceof Request)
            writable.write(LWP.MAGIC + ' ');
        writable.write(message.startLine().toString());
        writable.write(LF);
        // A header with several values is written as several lines under the same name.
        for (Map.Entry<String, List<String>> header : message.headers().entrySet()) {
            String name = header.getKey();
            List<String> values = header.getValue();
            for (String value : values) {
                writable.write(name);
                writable.write(COL);
                writable.write(value);
                writable.write(LF);
            }
        }
        byte[] body = message.body().bytes();
        // A 5-byte body "hello" adds "len:5\n\nhello" before the closing newline; an empty body
        // adds no len line and no blank separator.
        if (body.length > 0) {
            writable.write(LWP.CONTENT_LENGTH_HEADER_NAME);
            writable.write(COL);
            writable.write(String.valueOf(body.length));
            writable.write(LF);
            writable.write(LF);
            writable.write(body);
        }
        writable.write(LF);
    }

    public void heartbeat(Writable writable) throws IOException {
        writable.write(LF);
    }

}
