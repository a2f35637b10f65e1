package com.selrovel.idl.msgpacklite.packer;

import java.io.IOException;
import java.nio.charset.Charset;

/**
 * Writes values in MessagePack: each integer in its shortest form, strings and byte arrays as raw
 * (fixraw, raw16, raw32), arrays and maps by their entry counts.
 */
public class MessagePackPacker {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private final StreamOutput out;

    public MessagePackPacker(StreamOutput out) {
        this.out = out;
    }

    public void writeNil() throws IOException {
        out.writeByte((byte) 0xc0);
    }

    public void write(boolean value) throws IOException {
        out.writeByte(value ? (byte) 0xc3 : (byte) 0xc2);
    }

    public void write(byte value) throws IOException {
        write((long) value);
    }

    public void write(short value) throws IOException {
        write((long) value);
    }

    public void write(int value) throws IOException {
        write((long) value);
    }

    public void write(long d) throws IOException {
        if (d < -(1 << 5)) {
            if (d < -(1 << 15)) {
                if (d < -(1L << 31)) {
                    out.writeByteAndLong((byte) 0xd3, d);        // int 64
                } else {
                    out.writeByteAndInt((byte) 0xd2, (int) d);   // int 32
                }
            } else if (d < -(1 << 7)) {
                out.writeByteAndShort((byte) 0xd1, (short) d);   // int 16
            } else {
                out.writeByteAndByte((byte) 0xd0, (byte) d);     // int 8
            }
        } else if (d < (1 << 7)) {
            out.writeByte((byte) d);                             // fixnum
        } else if (d < (1 << 8)) {
            out.writeByteAndByte((byte) 0xcc, (byte) d);         // uint 8
        } else if (d < (1 << 16)) {
            out.writeByteAndShort((byte) 0xcd, (short) d);       // uint 16
        } else if (d < (1L << 32)) {
            out.writeByteAndInt((byte) 0xce, (int) d);           // uint 32
        } else {
            out.writeByteAndLong((byte) 0xcf, d);                // uint 64
        }
    }

    public void write(float value) throws IOException {
        out.writeByteAndFloat((byte) 0xca, value);
    }

    public void write(double value) throws IOException {
        out.writeByteAndDouble((byte) 0xcb, value);
    }

    public void write(String value) throws IOException {
        write(value.getBytes(UTF_8));
    }

    public void write(byte[] value) throws IOException {
        int length = value.length;
        if (length < 32) {
            out.writeByte((byte) (0xa0 | length));
        } else if (length < 65536) {
            out.writeByteAndShort((byte) 0xda, (short) length);
        } else {
            out.writeByteAndInt((byte) 0xdb, length);
        }
        out.write(value, 0, length);
    }

    public void writeArrayBegin(int size) throws IOException {
        if (size < 16) {
            out.writeByte((byte) (0x90 | size));
        } else if (size < 65536) {
            out.writeByteAndShort((byte) 0xdc, (short) size);
        } else {
            out.writeByteAndInt((byte) 0xdd, size);
        }
    }

    public void writeArrayEnd() throws IOException {
        // an array is closed by its count
    }

    public void writeMapBegin(int size) throws IOException {
        if (size < 16) {
            out.writeByte((byte) (0x80 | size));
        } else if (size < 65536) {
            out.writeByteAndShort((byte) 0xde, (short) size);
        } else {
            out.writeByteAndInt((byte) 0xdf, size);
        }
    }

    public void writeMapEnd() throws IOException {
        // a map is closed by its count
    }
}
