/*
 * Offers two AES schemes as static methods. encrypt and decrypt derive a 128-bit key from the
 * fixed seed through a seeded SecureRandom and use the provider's default AES transformation;
 * encrypt returns ByteEncoder's encoding and decrypt takes hex. encryptWithKey and decryptWithKey
 * instead take caller-supplied key and IV strings for AES/CBC/PKCS5Padding and exchange lowercase
 * hex. Each pair only reverses its own partner, and the two key-based methods turn failures into a
 * return value instead of throwing.
 */
package com.taobao.dp.crypto;

import android.os.Build;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class AesCipher {
	/**
	 * 加密模式
	 */
	public static String ENCRYPT_MODE = "encrypt";
	
	/**
	 * 解密模式
	 */
	public static String DECRYPT_MODE = "decrypt";
	
	/**
	 * 种子 
	 */
	private static String seed = "AES_SEED_PLACEHOLDER";
	
	/**
	 * All methods are static, so the instance holds no state.
	 */
	static AesCipher instance = null;
	
	private AesCipher(){

	}
	
	public static AesCipher getInstance() {
		if (instance == null) {
			instance = new AesCipher();
		}
		return instance;
	}
	
	/**
	 * 加密
	 * @param plainText
	 * @return
	 * 
	 * @throws UnsupportedEncodingException
	 * @throws InvalidKeyException
	 * @throws NoSuchAlgorithmException
	 * @throws NoSuchProviderException
	 * @throws BadPaddingException
	 * @throws IllegalBlockSizeException
	 * @throws NoSuchPaddingException 
	 */
	public static String encrypt(String plainText) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, NoSuchProviderException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {

		String encryptSeed = seed;
		
		KeyGenerator keyGenerator = KeyGenerator.getInstance("AES");
		SecureRandom secureRandom ;
		// From API 17 the seed is set on a SHA1PRNG from the "Crypto" provider before any output
		// is drawn; older releases pass it to the SecureRandom constructor. decrypt repeats these
		// steps, so the two pair up only when they yield the same key.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			secureRandom = SecureRandom.getInstance("SHA1PRNG","Crypto");
			secureRandom.setSeed(encryptSeed.getBytes());
		} else{
			secureRandom = new SecureRandom(encryptSeed.getBytes());
		}
		// 128 is the key length in bits, giving a 16-byte raw key.
		keyGenerator.init(128, secureRandom);
		byte[] rawKey = keyGenerator.generateKey().getEncoded();
		SecretKeySpec scretKeySpec = new SecretKeySpec(rawKey, "AES");
		// "AES" with no mode or padding uses the provider's default transformation; decrypt uses
		// the same string.
		Cipher npCipher = Cipher.getInstance("AES");
		byte[] plainBytes = plainText.getBytes("utf-8");
		npCipher.init(Cipher.ENCRYPT_MODE , scretKeySpec);
		byte[] encryptedBytes = npCipher.doFinal(plainBytes);
		return com.taobao.dp.util.ByteEncoder.encode(encryptedBytes);

	}
	
	/**
	 * Key and IV strings become bytes with the platform charset; the key must give 16, 24 or 32
	 * bytes and the IV 16. A 5-byte input pads to one 16-byte block, returned as 32 hex
	 * characters. Any failure, including a null argument, is printed and yields null.
	 */
	public static String encryptWithKey(String ida, String key, String initVector) {
		String s;
		try {
			byte[] intData = ida.getBytes();
			byte[] rawKey = key.getBytes();
			byte[] iv = initVector.getBytes();

			SecretKeySpec sks = new SecretKeySpec(rawKey, "AES");
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, sks, new IvParameterSpec(iv));
			byte[] encrypted = cipher.doFinal(intData);
			s = toHex(encrypted);
		} catch (Exception e) {
			e.printStackTrace();
			s = null;
		}
		return s;
	}

	/**
	 * Each byte is masked to 0..255 and padded to two digits, so 0x0A gives "0a" and -1 gives
	 * "ff"; the output is twice the input length.
	 */
	private static String toHex(byte[] buf) {
		String hex = "";
		for (int i = 0; i < buf.length; i++) {
			String hexPart = Integer.toHexString(buf[i] & 0xFF);
			if ((hexPart.length() == 1))
				hex += "0" + hexPart;
			else
				hex += hexPart;
		}
		return hex.toLowerCase();
	}
	
	/**
	 * Returns null instead of throwing on any failure, such as a wrong key or bad padding.
	 */
	private static byte[] decryptBytes(byte[] buf, byte[] keySpec, byte[] iv) {
		byte[] bytes = null;
		try {
			SecretKeySpec sks = new SecretKeySpec(keySpec, "AES");
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, sks, new IvParameterSpec(iv));
			bytes = cipher.doFinal(buf);
		} catch (Exception e) {
			System.out.println(e.toString());
		}
		return bytes;
	}
	
	/**
	 * 解密
	 * @param hexText
	 * @return
	 * @throws InvalidKeyException
	 * @throws NoSuchAlgorithmException
	 * @throws NoSuchProviderException 
	 * @throws BadPaddingException 
	 * @throws IllegalBlockSizeException 
	 * @throws NoSuchPaddingException 
	 */
	public static String decrypt(String hexText) throws InvalidKeyException, NoSuchAlgorithmException, NoSuchProviderException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		
		byte[] bytes = null;
		String encryptSeed = seed;
		// Two hex digits per byte, e.g. "0aff" gives {10, -1}; a null or odd-length string leaves
		// bytes null, and a non-hex pair throws NumberFormatException.
		if (hexText != null) {
			int len = hexText.length();
			if ((len % 2) == 0) {
				bytes = new byte[len / 2];
				for (int i = 0; i != len / 2; i++) {
					bytes[i] = (byte) Integer.parseInt(hexText.substring(i * 2, i * 2 + 2), 16);
				}
			}
		}
		
		KeyGenerator keyGenerator = KeyGenerator.getInstance("AES");
		SecureRandom secureRandom ;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			secureRandom = SecureRandom.getInstance("SHA1PRNG","Crypto");
			secureRandom.setSeed(encryptSeed.getBytes());
		} else{
			secureRandom = new SecureRandom(encryptSeed.getBytes());
		}
		keyGenerator.init(128, secureRandom);
		byte[] rawKey = keyGenerator.generateKey().getEncoded();
		SecretKeySpec scretKeySpec = new SecretKeySpec(rawKey, "AES");
		Cipher npCipher = Cipher.getInstance("AES");
		npCipher.init(Cipher.DECRYPT_MODE, scretKeySpec);
		byte[] decryptedBytes = npCipher.doFinal(bytes);
		
		return new String(decryptedBytes);
		
		
		
	}
	
	/**
	 * Reverses encryptWithKey with the same key and IV, decoding the result with the platform
	 * charset. If anything fails the input s is returned unchanged rather than null.
	 */
	public static String decryptWithKey(String s, String key, String ivs) {
		String s2;
		try {
			byte[] ivb = ivs.getBytes();
			byte[] keyb = key.getBytes();
			byte[] buf = null;
			if (s != null) {
				int len = s.length();
				// An odd-length s leaves buf null; decryptBytes then returns null, new String
				// throws, and the catch below returns s.
				if ((len % 2) == 0) {
					buf = new byte[len / 2];
					for (int i = 0; i != len / 2; i++) {
						buf[i] = (byte) Integer.parseInt(s.substring(i * 2, i * 2 + 2), 16);
					}
				}
			}
			buf = decryptBytes(buf, keyb, ivb);

			s2 = new String(buf);
		} catch (Exception e) {
			e.printStackTrace();
			s2 = s;
		}
		return s2;
	}
}
