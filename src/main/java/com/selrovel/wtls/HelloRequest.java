/*
 * Builds and parses the hello request: an RSA-wrapped AES key, a server name and a user agent,
 * each carried as an attribute. When sending, setAESKey takes the key from the shared
 * StreamCipher, which needs genAESKey to have run, and encrypts it with the RSA public key before
 * dumps frames everything as CMD_REQ_HELLO. When receiving, loads fills the attributes and
 * loadAESKey decrypts the key with the RSA private key and installs it for the data methods.
 */
package com.selrovel.wtls;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;

public class HelloRequest extends Packet {

	private static final int AES_KEY_LENGTH = 32;

	Attribute aesKey;
	Attribute userAgent;
	Attribute sni;

	public HelloRequest(StreamCipher streamCipher) {
		super(streamCipher);
	}

	public String getUserAgent() {
		// Returns an empty string when the attribute is absent.
		return (userAgent == null ? "" : new String(userAgent.data));
	}

	public void setUserAgent(String value) {
		userAgent = new Attribute(Attribute.ATTR_USER_AGENT, value);
	}

	public String getSNI() {
		return (sni == null ? "" : new String(sni.data));
	}

	public void setSNI(String value) {
		sni = new Attribute(Attribute.ATTR_SNI, value);
	}

	public void loadAESKey() throws Exception {
		byte[] key = streamCipher.decryptKey(aesKey.data);
		streamCipher.initAESKey(key);
	}

	public void setAESKey() throws Exception {
		byte[] hexKey = streamCipher.getAESKey();
		byte[] enKey = streamCipher.encryptKey(hexKey);
		aesKey = new Attribute(Attribute.ATTR_KEY, enKey);
	}

	public void loads(byte[] body) throws IOException,
			GeneralSecurityException {
		int pos = 0;

		// Each step skips the two-byte header plus the value length; unknown types are ignored and
		// a repeated type keeps its last value.
		while (pos < body.length) {
			Attribute attr = parseAttribute(body, pos);
			pos += 2;
			pos += attr.data.length;

			switch (attr.attr) {
			case Attribute.ATTR_KEY:
				aesKey = attr;
				break;
			case Attribute.ATTR_USER_AGENT:
				userAgent = attr;
				break;
			case Attribute.ATTR_SNI:
				sni = attr;
				break;
			}
		}
	}

	public byte[] dumps() throws IOException, GeneralSecurityException {
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		byte[] buf;

		// All three attributes must be set before dumps, and they are written in the order key,
		// server name, user agent.
		buf = aesKey.dumps();
		outputStream.write(buf, 0, buf.length);
		buf = sni.dumps();
		outputStream.write(buf, 0, buf.length);
		buf = userAgent.dumps();
		outputStream.write(buf, 0, buf.length);

		byte[] data = outputStream.toByteArray();
		return dumpPackget(Packet.CMD_REQ_HELLO, data);
	}

}
