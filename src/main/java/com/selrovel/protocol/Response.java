/*
 * Defines the response message type, whose start line is a Status. Each Status instance registers
 * itself by code in one shared map when constructed. valueOf looks codes up in that map, so a
 * status must be created before it can be found by number.
 */
package com.selrovel.protocol;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Response extends Message<Response, Response.Status> {

    Response(Status status, Map<String, List<String>> headers, Content body) {
        super(status, headers, body);
    }

    @Override
    protected Response copy(Status status, Map<String, List<String>> headers, Content content) {
        return new Response(status, headers, content);
    }


    public static abstract class Status {
        /**
         * Shared by every Status subclass; each read and write locks on the map itself.
         */
        private final static Map<Integer, Status> ALL = new HashMap<Integer, Status>();
        private final int code;
        private final String reason;

        public static Status valueOf(int code) {
            synchronized (ALL) {
                Status status = ALL.get(code);
                Preconditions.checkNotNull(code, "Unknown response status: " + code);
                return status;
            }
        }

        protected Status(int code, String reason) {
            synchronized (ALL) {
                // The code must not already be in the map and the reason must be non-empty before
                // this instance is stored, even when the existing entry is a different subclass.
                Preconditions.checkArgument(!ALL.containsKey(code), String.format("Existed status %s", ALL.get(code)));
                Preconditions.checkArgument(!Preconditions.isNullOrEmpty(reason), "Status reason should not be null or empty");
                this.code = code;
                this.reason = reason;
                // The instance is put in the map before any subclass constructor body has run.
                ALL.put(code, this);
            }
        }

        public int code() {
            return code;
        }

        public String reason() {
            return reason;
        }

        @Override
        public String toString() {
            // Only the number is printed, e.g. "404", without the reason.
            return String.valueOf(code);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            // Equality requires the same concrete subclass as well as equal code and reason.
            if (o == null || getClass() != o.getClass()) return false;

            Status status = (Status) o;

            if (code != status.code) return false;
            if (!reason.equals(status.reason)) return false;

            return true;
        }

        @Override
        public int hashCode() {
            return Arrays.hashCode(new Object[]{code, reason});
        }
    }
}
