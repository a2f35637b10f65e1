package com.selrovel.idl.msgpacklite.unpacker;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a stream whose length is known, so hasMore is whether bytes are left of it.
 */
public class StreamInput implements Input {

    private final DataInputStream in;
    private final int length;
    private int consumed;
    private int lastRead;

    public StreamInput(InputStream in, int length) {
        this.in = new DataInputStream(in);
        this.length = length;
    }

    @Override
    public boolean hasMore() {
        return consumed + lastRead < length;
    }

    @Override
    public byte readByte() throws IOException {
        advance();
        byte b = in.readByte();
        consumed++;
        return b;
    }

    @Override
    public void read(byte[] buffer, int offset, int length) throws IOException {
        advance();
        in.readFully(buffer, offset, length);
        consumed += length;
    }

    @Override
    public short getShort() throws IOException {
        advance();
        lastRead = 2;
        return in.readShort();
    }

    @Override
    public int getInt() throws IOException {
        advance();
        lastRead = 4;
        return in.readInt();
    }

    @Override
    public long getLong() throws IOException {
        advance();
        lastRead = 8;
        return in.readLong();
    }

    @Override
    public float getFloat() throws IOException {
        advance();
        lastRead = 4;
        return in.readFloat();
    }

    @Override
    public double getDouble() throws IOException {
        advance();
        lastRead = 8;
        return in.readDouble();
    }

    @Override
    public void advance() {
        consumed += lastRead;
        lastRead = 0;
    }
}
