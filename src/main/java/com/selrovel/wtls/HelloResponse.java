/*
 * Builds and parses the answer to a hello: a result code, an expiry value, a signature and a
 * session id, each stored as an attribute. The signature and session id are AES-encrypted through
 * the shared StreamCipher, so its AES key must be initialized before setting or reading them;
 * result code and expiry are plain two-byte values.
 */
package com.selrovel.wtls;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;

public class HelloResponse extends Packet {

	Attribute resultCode;
	Attribute expire;
	Attribute sign;
	Attribute sessionId;

	public HelloResponse(StreamCipher streamCipher) {
		super(streamCipher);
	}

	public byte[] getSign() throws GeneralSecurityException {
		byte[] hexSign = streamCipher.decryptData(sign.data);
		return hexSign;
	}

	public void setSign(byte[] value) throws GeneralSecurityException {
		byte[] hexSign = streamCipher.encryptData(value);
		sign = new Attribute(Attribute.ATTR_SIGN, hexSign);
	}

	public short getResultCode() {
		// An absent result code reads as 200, and an absent expiry reads as 0.
		return (resultCode == null ? 200 : Util.getShort(resultCode.data, 0));
	}

	public void setResultCode(short value) {
		resultCode = new Attribute(Attribute.ATTR_RESULT, value);
	}

	public short getExpire() {
		return (expire != null ? Util.getShort(expire.data, 0) : 0);
	}

	public void setExpire(short value) {
		expire = new Attribute(Attribute.ATTR_EXPIRE, value);
	}

	public byte[] getSessionId() {
		// Returns null when no session id was received; a decryption failure becomes an unchecked
		// IllegalStateException, unlike getSign, which throws the checked exception.
		byte[] bs = null;
		if (sessionId != null) {
			try {
				bs = streamCipher
						.decryptData(sessionId.data);
			} catch (GeneralSecurityException e) {
				throw new IllegalStateException("session id decryption failed", e);
			}
		}
		return bs;
	}

	public void setSessionId(byte[] value) throws GeneralSecurityException {
		byte[] data = streamCipher.encryptData(value);
		sessionId = new Attribute(Attribute.ATTR_SESSION_ID,
				data);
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
			case Attribute.ATTR_RESULT:
				resultCode = attr;
				break;
			case Attribute.ATTR_SIGN:
				sign = attr;
				break;
			case Attribute.ATTR_EXPIRE:
				expire = attr;
				break;
			case Attribute.ATTR_SESSION_ID:
				sessionId = attr;
				break;
			}
		}
	}

	public byte[] dumps() throws IOException, GeneralSecurityException {
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		byte[] buf;

		// Only attributes that were set are written, always in the order result, sign, expire,
		// session id.
		if (resultCode != null) {
			buf = resultCode.dumps();
			outputStream.write(buf, 0, buf.length);
		}

		if (sign != null) {
			buf = sign.dumps();
			outputStream.write(buf, 0, buf.length);
		}

		if (expire != null) {
			buf = expire.dumps();
			outputStream.write(buf, 0, buf.length);
		}

		if (sessionId != null) {
			buf = sessionId.dumps();
			outputStream.write(buf, 0, buf.length);
		}

		byte[] data = outputStream.toByteArray();
		return dumpPackget(Packet.CMD_RESPONSE, data);
	}
}
