/*
 * Serializes a MediaId into a compact tagged binary form that MediaIdEncoding then Base64-encodes.
 * pack writes an array header holding the element count, then type value, sequence, an optional
 * burn flag and optional height and width; the count tells a reader which optional fields follow.
 * Each number goes through a writer that uses one byte for small values and otherwise a marker
 * byte followed by the narrowest big-endian field that holds it.
 */
package com.selrovel.protocol.media;

import java.io.ByteArrayOutputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;

public class MediaIdPacker {

    /**
     * Never reset, so bytes would pile up across calls; MediaIdEncoding creates a new packer for
     * each id.
     */
    protected final ByteArrayOutputStream stream;
    protected final DataOutput out;

    public MediaIdPacker() {
        stream = new ByteArrayOutputStream();
        out = new DataOutputStream(stream);
    }

    public byte[] pack(MediaId mediaId) throws IOException {
        // Count is 2 for type and sequence, plus 1 for a true burn flag, plus 2 when both
        // dimensions are positive: 3 means burn only, 4 dimensions only, 5 both.
        int size = 2;

        if (mediaId.isBurn()) {
            size ++ ;
        }

        if (mediaId.getHeight() > 0 && mediaId.getWidth() > 0) {
            size += 2;
        }

        writeArrayBegin(size);

        writeShort((short)mediaId.getType().getValue());

        writeLong(mediaId.getSequence());

        if (mediaId.isBurn()) {
            writeBoolean(mediaId.isBurn());
        }

        if (size == 4 || size == 5) {
            writeInt(mediaId.getHeight());
            writeInt(mediaId.getWidth());
        }

        byte[] packedMediaId = stream.toByteArray();
        stream.close();
        return packedMediaId;
    }

    private void writeByte(byte d) throws IOException {
        if (d < -(1<<5)) {  // d < -32
            writeByteAndByte((byte) -48, d);  // int8
        } else {
            out.writeByte(d);
        }
    }

    private void writeShort(short d) throws IOException {
        // Trace: -100 takes the int8 marker plus one byte, 5 is one byte alone, 200 takes the
        // uint8 marker plus one byte, 1000 the uint16 marker plus two bytes.
        if (d < -(1<<5)) {  // d < -32
            if (d < -(1<<7)) {  // d < -128
                writeByteAndShort((byte) -47, d);  // int16
            } else {
                writeByteAndByte((byte) -48, (byte)d);  // int8
            }
        } else if (d < (1<<7)) {  // d < 128
            writeByte((byte)d);
        } else if (d < (1<<8)) {  // d < 256
            writeByteAndByte((byte) -52, (byte)d);  // uint8
        } else {
            writeByteAndShort((byte) -51, d);  // uint16
        }
    }

    /**
     * Same ladder as writeShort, extended: 70000 passes the uint16 bound and goes out as the
     * uint32 marker plus four bytes.
     */
    private void writeInt(int d) throws IOException {
        if (d < -(1<<5)) {  // d < -32
            if (d < -(1<<15)) {  // d < -32768
                writeByteAndInt((byte) -46, d);  // int32
            } else if (d < -(1<<7)) {  // d < -128
                writeByteAndShort((byte) -47, (short)d);  // int16
            } else {
                writeByteAndByte((byte) -48, (byte)d);  // int8
            }
        } else if (d < (1<<7)) {  // d < 128
            writeByte((byte)d);
        } else if (d < (1<<8)) {  // d < 256
            writeByteAndByte((byte) -52, (byte)d);  // uint8
        } else if (d < (1<<16)) {  // d < 65536
            writeByteAndShort((byte) -51, (short)d);  // uint16
        } else {
            writeByteAndInt((byte) -50, d);  // uint32
        }
    }

    /**
     * -(1<<31) overflows in int arithmetic to Integer.MIN_VALUE, which is -2^31, so the comparison
     * still splits at -2^31.
     */
    private void writeLong(long d) throws IOException {
        if (d < -(1<<5)) {  // d < -32
            if (d < -(1<<15)) {  // d < -2**15
                if (d < -(1<<31)) {  // d < -2**31
                    writeByteAndLong((byte) -45, d);  // int64
                } else {
                    writeByteAndInt((byte) -46, (int)d);  // int32
                }
            } else if (d < -(1<<7)) { // d < -2**7
                writeByteAndShort((byte) -47, (short)d);  // int16
            } else {
                writeByteAndByte((byte) -48, (byte)d);  // int8
            }
        } else if (d < (1<<7)) {  // d < 2**7
            writeByte((byte)d);
        } else if (d < (1<<16)) {  // d < 2**16
            if (d < (1<<8)) {  // d < 2**8
                writeByteAndByte((byte) -52, (byte)d);  // uint8
            } else {
                writeByteAndShort((byte) -51, (short)d);  // uint16
            }
        } else if (d < (1L<<32)) {  // d < 2**32
            writeByteAndInt((byte) -50, (int)d);  // uint32
        } else {
            writeByteAndLong((byte) -49, d);  // uint64
        }
    }

    private void writeArrayBegin(int size) throws IOException {
        // Up to 15 elements fit in one byte, the count ORed with 0x90, so 5 becomes 0x95.
        if (size < (1 << 4)) {
            out.writeByte((byte) (size | 0x90));
        }
        else if (size < (1 << 16)) {
            writeByteAndShort((byte) -36, (short) size);  // array16
        }
        else {
            writeByteAndInt((byte) -35, size);  // array32
        }
    }

    private void writeBoolean(boolean a) throws IOException {
        if (a) {
            out.writeByte(-61); }
        else {
            out.writeByte(-62);
        }
    }

    /**
     * DataOutput.write(int) emits only the low 8 bits of the marker, and the value after it is
     * written big-endian.
     */
    private void writeByteAndByte(byte b, byte d) throws IOException {
        out.write(b);
        out.write(d);
    }

    private void writeByteAndShort(byte b, short d) throws IOException {
        out.write(b);
        out.writeShort(d);
    }

    private void writeByteAndInt(byte b, int d) throws IOException {
        out.write(b);
        out.writeInt(d);
    }

    private void writeByteAndLong(byte b, long d) throws IOException {
        out.write(b);
        out.writeLong(d);
    }

}
