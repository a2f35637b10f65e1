package com.selrovel.idl.msgpacklite.unpacker;

import java.io.IOException;

/**
 * Where the reader takes its bytes. readByte takes the head byte; the get methods read a value
 * that advance() then steps past.
 */
public interface Input {

    boolean hasMore();

    byte readByte() throws IOException;

    void read(byte[] buffer, int offset, int length) throws IOException;

    short getShort() throws IOException;

    int getInt() throws IOException;

    long getLong() throws IOException;

    float getFloat() throws IOException;

    double getDouble() throws IOException;

    void advance();
}
