package com.selrovel.protocol;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * An immutable LWP message: a start line, headers (name to values, in the order they were set) and
 * a body. Every change returns a copy made by the subclass.
 */
public abstract class Message<M extends Message<M, S>, S> {

    private final S startLine;
    private final Map<String, List<String>> headers;
    private final Content body;

    protected Message(S startLine, Content body) {
        this(startLine, Collections.<String, List<String>>emptyMap(), body);
    }

    protected Message(S startLine, Map<String, List<String>> headers, Content body) {
        this.startLine = startLine;
        this.headers = headers == null ? Collections.<String, List<String>>emptyMap() : headers;
        this.body = body == null ? Content.NO_CONTENT : body;
    }

    protected abstract M copy(S startLine, Map<String, List<String>> headers, Content content);

    public S startLine() {
        return startLine;
    }

    public Map<String, List<String>> headers() {
        return Collections.unmodifiableMap(headers);
    }

    public Content body() {
        return body;
    }

    public M body(Content content) {
        return copy(startLine, headers, content == null ? Content.NO_CONTENT : content);
    }

    public boolean contains(Header<?> header) {
        return headers.containsKey(header.name());
    }

    /**
     * The first value of the header; throws when the message does not carry it.
     */
    public <T> T peek(Header<T> header) {
        List<String> values = headers.get(header.name());
        Preconditions.checkArgument(values != null && !values.isEmpty(), "Missing header " + header);
        return header.decode(values.get(0));
    }

    public <T> T peek(Header<T> header, T defaultValue) {
        List<String> values = headers.get(header.name());
        return values == null || values.isEmpty() ? defaultValue : header.decode(values.get(0));
    }

    /**
     * All values of the header, decoded; empty when it is absent.
     */
    public <T> List<T> get(Header<T> header) {
        List<String> values = headers.get(header.name());
        List<T> decoded = new ArrayList<T>();
        if (values != null) {
            for (String value : values) {
                decoded.add(header.decode(value));
            }
        }
        return decoded;
    }

    /**
     * Replaces the header by this one value; a null value removes it.
     */
    public <T> M set(Header<T> header, T value) {
        if (value == null) {
            return remove(header);
        }
        return set(header.name(), Collections.singletonList(header.encode(value)));
    }

    /**
     * Replaces the header by these values; a null or empty list removes it.
     */
    public <T> M set(Header<T> header, List<T> values) {
        if (values == null || values.isEmpty()) {
            return remove(header);
        }
        List<String> encoded = new ArrayList<String>(values.size());
        for (T value : values) {
            encoded.add(header.encode(value));
        }
        return set(header.name(), encoded);
    }

    public <A, B> M set(Header<A> first, A firstValue, Header<B> second, B secondValue) {
        return set(first, firstValue).set(second, secondValue);
    }

    public M set(String name, List<String> values) {
        Map<String, List<String>> copy = new LinkedHashMap<String, List<String>>(headers);
        if (values == null || values.isEmpty()) {
            copy.remove(name);
        } else {
            copy.put(name, Collections.unmodifiableList(new ArrayList<String>(values)));
        }
        return copy(startLine, copy, body);
    }

    /**
     * Puts the value in front of the header's present values.
     */
    public <T> M push(Header<T> header, T value) {
        if (value == null) {
            return copy(startLine, headers, body);
        }
        List<String> values = new ArrayList<String>();
        values.add(header.encode(value));
        List<String> present = headers.get(header.name());
        if (present != null) {
            values.addAll(present);
        }
        return set(header.name(), values);
    }

    public M remove(Header<?> header) {
        return set(header.name(), null);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Message<?, ?> message = (Message<?, ?>) o;
        return (startLine == null ? message.startLine == null : startLine.equals(message.startLine))
                && headers.equals(message.headers)
                && body.equals(message.body);
    }

    @Override
    public int hashCode() {
        int result = startLine == null ? 0 : startLine.hashCode();
        result = 31 * result + headers.hashCode();
        return 31 * result + body.hashCode();
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{" + startLine + ", headers=" + headers + ", body=" + body + '}';
    }
}
