/*
 * A Message whose start line is always "LWP /", used to carry statistics payloads through
 * MessageWriter.
 */
package com.selrovel.protocol.statistics;

import com.selrovel.protocol.Content;
import com.selrovel.protocol.Message;

import java.util.List;
import java.util.Map;

public class LWPLogData extends Message<LWPLogData, String> {

    public LWPLogData(Content body) {
        super("LWP /", body);
    }

    public LWPLogData(Map<String, List<String>> headers, Content body) {
        super("LWP /", headers, body);
    }

    /**
     * The passed start line is dropped, so every copy keeps "LWP /".
     */
    @Override
    protected LWPLogData copy(String startLine, Map<String, List<String>> headers, Content body) {
        return new LWPLogData(headers, body);
    }
}
