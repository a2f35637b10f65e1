/*
 * Adapts an InputStream to MessageReader by supplying line reads and fixed-length byte reads, and
 * by acting as its own callback. Each act() call runs one messageReader.read pass, and subclasses
 * decide in on and onHeartbeat what each message means.
 */
package com.selrovel.protocol.transport;

import com.selrovel.protocol.MessageReader;
import com.selrovel.protocol.Preconditions;
import com.selrovel.protocol.util.LineBuffer;
import com.selrovel.protocol.util.Stream;

import java.io.IOException;
import java.io.InputStream;

abstract public class MessageInput implements MessageReader.Callback, MessageReader.Readable, IOAction {
    protected final InputStream in;
    protected final MessageReader messageReader;
    protected final LineBuffer buffer;

    protected MessageInput(InputStream in) {
        Preconditions.checkNotNull(in, "MessageInput.in should not be null");
        this.in = in;
        this.messageReader = new MessageReader();
        // Each instance has its own line buffer, which decodes lines as UTF8.
        this.buffer = new LineBuffer("UTF8");
    }

    @Override
    public void act() throws IOException {
        messageReader.read(this, this);
    }

    @Override
    public String readLine() throws IOException {
        return Stream.readLine(in, buffer);
    }

    @Override
    public byte[] readBytes(int length) throws IOException {
        return Stream.readBytes(in, length);
    }
}
