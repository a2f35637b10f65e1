/*
 * Defines the request message type, whose start line is a Path that must be non-empty and begin
 * with '/', with value-based equality and prefix matching.
 */
package com.selrovel.protocol;

import java.util.List;
import java.util.Map;

public final class Request extends Message<Request, Request.Path> {

    Request(Path path, Map<String, List<String>> headers, Content body) {
        super(path, headers, body);
    }

    @Override
    protected Request copy(Path path, Map<String, List<String>> headers, Content content) {
        // Builds a new Request from the given parts, so copies keep the concrete Request type.
        return new Request(path, headers, content);
    }

    public static class Path {

        private final String value;

        public Path(String value) {
            // Null and empty values are checked first, before charAt(0) is read by the next check.
            Preconditions.checkArgument(!Preconditions.isNullOrEmpty(value), "Path value should not be null or empty.");
            Preconditions.checkArgument(value.charAt(0) == '/', "Path value should start withs '/'.");
            this.value = value;
        }

        @Override
        public String toString() {
            return value;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            Path path = (Path) o;

            if (!value.equals(path.value)) return false;

            return true;
        }

        @Override
        public int hashCode() {
            return value.hashCode();
        }

        public boolean matches(String path) {
            // True when the argument is a prefix of this path: "/a/b" matches "/a", but "/a" does
            // not match "/a/b".
            return value.startsWith(path);
        }

    }
}
