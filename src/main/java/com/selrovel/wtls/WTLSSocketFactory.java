/*
 * Wraps an existing socket in a WTLSSocket set with the server name and RSA public key bytes.
 */
package com.selrovel.wtls;

import java.net.Socket;

import javax.net.ssl.SSLSocket;

public class WTLSSocketFactory {
	public static SSLSocket createSocket(Socket socket, String sni, byte[] rsaPubkey) {
		WTLSSocket wtlsSocket = new WTLSSocket(socket);
		wtlsSocket.setSNI(sni);
		wtlsSocket.setRSAPublicKey(rsaPubkey);
		return wtlsSocket;
	}

}
