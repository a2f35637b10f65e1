/*
 * Immutable pair of a non-empty string id and an integer sequence number, the value type of the
 * MID header; equality and hashing cover both fields.
 */
package com.selrovel.protocol.headers;

import com.selrovel.protocol.Preconditions;

public final class MessageId {

    private final String id;

    private final int seq;

    public MessageId(String id) {
        this(id, 0);
    }

    public MessageId(String id, int seq) {
        // Null or empty ids are rejected, which lets equals and hashCode dereference id without a
        // null check.
        Preconditions.checkArgument(!Preconditions.isNullOrEmpty(id), "id");
        this.id = id;
        this.seq = seq;
    }

    public String getId() {
        return id;
    }

    public int getSeq() {
        return seq;
    }

    /**
     * Returns a new instance one higher and leaves this one unchanged; at Integer.MAX_VALUE the
     * sequence wraps to Integer.MIN_VALUE.
     */
    public MessageId incrSeq() {
        return new MessageId(id, seq + 1);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        MessageId messageId = (MessageId) o;
        return seq == messageId.seq && id.equals(messageId.id);

    }

    @Override
    public int hashCode() {
        int result = id.hashCode();
        return result * 31 + seq;
    }

    @Override
    public String toString() {
        return "MessageId{" +
                "id='" + id + '\'' +
                ", seq=" + seq +
                '}';
    }

}
