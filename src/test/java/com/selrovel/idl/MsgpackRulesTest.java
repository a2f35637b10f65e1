package com.selrovel.idl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.selrovel.idl.msgpacklite.unpacker.StreamInput;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import org.junit.Test;

/**
 * The msgpack-lite encoding at the edges of each form, and the reader taking it back.
 */
public class MsgpackRulesTest {

    private static byte[] pack(Object value) throws Exception {
        MessageWriter writer = new MessageWriter();
        writer.write(value);
        return writer.toByteArray();
    }

    private static Object unpack(byte[] bytes) throws IOException {
        return new MessageReader(new StreamInput(new ByteArrayInputStream(bytes), bytes.length)).getNextValue();
    }

    private static byte[] bytes(int... values) {
        byte[] bytes = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            bytes[i] = (byte) values[i];
        }
        return bytes;
    }

    @Test
    public void integersTakeTheirShortestForm() throws Exception {
        assertArrayEquals(bytes(0x7f), pack(127));
        assertArrayEquals(bytes(0xcc, 0x80), pack(128));
        assertArrayEquals(bytes(0xcd, 0xff, 0xff), pack(65535));
        assertArrayEquals(bytes(0xce, 0x00, 0x01, 0x00, 0x00), pack(65536));
        assertArrayEquals(bytes(0xe0), pack(-32));
        assertArrayEquals(bytes(0xd0, 0xdf), pack(-33));
        assertArrayEquals(bytes(0xd1, 0xff, 0x7f), pack(-129));
        assertArrayEquals(bytes(0xd3, 0x80, 0, 0, 0, 0, 0, 0, 0), pack(Long.MIN_VALUE));
        assertArrayEquals(bytes(0xcf, 0x7f, 0xff, 0xff, 0xff, 0xff, 0xff, 0xff, 0xff), pack(Long.MAX_VALUE));
    }

    @Test
    public void integersReadBackAsTheirValues() throws Exception {
        for (long value : new long[]{0, 127, 128, 255, 256, 65535, 65536, -1, -32, -33, -128, -129, -32768, -32769,
                Integer.MAX_VALUE, Integer.MIN_VALUE, 1L << 32, Long.MIN_VALUE, Long.MAX_VALUE}) {
            assertEquals("value " + value, value, ((Number) unpack(pack(value))).longValue());
        }
    }

    @Test
    public void rawLengthsSwitchFormAt32And65536() throws Exception {
        assertArrayEquals(bytes(0xa0), pack(""));
        char[] c31 = new char[31];
        Arrays.fill(c31, 'a');
        assertEquals((byte) 0xbf, pack(new String(c31))[0]);
        byte[] b32 = pack(new String(c31) + "a");
        assertArrayEquals(bytes(0xda, 0x00, 0x20), Arrays.copyOf(b32, 3));
        byte[] big = new byte[65536];
        assertArrayEquals(bytes(0xdb, 0x00, 0x01, 0x00, 0x00), Arrays.copyOf(pack(big), 5));
        assertArrayEquals(big, (byte[]) unpack(pack(big)));
        assertEquals("é≈", new String((byte[]) unpack(pack("é≈")), "UTF-8"));
    }

    @Test
    public void nilBooleansFloatsAndContainers() throws Exception {
        assertArrayEquals(bytes(0xc0), pack(null));
        assertNull(unpack(pack(null)));
        assertEquals(Boolean.TRUE, unpack(pack(true)));
        assertEquals(Boolean.FALSE, unpack(pack(false)));
        assertEquals(1.5f, unpack(pack(1.5f)));
        assertEquals(-0.25d, unpack(pack(-0.25d)));
        Object[] list = (Object[]) unpack(pack(Arrays.asList(1, "x", null)));
        assertEquals(Integer.valueOf(1), list[0]);
        assertNull(list[2]);
        Map<?, ?> map = (Map<?, ?>) unpack(pack(Collections.singletonMap(7, 9L)));
        assertEquals(Integer.valueOf(9), map.get(7));
        assertEquals(16, ((Object[]) unpack(pack(new Integer[16]))).length);
    }

    @Test
    public void truncatedOrUnknownInputIsRefused() throws Exception {
        try {
            unpack(bytes(0x93, 0x01));
            fail("array shorter than its count");
        } catch (IOException expected) {
        }
        try {
            unpack(bytes(0xc4));
            fail("head byte outside msgpack-lite");
        } catch (IOException expected) {
        }
        try {
            pack(new Object());
            fail("object of no packable type");
        } catch (IOException expected) {
        }
    }
}
