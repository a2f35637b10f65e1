/*
 * Implements FileNameGenerator for cache file names. The digest covers the whole URL, query
 * included, so URLs differing only in the query get different names, while the extension comes
 * only from the path.
 */
package unnamed;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Names a cached file by the MD5 of its URL, keeping the text after the last "." of the URL's
 * file name as a lowercased extension, e.g. "a/b.PNG" gives "<digest>.png".
 */
public class UrlFileNamer implements FileNameGenerator  {
    @Override
    public String generate(String url) {
        byte[] md5 = md5(url.getBytes());
        // abs() keeps a digest whose top bit is set from printing with a leading "-".
        BigInteger bi = new BigInteger(md5).abs();
        String path = url.replaceFirst("[?#].*$", "").replaceFirst("^[a-zA-Z][a-zA-Z0-9+.-]*://[^/]*", "").replaceFirst("^.*/", "");
        String ext = substringAfterLast(path, ".").toLowerCase();
        // A 128-bit value needs at most 25 base-36 digits, since 36^25 exceeds 2^128.
        StringBuffer name = new StringBuffer(bi.toString(36)); // 使用36进制重写数字, 以缩短长度
        return (ext == null || ext.equals("")) ? name.toString() : name.append(".").append(ext).toString();
    }

    /**
     * "a.b.c" with "." gives "c"; "a." or a name without the separator gives ""; a null or empty
     * value is returned unchanged.
     */
    public String substringAfterLast(String value, String separator) {
        if (value != null && value.length() != 0) {
            if (separator != null && separator.length() != 0) {
                int pos = value.lastIndexOf(separator);
                if (pos != -1 && pos != value.length() - separator.length()) {
                    value = value.substring(separator.length() + pos);
                } else {
                    value = "";
                }
            } else {
                value = "";
            }
        }

        return value;
    }

    /**
     * Returns null if MD5 is unavailable.
     */
    private byte[] md5(byte[] data) {
        byte[] hash = null;

        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(data);
            hash = digest.digest();
        } catch (NoSuchAlgorithmException e) {
            Logger2.error("ImageLoader", e.getMessage(), e);
        }

        return hash;
    }
}
