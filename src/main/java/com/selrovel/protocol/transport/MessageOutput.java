/*
 * Writes at most one message per act() call. The subclass's take() supplies the message, and a
 * null return writes nothing. A Signal is written with MessageWriter's heartbeat form, and any
 * other message is serialized in full. The stream is flushed after every write. Signal is a
 * header-only message type; HEARTBEAT is one shared instance of it.
 */
package com.selrovel.protocol.transport;

import com.selrovel.protocol.Content;
import com.selrovel.protocol.Message;
import com.selrovel.protocol.MessageWriter;
import com.selrovel.protocol.headers.Android;
import com.selrovel.protocol.util.Strings;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;

abstract public class MessageOutput implements MessageWriter.Writable, IOAction {
    public static final Message<?, ?> HEARTBEAT = new Signal();

    protected final OutputStream out;
    protected final MessageWriter messageWriter;

    protected MessageOutput(OutputStream out) {
        this.out = out;
        this.messageWriter = new MessageWriter();
    }

    @Override
    public void act() throws IOException {
        Message<?, ?> message = take();
        if (message != null) {
            if (message instanceof Signal)
                messageWriter.heartbeat(this);
            else
                messageWriter.write(message, this);
            // The flush pushes each message out even when the stream is buffered, as it is in
            // LoopMessageIO.
            out.flush();
        }
    }

    @Override
    public void write(String data) throws IOException {
        write(Strings.toBytes(data));
    }

    @Override
    public void write(char data) throws IOException {
        // OutputStream.write(int) keeps only the low-order byte, so only the low byte of the char
        // reaches the stream.
        out.write(data);
    }

    @Override
    public void write(byte[] data) throws IOException {
        out.write(data);
    }

    abstract protected Message<?, ?> take();

    /**
     * A message with an empty start line. copy ignores its arguments and returns this, so any
     * operation that would build a modified copy yields the same instance.
     */
    public static class Signal extends Message<Signal, Object> implements Entity {

        protected Signal() {
            super("", null);
        }

        @Override
        protected Signal copy(Object startLine, Map<String, List<String>> headers, Content body) {
            return this;
        }

        @Override
        public long getIdValue() {
            // The MID's ID is parsed as a long when that header is present; otherwise the result
            // is Long.MAX_VALUE.
            return contains(Android.MID) ? Long.parseLong(peek(Android.MID).getId()) : Long.MAX_VALUE;
        }

        @Override
        public boolean isPing() {
            return false;
        }
    }
}
