package unnamed;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

/**
 * Text helpers of the request SDK.
 */
public class TextUtil {

    private TextUtil() {
    }

    /**
     * Index of the n-th (from 1) occurrence of find in text, or -1.
     */
    public static int indexOfNth(String text, String find, int n) {
        if (text == null || find == null || n <= 0) {
            return -1;
        }
        int index = -1;
        for (int i = 0; i < n; i++) {
            index = text.indexOf(find, index + 1);
            if (index < 0) {
                return -1;
            }
        }
        return index;
    }

    /**
     * Upper-case hex MD5 of the secret, each key followed by its value in key order, and the
     * secret again; null without a secret.
     */
    public static String sign(TreeMap<String, String> params, String appSecret) {
        if (appSecret == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(appSecret);
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (e.getKey() != null && e.getValue() != null) {
                sb.append(e.getKey()).append(e.getValue());
            }
        }
        sb.append(appSecret);
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(sb.toString().getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                hex.append(String.format("%02X", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            return null;
        } catch (java.io.UnsupportedEncodingException e) {
            return null;
        }
    }
}
