/*
 * Declares the typed header keys of the LWP protocol, each binding a short wire name to a codec
 * for its value type: string, long, integer, boolean or URI. Field names need not match wire
 * names, so USER_AGENT travels as "ua" and COMPRESS as "zip". MID is the one key whose codec is
 * written here, turning a MessageId into two whitespace-separated tokens and back.
 */
package com.selrovel.protocol.headers;

import com.selrovel.protocol.Header;
import com.selrovel.protocol.WhiteSpace;

import java.net.URI;
import java.util.Iterator;
import java.util.NoSuchElementException;

public interface Android {

    public static final Header<String> ETAG = new Header.StringHeader("etag");

    public static final Header<String> HOST = new Header.StringHeader("host");

    public static final Header<String> IF_NONE_MATCH = new Header.StringHeader("match");

    public static final Header<String> CLIENT_OS = new Header.StringHeader("os");

    public static final Header<String> USER_AGENT = new Header.StringHeader("ua");

    public static final Header<String> LPN_VERSION = new Header.StringHeader("lpn-version");

    public static final Header<String> TOKEN = new Header.StringHeader("token");

    public static final Header<String> NET_TYPE = new Header.StringHeader("net-type");

    public static final Header<String> SERVER_BIND = new Header.StringHeader("server-bind");

    public static final Header<Long> TIMEOUT = new Header.LongHeader("timeout");

    public static final Header<Integer> KEEP_ALIVE = new Header.IntegerHeader("keep-alive");

    public static final Header<Boolean> COMPRESS = new Header.BooleanHeader("zip");

    public static final Header<URI> VIA = new Header.URIHeader("via");

    /**
     * Encodes id then seq, so id "a1" with seq 3 becomes the tokens "a1" and "3" joined by
     * WhiteSpace.
     */
    public static final Header<MessageId> MID = new Header<MessageId>("mid") {
        @Override
        public MessageId decode(String value) {
            return parseMessageId(value);
        }

        @Override
        public String encode(MessageId value) {
            return formatMessageId(value);
        }

        public String formatMessageId(MessageId value) {
            return WhiteSpace.join(value.getId(), value.getSeq());
        }

        public MessageId parseMessageId(String value) {
            Iterator<String> itr = WhiteSpace.split(value);
            try {
                // Needs at least two tokens and ignores any extra; a missing token becomes
                // IllegalArgumentException, and a non-numeric seq throws NumberFormatException
                // from parseInt, which is itself an IllegalArgumentException.
                return new MessageId(itr.next(), Integer.parseInt(itr.next()));
            } catch (NoSuchElementException e) {
                throw new IllegalArgumentException("Invalid " + this + ": " + value);
            }
        }
    };

    public static final Header<Long> UP_IP = new Header.LongHeader("uip");

    /**
     * Returned on download replies and sent back on later fragment requests by LWPFileLoader.
     */
    public static final Header<String> SIP = new Header.StringHeader("sip");

    public static final Header<Boolean> ON_DEMAND = new Header.BooleanHeader("odc");

    public static final Header<Integer> RETRY_COUNT = new Header.IntegerHeader("retry-count");

    public static final Header<String> DEVICE_ID = new Header.StringHeader("did");

    public static final Header<String> CACHE_HEADER = new Header.StringHeader("cache-header");

    public static final Header<String> UP_REQUEST = new Header.StringHeader("up-req");

    public static final Header<String> UP_RESPONSE = new Header.StringHeader("up-resp");

    /**
     * Requested byte range "start-end", both ends inclusive, built by LWPFileLoader.
     */
    public static final Header<String> DOWN_REQUEST = new Header.StringHeader("down-req");

    /**
     * Parsed by LWPFileLoader as "from-end/total" in its first ';'-separated item.
     */
    public static final Header<String> DOWN_RESPONSE = new Header.StringHeader("down-resp");

}
