package com.selrovel.sdk.android;

/**
 * Keeps the last ETag answered for a request id, with the value that came with it, so a GET can
 * ask "If-None-Match".
 */
public interface ETagProvider {

    public ETag<?> load(String id);

    public void store(String id, ETag<?> etag);

    public void remove(String id);

    /**
     * An ETag header value (key) and the result it was answered with (value).
     */
    public static class ETag<T> {
        private String key;
        private T value;

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public T getValue() {
            return value;
        }

        public void setValue(T value) {
            this.value = value;
        }
    }
}
