/*
 * Represents one type-length-value attribute of a packet body and serializes it as a two-byte
 * big-endian header, four bits of type above twelve bits of length, followed by the raw value
 * bytes.
 */
package com.selrovel.wtls;

public class Attribute {
	public static final short ATTR_RESULT = 0;
	public static final short ATTR_KEY = 1;
	public static final short ATTR_EXPIRE = 2;
	public static final short ATTR_SIGN = 3;
	public static final short ATTR_USER_AGENT = 4;
	public static final short ATTR_SESSION_ID = 5;
	public static final short ATTR_SNI = 6;
	public static final short ATTR_EXTRA = 7;

	public int attr;
	public byte[] data;

	public Attribute(int cmd, String value) {
		// Uses the platform default charset for the string bytes.
		put(cmd, value.getBytes());
	}

	public Attribute(int cmd, short value) {
		// Short values are stored as two big-endian bytes, so a result code of 200 becomes 0x00
		// 0xC8.
		byte[] buff = new byte[2];
		Util.putShort(buff, value, 0);
		put(cmd, buff);
	}

	public Attribute(int cmd, byte[] value) {
		put(cmd, value);
	}

	public void put(int cmd, byte[] value) {
		attr = cmd;
		data = value;
	}

	public byte[] dumps() {
		short valueLength = (short) (data == null ? 0 : data.length);
		byte[] outBuff = new byte[valueLength + 2];
		// Util.asShort throws for values longer than 4095 bytes; a null value writes a header with
		// length zero. Example: type 4 with a 10-byte value gives header 0x400A.
		Util.putShort(outBuff, Util.asShort((short) attr, valueLength), 0);
		if (data != null)
			System.arraycopy(data, 0, outBuff, 2, valueLength);
		return outBuff;
	}

	public static void main(String[] args) {
		byte[] headerbuff = new byte[2];
		int value = Util.asShort((short) 1, (short) 156);
		headerbuff[0] = (byte) (((value >> 8) & 0xff));
		headerbuff[1] = (byte) (value & 0xff);
		System.out.println("v " + value + " v[0]"
				+ String.format("%x", headerbuff[0]) + " v[1]"
				+ String.format("%x", headerbuff[1]));
		System.out.println("v " + value + " v[0]"
				+ String.format("%x", headerbuff[0]) + " v[1]"
				+ String.format("%x", headerbuff[1]));
	}
}
