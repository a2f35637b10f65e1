/*
 * Builds a key string from the device's model, CPU ABI, board, hardware and device names joined by
 * "/", hashes it with MD5 and returns the digest as 32 lowercase hex characters, so one device
 * gives the same string on every call. If MD5 is not available, the result is an empty string.
 */
package com.alibaba.bee.impl;

import android.annotation.TargetApi;
import android.os.Build;

import com.alibaba.bee.CipherGenerator;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Default cipher
 */
public class DefaultCipherGenerator implements CipherGenerator {

	@Override
	public String generate() {
		return encrypt();
	}
	
	//phone feature encrypt
	private static String encrypt() {
		String info = getPhoneInfo();
		String encryptInfo = "";
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(info.getBytes());
			byte[] bytes = md.digest();
			encryptInfo = toHexString(bytes);
		} catch (NoSuchAlgorithmException e) {
		}
		return encryptInfo;
	}

	@TargetApi(Build.VERSION_CODES.FROYO)
	private static String getPhoneInfo() {
		StringBuilder info = new StringBuilder();
		info.append(Build.MODEL).append("/").append(Build.CPU_ABI)
				.append("/").append(Build.BOARD).append("/")
				.append(Build.HARDWARE).append("/").append(Build.DEVICE);
		return info.toString();
	}

	private static String toHexString(byte[] src) {
		String ret = "";
		if (src != null && src.length > 0) {
			StringBuilder builder = new StringBuilder(src.length * 2);
			for (byte b : src) {
				int bb = 0xFF & b;
				// Values below 16 get a leading zero so each byte gives two characters: 0x0A gives
				// "0a", and -1 masked to 0xFF gives "ff".
				if (bb < 0x10) {
					builder.append("0");
				}
				builder.append(Integer.toHexString(bb));
			}
			ret = builder.toString();
		}

		return ret;
	}
}
