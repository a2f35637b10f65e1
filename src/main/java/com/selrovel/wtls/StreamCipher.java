/*
 * Holds a session's keys: RSA wraps and unwraps the AES key, AES in ECB mode protects the data,
 * and one Signature object signs or verifies with MD5withRSA. One side calls initPublicRsaKey and
 * genAESKey, the other calls initPrivateRsaKey and later initAESKey with the unwrapped key; the
 * data methods need the AES ciphers set.
 */
package com.selrovel.wtls;

import java.io.ByteArrayInputStream;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class StreamCipher {

	public static final String RSA_SIGNATURE = "MD5withRSA";
	public static final String RSA_CIPHER = "RSA/ECB/PKCS1PADDING";
	public static final String AES_CIPHER = "AES/ECB/NoPadding";
	public static final byte PADDING = 0x7B;
	public static final int BLOCK_SIZE = 16;

	public Cipher aesEncryptKey;
	public Cipher aesDecryptKey;
	public Cipher rsaPublicKey;
	public Cipher rsaPrivateKey;
	/**
	 * Initialized for verifying by initPublicRsaKey or for signing by initPrivateRsaKey; whichever
	 * ran last decides which of signData and verifyData works.
	 */
	public Signature rsaSignature;

	private byte[] aesKey;

	public byte[] signData(byte[] value) throws SignatureException {
		rsaSignature.update(value);
		return rsaSignature.sign();
	}

	public boolean verifyData(byte[] values, byte[] signature)
			throws SignatureException {
		rsaSignature.update(values);
		return rsaSignature.verify(signature);
	}

	public byte[] encryptKey(byte[] data) throws GeneralSecurityException {
		return rsaPublicKey.doFinal(data);
	}

	public byte[] decryptKey(byte[] data) throws GeneralSecurityException {
		return rsaPrivateKey.doFinal(data);
	}

	public byte[] encryptData(byte[] data) throws GeneralSecurityException {
		// first byte holds the pad count, tail is filled with PADDING up to a block boundary
		int padCount = (BLOCK_SIZE - (data.length + 1) % BLOCK_SIZE)
				% BLOCK_SIZE;
		byte[] enData = new byte[data.length + padCount + 1];
		enData[0] = (byte) padCount;
		System.arraycopy(data, 0, enData, 1, data.length);
		for (int i = data.length + 1; i < enData.length; ++i)
			enData[i] = PADDING;
		return aesEncryptKey.doFinal(enData);
	}

	public byte[] decryptData(byte[] data) throws GeneralSecurityException {
		byte[] deData = aesDecryptKey.doFinal(data);
		// The first decrypted byte is the pad count written by encryptData; the padding after the
		// data is discarded.
		int padCount = deData[0];

		int origDataLength = deData.length - 1 - padCount;
		byte[] outData = new byte[origDataLength];
		System.arraycopy(deData, 1, outData, 0, origDataLength);
		return outData;
	}

	/**
	 * Both ciphers share one key; a 32-byte key gives AES-256.
	 */
	public void initAESKey(byte[] key) throws Exception {
		SecretKeySpec secretKeySpec = new SecretKeySpec(key, "AES");

		aesDecryptKey = Cipher.getInstance(AES_CIPHER);
		aesDecryptKey.init(Cipher.DECRYPT_MODE, secretKeySpec);

		aesEncryptKey = Cipher.getInstance(AES_CIPHER);
		aesEncryptKey.init(Cipher.ENCRYPT_MODE, secretKeySpec);
	}

	public void initPublicRsaKey(PublicKey publicKey)
			throws GeneralSecurityException {
		rsaSignature = Signature.getInstance(RSA_SIGNATURE);
		rsaSignature.initVerify(publicKey);

		rsaPublicKey = Cipher.getInstance(RSA_CIPHER);
		rsaPublicKey.init(Cipher.ENCRYPT_MODE, publicKey);
	}
	
	public void initPublicRsaKey(byte[] rsaPublicKeyData) throws GeneralSecurityException {
		// Expects X.509 certificate bytes, not a bare key, and takes the public key from the
		// certificate.
		CertificateFactory certificateFactory = CertificateFactory.getInstance("X509");
		Certificate certificate = certificateFactory.generateCertificate(new ByteArrayInputStream(rsaPublicKeyData));
		PublicKey publicKey = certificate.getPublicKey();
		initPublicRsaKey(publicKey);
	}
	
	public void initPrivateRsaKey(PrivateKey privateKey) throws GeneralSecurityException {
		rsaSignature = Signature.getInstance(RSA_SIGNATURE);
		rsaSignature.initSign(privateKey);

		rsaPrivateKey = Cipher.getInstance(RSA_CIPHER);
		rsaPrivateKey.init(Cipher.DECRYPT_MODE, privateKey);
	}

	public void genAESKey() throws Exception {
		KeyGenerator keyGen = KeyGenerator.getInstance("AES");
		keyGen.init(256);
		SecretKey secretKey = keyGen.generateKey();
		// Kept so getAESKey can return it for wrapping; getAESKey returns null until this runs,
		// even if initAESKey was called directly.
		this.aesKey = secretKey.getEncoded();

		initAESKey(aesKey);
	}

	public byte[] getAESKey() {
		return this.aesKey;
	}
}
