// Stand-in for fastjson's bundled bytecode writer, com.alibaba.fastjson.asm.ByteVector (the maker's
// library, not fetched): a growing byte buffer that class file items are written into, big-endian.
package com.alibaba.fastjson.asm;

import java.util.Arrays;

public class ByteVector {

    byte[] data = new byte[64];

    int length;

    /** Appends a two-byte value and returns this vector, so calls can be chained. */
    public ByteVector putShort(final int s) {
        enlarge(2);
        data[length++] = (byte) (s >>> 8);
        data[length++] = (byte) s;
        return this;
    }

    ByteVector putByte(final int b) {
        enlarge(1);
        data[length++] = (byte) b;
        return this;
    }

    ByteVector putBytes(final byte[] bytes) {
        enlarge(bytes.length);
        System.arraycopy(bytes, 0, data, length, bytes.length);
        length += bytes.length;
        return this;
    }

    private void enlarge(final int size) {
        if (length + size > data.length) {
            data = Arrays.copyOf(data, Math.max(2 * data.length, length + size));
        }
    }
}
