package com.selrovel.protocol;

import java.io.UnsupportedEncodingException;

/**
 * The body of a message. Text bodies are carried as UTF-8 bytes; a null or empty body is
 * NO_CONTENT.
 */
public abstract class Content {

    public static final Content NO_CONTENT = new Bytes(new byte[0]);

    public static Content content(byte[] bytes) {
        return bytes == null || bytes.length == 0 ? NO_CONTENT : new Bytes(bytes);
    }

    public static Content content(String text) {
        if (text == null) {
            return NO_CONTENT;
        }
        try {
            return content(text.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public abstract byte[] bytes();

    @Override
    public String toString() {
        return "Content{" + bytes().length + " bytes}";
    }

    static final class Bytes extends Content {
        private final byte[] bytes;

        Bytes(byte[] bytes) {
            this.bytes = bytes;
        }

        @Override
        public byte[] bytes() {
            return bytes;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Bytes && java.util.Arrays.equals(bytes, ((Bytes) o).bytes);
        }

        @Override
        public int hashCode() {
            return java.util.Arrays.hashCode(bytes);
        }
    }
}
