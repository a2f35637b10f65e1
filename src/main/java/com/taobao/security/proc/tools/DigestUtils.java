/*
 * Hashes a stream with MD5, SHA-1 or SHA-256, or a byte array with SHA-256, and returns the digest
 * as hex text from HexUtil.bytesToHexString. Each public method only fixes the algorithm name and
 * hands off to one of two private digest overloads.
 */
package com.taobao.security.proc.tools;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;

public class DigestUtils {
	private static final String MD5 		= "MD5";
	private static final String SHA1 		= "SHA-1";
	private static final String SHA256 		= "SHA-256";
	
	public static String md5ToHex(InputStream input) throws IOException {
        return digest(input, MD5);
    }

    public static String sha1ToHex(InputStream input) throws IOException {
        return digest(input, SHA1);
    }
    
    public static String sha256ToHex(InputStream input) throws IOException {
        return digest(input, SHA256);
    }
    
    /**
     * Reads the stream to its end but never closes it, so the caller still owns it. A read error
     * is thrown to the caller; any other failure, such as an unknown algorithm, yields null.
     */
    private static String digest(InputStream input,String algorithm) throws IOException{
		try {
			MessageDigest md5er = MessageDigest.getInstance(algorithm);
			int STREAM_BUFFER_LENGTH = 1024;  
			byte[] buffer = new byte[STREAM_BUFFER_LENGTH];  
			int read = input.read(buffer, 0, STREAM_BUFFER_LENGTH);  
			// Only -1 marks the end of the stream. A read of zero bytes adds nothing, and the loop
			// goes on.
			while (read > -1) {  
		        md5er.update(buffer, 0, read);  
		        read = input.read(buffer, 0, STREAM_BUFFER_LENGTH);  
				}  
			return HexUtil.bytesToHexString(md5er.digest());
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			e.printStackTrace();			
		}
		return null;
    } 
    
    public static String sha256ToHex(byte[] input) {
        return digest(input, SHA256);
    }
	private static String digest(byte[] input,String algorithm){
		try {
			MessageDigest md5er = MessageDigest.getInstance(algorithm);
			// A null array fails here on input.length, and the catch below turns that into a null
			// result.
			md5er.update(input, 0, input.length);
			return HexUtil.bytesToHexString(md5er.digest());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
    } 
}
