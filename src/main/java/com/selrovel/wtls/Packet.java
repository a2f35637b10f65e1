/*
 * Base for the protocol packets: each subclass parses a body with loads and produces a framed
 * packet with dumps, sharing the StreamCipher passed at construction.
 */
package com.selrovel.wtls;

import java.io.IOException;
import java.security.GeneralSecurityException;

public abstract class Packet {

	public static final int CMD_RESPONSE = 0;
	public static final int CMD_REQ_HELLO = 1;
	public static final int CMD_DATA = 3;

	StreamCipher streamCipher;

	public Packet(StreamCipher streamCipher) {
		this.streamCipher = streamCipher;
	}

	public abstract void loads(byte[] body) throws IOException,
			GeneralSecurityException;

	public abstract byte[] dumps() throws IOException, GeneralSecurityException;

	public byte[] dumpPackget(int command, byte[] body) {
		// The frame is a two-byte header of command and body length, two zero bytes, then the
		// body; a 20-byte body with CMD_DATA starts 0x30 0x14 0x00 0x00. Bodies over 4095 bytes
		// make asShort throw.
		byte[] data = new byte[body.length + 4];
        short headerValue = Util.asShort((short) command, (short) body.length);
        Util.putShort(data, headerValue, 0);
		Util.putShort(data, (short) 0, 2);
		System.arraycopy(body, 0, data, 4, body.length);
		return data;
	}
	
	
	
	public Attribute parseAttribute(byte[] body, int inPos) {
		int pos = inPos;
		// header: 4-bit attribute type, 12-bit length
		short attrHeaderValue = Util.getShort(body, pos);
		short attrCommand = (short) ((attrHeaderValue & 0xF000) >> 12);
		int attLength = (attrHeaderValue & 0x0FFF);

		byte[] attrBody = new byte[attLength];
		pos = pos + 2;
		// A declared length running past the end of body makes arraycopy throw.
		System.arraycopy(body, pos, attrBody, 0, attLength);

		int endPos = pos + attLength;
		return new Attribute(attrCommand, attrBody);

	}
	
	
}
