package com.selrovel.protocol;

import java.net.URI;

/**
 * A typed header: its wire name and how one value is written to and read from the text after the
 * colon of a header line.
 */
public abstract class Header<T> {

    private final String name;

    public Header(String name) {
        Preconditions.checkArgument(!Preconditions.isNullOrEmpty(name), "Header name should not be null or empty");
        this.name = name;
    }

    public String name() {
        return name;
    }

    public abstract T decode(String value);

    public abstract String encode(T value);

    @Override
    public String toString() {
        return name;
    }

    public static class StringHeader extends Header<String> {
        public StringHeader(String name) {
            super(name);
        }

        @Override
        public String decode(String value) {
            return value;
        }

        @Override
        public String encode(String value) {
            return value;
        }
    }

    public static class LongHeader extends Header<Long> {
        public LongHeader(String name) {
            super(name);
        }

        @Override
        public Long decode(String value) {
            return Long.valueOf(value.trim());
        }

        @Override
        public String encode(Long value) {
            return String.valueOf(value);
        }
    }

    public static class IntegerHeader extends Header<Integer> {
        public IntegerHeader(String name) {
            super(name);
        }

        @Override
        public Integer decode(String value) {
            return Integer.valueOf(value.trim());
        }

        @Override
        public String encode(Integer value) {
            return String.valueOf(value);
        }
    }

    public static class BooleanHeader extends Header<Boolean> {
        public BooleanHeader(String name) {
            super(name);
        }

        @Override
        public Boolean decode(String value) {
            return Boolean.valueOf(value.trim());
        }

        @Override
        public String encode(Boolean value) {
            return String.valueOf(value);
        }
    }

    public static class URIHeader extends Header<URI> {
        public URIHeader(String name) {
            super(name);
        }

        @Override
        public URI decode(String value) {
            return URI.create(value.trim());
        }

        @Override
        public String encode(URI value) {
            return value.toString();
        }
    }
}
