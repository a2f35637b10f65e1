/*
 * Carries application data: loads AES-decrypts an incoming body through the shared StreamCipher,
 * and dumps encrypts body and frames it as a CMD_DATA packet.
 */
package com.selrovel.wtls;

import java.io.IOException;
import java.security.GeneralSecurityException;

public class DataRequest extends Packet {

	public byte[] body;

	public DataRequest(StreamCipher streamCipher) {
		super(streamCipher);
	}

	public void loads(byte[] body) throws IOException,
			GeneralSecurityException {
		try {
			this.body = streamCipher.decryptData(body);
		} catch (GeneralSecurityException e) {
			// Cipher failures surface as IOException carrying the original message.
			throw new IOException("decrypt data fail! " + e.getMessage());
		}
	}

	public byte[] dumps() throws IOException, GeneralSecurityException {
		byte[] data = streamCipher.encryptData(body);
		return dumpPackget(Packet.CMD_DATA, data);
	}

	public void put(byte[] data, int length) {
		this.body = new byte[length];
		// Copies only the first length bytes, so the caller may reuse its buffer.
		System.arraycopy(data, 0, body, 0, length);
	}
}
