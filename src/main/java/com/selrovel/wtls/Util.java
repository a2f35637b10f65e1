/*
 * Byte helpers for the wire format: hex encoding and decoding, and big-endian two-byte reads and
 * writes with a packer for the four-bit type, twelve-bit length header.
 */
package com.selrovel.wtls;

public class Util {
	private static final char[] hexdigit = "0123456789abcdef".toCharArray();

	public static byte[] unhexlify(byte[] data) {
		int len = data.length;
		byte[] retbuf = new byte[len / 2];
		// Needs an even length; an odd one reads past the end on the last pair.
		for (int i = 0; i < len; i += 2) {
			retbuf[i / 2] = (byte) ((Character.digit(data[i], 16) << 4) + Character
					.digit(data[i + 1], 16));
		}
		return retbuf;
	}

	public static byte[] hexlify(byte[] data) {
		byte[] retbuf = new byte[data.length * 2];
		int outIndex = 0;
		for (int i = 0; i < data.length; i++) {
			byte ch = data[i];
			retbuf[outIndex++] = (byte) hexdigit[((ch >>> 4) & 0xf)];
			retbuf[outIndex++] = (byte) hexdigit[(ch & 0xf)];
		}
		return retbuf;
	}

	public static void putShort(byte[] buff, short value, int pos){ 
		buff[pos + 0] = (byte) (((value >> 8) & 0xff));
		buff[pos + 1] = (byte) (value & 0xff);
	}
	
	public static short asShort(short cmd, short length){
		if ((length & ~0xfff) != 0) {
			throw new IllegalArgumentException("length does not fit in 12 bits: " + length);
		}
		return (short) (cmd << 12 | length);
	}
	
	public static short getShort(byte[] buff, int pos){ 
        // Masking the low byte stops sign extension: bytes 0x10 and 0x9C give 0x109C.
        return (short) ((buff[pos + 0] << 8) | (buff[pos + 1] & 0xFF));  
	} 
}
