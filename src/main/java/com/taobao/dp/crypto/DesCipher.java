/*
 * Static DES helpers: hexToBytes decodes hex text to bytes, and encrypt and decrypt run
 * DES/CBC/PKCS5Padding with caller-supplied key and IV, printing errors and returning null instead
 * of throwing.
 */
package com.taobao.dp.crypto;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * DES 加密工具类
 */
public final class DesCipher {
    static DesCipher instance = null;

    private DesCipher()
    {
    }

    public static DesCipher getInstance()
    {
        if(instance == null)
        {
            instance = new DesCipher();
        }
        return instance;
    }
    /**
     * Two hex digits per byte, e.g. "0aff" gives {10, -1}; null or odd length gives null.
     */
    public static byte[] hexToBytes(String str) {
        byte[] bytes = null;
        if (str != null) {
            int len = str.length();
            if ((len % 2) == 0) {
                bytes = new byte[len / 2];
                for (int i = 0; i != len / 2; i++) {
                    bytes[i] = (byte) Integer.parseInt(str.substring(i * 2, i * 2 + 2), 16);
                }
            }
        }
        return bytes;
    }
    
	/**
	 * DESKeySpec uses the first 8 key bytes and fails on fewer; the IV must be 8 bytes. Output is
	 * rounded up to the next multiple of 8, so 8 bytes in give 16 out.
	 */
	public static byte[] encrypt(byte[] src, byte[] key, byte[] iv) {
		byte[] encryptedData = null;
		try {
			DESKeySpec dks = new DESKeySpec(key);
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			SecretKey securekey = keyFactory.generateSecret(dks);
			
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, securekey, new IvParameterSpec(iv));
			encryptedData = cipher.doFinal(src);
		} catch (Exception e) {
			System.err.println("DES算法，加密数据出错!");
			e.printStackTrace();
		}
		return encryptedData;
	}
	
	/**
	 * Needs the key and IV used by encrypt; a wrong key usually shows up as a padding error and a
	 * null result.
	 */
	public static byte[] decrypt(byte[] src, byte[] key, byte[] iv) {
		byte[] decryptedData = null;
		try {
			DESKeySpec dks = new DESKeySpec(key);
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			SecretKey securekey = keyFactory.generateSecret(dks);
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, securekey, new IvParameterSpec(iv));
			decryptedData = cipher.doFinal(src);
		} catch (Exception e) {
			System.err.println("DES算法，解密出错。");
			e.printStackTrace();
		}
		return decryptedData;
	}	
}
