/*
 * Decodes a MessagePack-style byte stream from an Input into plain Java values. getNextValue reads
 * one head byte, classifies it with getNextType and dispatches to a reader for that kind. Arrays
 * and maps call getNextValue again for each element, so nested structures decode recursively in
 * stream order. Results are Boolean, a Number, Object[], HashMap, Date, byte[] for raw strings, or
 * null for nil and at end of input. The Input is the only state, and reads proceed sequentially
 * through it.
 */
package com.selrovel.idl;

import com.selrovel.idl.msgpacklite.ValueType;
import com.selrovel.idl.msgpacklite.unpacker.Input;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageReader {
    /**
     * Serves as the chunk size in readBytes and as the cap on readArray's initial capacity.
     */
    private static final int RAW_CHUNK_SIZE = 8192;

    private final Input in;

    public MessageReader(Input in) {
        this.in = in;
    }

    /**
     * Only the low 8 bits are compared, so a sign-extended head still matches; any head other than
     * 194 or 195 yields null.
     */
    protected Boolean readBoolean(int head) {
        return ((head & 255) == 194) ? Boolean.FALSE : ((head & 255) == 195) ? Boolean.TRUE : null;
    }

    public boolean hasMore() {
        return in.hasMore();
    }

    /**
     * Returns null at end of input; a nil head also yields null because no case handles NIL.
     */
    public Object getNextValue() throws IOException {
        Object value = null;
        if (hasMore()) {
            int head = in.readByte();
            ValueType type = getNextType(head);
            switch (type) {
                case BOOLEAN: {
                    value = readBoolean(head);
                    break;
                }
                case INTEGER: {
                    value = readInteger(head);
                    break;
                }
                case FLOAT: {
                    value = readFloat(head);
                    break;
                }
                case ARRAY: {
                    value = readArray(head);
                    break;
                }
                case MAP: {
                    value = readMap(head);
                    break;
                }
                case DATE: {
                    value = readDate(head);
                    break;
                }

                case RAW: {
                    value = readRaw(head);
                    break;
                }
            }
        }

        return value;
    }

    /**
     * The 16-bit length is treated as unsigned, so a short of -1 becomes 65535.
     */
    private int readShortCount() throws IOException {
        int count = readShort();
        if (count < 0) {
            count += 65536;
        }
        return count;
    }

    /**
     * A 32-bit length with the top bit set is negative as an int and is rejected, which caps
     * lengths at Integer.MAX_VALUE.
     */
    private int readIntCount() throws IOException {
        int count = readInt();
        if (count < 0) {
            throw new IOException("Invalid count: " + count);
        }
        return count;
    }

    /**
     * Lengths up to 8192 go straight into an exact-size array. Larger ones are copied in chunks
     * with hasMore checked before each, so 20000 reads 8192, 8192, then 3616 bytes and fails as
     * soon as input runs out.
     */
    private byte[] readBytes(int count) throws IOException {
        if (count <= RAW_CHUNK_SIZE) {
            byte[] buff = new byte[count];
            in.read(buff, 0, count);
            return buff;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream(RAW_CHUNK_SIZE);
        byte[] chunk = new byte[RAW_CHUNK_SIZE];
        int remaining = count;
        while (remaining > 0) {
            if (!in.hasMore()) {
                throw new IOException("Raw data truncated: " + count);
            }
            int n = Math.min(remaining, chunk.length);
            in.read(chunk, 0, n);
            out.write(chunk, 0, n);
            remaining -= n;
        }
        return out.toByteArray();
    }

    /**
     * The length comes from the head's low five bits (0 to 31) or from a following 16-bit or
     * 32-bit count. Bytes are returned raw, and Converter.cast decodes them when a String is
     * wanted.
     */
    private Object readRaw(int head) throws IOException {
        byte[] buff;
        int count = 0;
        if ((head & 224) == 160)//str
        {
            count = (head & 31);
        } else if ((head & 255) == 218)//str16
        {
            count = readShortCount();
        } else if ((head & 255) == 219)//str32
        {
            count = readIntCount();
        } else {
            throw new IOException("Invalid Array count: " + head);
        }
        if (count == 0) {
            buff = new byte[0];
        } else {
            buff = readBytes(count);
        }
        return buff;
    }

    private byte readByte() throws IOException {
        byte value = in.readByte();
        in.advance();
        return value;
    }

    private short readShort() throws IOException {
        short value = in.getShort();
        in.advance();
        return value;
    }

    private int readInt() throws IOException {
        int value = in.getInt();
        in.advance();
        return value;
    }

    private long readLong() throws IOException {
        long value = in.getLong();
        in.advance();
        return value;
    }

    private float readFloat() throws IOException {
        float value = in.getFloat();
        in.advance();
        return value;
    }

    private double readDouble() throws IOException {
        double value = in.getDouble();
        in.advance();
        return value;
    }

    /**
     * The length is taken from the head's low four bits (0 to 15) or from a 16-bit or 32-bit
     * count. Each pair is decoded key first, and a repeated key keeps its last value.
     */
    private Object readMap(int head) throws IOException {
        Object value = null;
        int count = 0;
        if ((head & 240) == 128)//map
        {
            count = (head & 15);
        } else if ((head & 255) == 222)//map16
        {
            count = readShortCount();
        } else if ((head & 255) == 223)//map32
        {
            count = readIntCount();
        } else {
            throw new IOException("Invalid Array count: " + head);

        }
        Map objects = new HashMap();
        for (int i = 0; i < count; i++) {
            // hasMore is checked once per pair, so input ending right after a key stores that key
            // with a null value.
            if (!hasMore()) {
                throw new IOException("Map data truncated: " + count);
            }
            Object key = getNextValue();
            Object val = getNextValue();
            objects.put(key, val);
        }
        value = objects;
        return value;
    }

    /**
     * Uses the same length rules as readMap, and the result is an Object[] in stream order.
     */
    private Object readArray(int head) throws IOException {
        Object value = null;
        int count = 0;
        if ((head & 240) == 144)//array
        {
            count = head & 15;
        } else if ((head & 255) == 220)//array16
        {
            count = readShortCount();
        } else if ((head & 255) == 221)//array32
        {
            count = readIntCount();
        } else
            throw new IOException("Invalid Array count: " + head);
        // The cap means a large declared count cannot force a large allocation before any element
        // is read.
        List<Object> objects = new ArrayList<Object>(Math.min(count, RAW_CHUNK_SIZE));
        for (int i = 0; i < count; i++) {
            if (!hasMore()) {
                throw new IOException("Array data truncated: " + count);
            }
            Object obj = getNextValue();
            objects.add(obj);
        }
        value = objects.toArray();
        return value;
    }

    /**
     * A 202 head gives a Float and a 203 head gives a Double.
     */
    private Object readFloat(int head) throws IOException {
        Object value = null;
        Number number;
        switch (head & 255) {
            case 202:  // float
                number = readFloat();
                break;
            case 203:  // double
                number = readDouble();
                break;
            default:
                throw new IOException("Invalid Float: " + head);
        }
        value = number;
        return value;
    }

    /**
     * The boxed type depends on the encoding: fixnums and int32 give Integer, int8 gives Byte,
     * int16 gives Short, and 64-bit gives Long. Unsigned forms are widened only when the top bit
     * is set, so uint8 200 (read as byte -56) becomes Integer 200, while uint8 100 stays a Byte.
     */
    private Object readInteger(int head) throws IOException {
        Object value = null;
        Number number;
        if ((head & 128) == 0) // positive fixnum
        {
            // For a positive fixnum the head itself, 0 to 127, is the value.
            number = head;
        } else if ((head & 0xe0) == 0xe0) // negative fixnum
        {
            // The head comes from a byte and is sign-extended, so 0xff arrives as -1 and is used
            // directly.
            number = head;
        } else {
            switch (head & 255) {
                case 204: // unsigned int 8
                {
                    byte bv = readByte();
                    if (bv < 0) {
                        number = bv + 256;
                    } else {
                        number = bv;
                    }
                    break;
                }
                case 205: // unsigned int 16
                {
                    short sv = readShort();
                    if (sv < 0) {
                        number = 65536 + sv;
                    } else {
                        number = sv;
                    }
                    break;
                }
                case 206: // unsigned int 32
                {
                    int iv = readInt();
                    if (iv < 0) {
                        number = iv + 4294967296L;
                    } else {
                        number = iv;
                    }
                    break;
                }
                // Both codes read the following bytes as a signed long.
                case 207: // unsigned int 64
                case 211:
                    number = readLong();
                    break;
                case 208: // signed int 8
                    number = readByte();
                    break;
                case 209: // signed int 16
                    number = readShort();
                    break;
                case 210: // signed int 32
                    number = readInt();
                    break;
                default:
                    throw new IOException("Invalid byte: " + head);
            }
        }
        value = number;
        return value;
    }

    /**
     * The long after the head becomes the Date's epoch milliseconds.
     */
    private Object readDate(int head) throws IOException {
        Object value = null;
        long v = readLong();
        value = new Date(v);
        return value;
    }

    /**
     * Masks are tested in order: fixnums, then the short-form raw, array and map by their high
     * bits, then exact codes. 0xc0 maps to NIL and 0xc1 to DATE, and anything unlisted throws.
     * Masking the int lets a sign-extended head classify by its low byte.
     */
    public ValueType getNextType(int head) throws IOException {
        ValueType type = null;
        // positive fixnum
        if ((head & 0x80) == 0 && (head & 0xe0) != 0xe0) {
            type = ValueType.INTEGER;
        } else if ((head & 0xe0) == 0xe0) {
            type = ValueType.INTEGER;
        }
        // fixraw
        else if ((head & 0xe0) == 0xa0) {
            type = ValueType.RAW;
        } else if ((head & 0xf0) == 0x90) {
            type = ValueType.ARRAY;
        } else if ((head & 0xf0) == 0x80) {
            type = ValueType.MAP;
        } else {
            switch (head & 0xff) {
                case 0xc0:
                    type = ValueType.NIL;
                    break;
                case 0xc1:
                    type = ValueType.DATE;
                    break;
                case 0xc2:
                case 0xc3:
                    type = ValueType.BOOLEAN;
                    break;
                case 0xcc: // unsigned int 8
                case 0xcd: // unsigned int 16
                case 0xce: // unsigned int 32
                case 0xcf: // unsigned int 64
                case 0xd0: // signed int 8
                case 0xd1: // signed int 16
                case 0xd2: // signed int 32
                case 0xd3:
                    type = ValueType.INTEGER;
                    break;
                case 0xca:
                case 0xcb:
                    type = ValueType.FLOAT;
                    break;
                case 0xda:
                case 0xdb:
                    type = ValueType.RAW;
                    break;
                case 0xdc:
                case 0xdd:
                    type = ValueType.ARRAY;
                    break;
                case 0xde:
                case 0xdf:
                    type = ValueType.MAP;
                    break;
                default:
                    throw new IOException("Invalid byte: " + head);
            }
        }

        return type;
    }
}
