package com.selrovel.idl.msgpacklite.packer;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Big-endian writes of the head bytes and values the packer produces.
 */
public class StreamOutput {

    private final DataOutputStream out;

    public StreamOutput(DataOutputStream out) {
        this.out = out;
    }

    public void writeByte(byte b) throws IOException {
        out.writeByte(b);
    }

    public void writeByteAndByte(byte head, byte value) throws IOException {
        out.writeByte(head);
        out.writeByte(value);
    }

    public void writeByteAndShort(byte head, short value) throws IOException {
        out.writeByte(head);
        out.writeShort(value);
    }

    public void writeByteAndInt(byte head, int value) throws IOException {
        out.writeByte(head);
        out.writeInt(value);
    }

    public void writeByteAndLong(byte head, long value) throws IOException {
        out.writeByte(head);
        out.writeLong(value);
    }

    public void writeByteAndFloat(byte head, float value) throws IOException {
        out.writeByte(head);
        out.writeFloat(value);
    }

    public void writeByteAndDouble(byte head, double value) throws IOException {
        out.writeByte(head);
        out.writeDouble(value);
    }

    public void write(byte[] bytes, int offset, int length) throws IOException {
        out.write(bytes, offset, length);
    }

    public void flush() throws IOException {
        out.flush();
    }

    public void close() throws IOException {
        out.flush();
    }
}
