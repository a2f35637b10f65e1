/*
 * Implements CipherGenerator by MD5-hashing the CPU ABI and hardware name joined by a slash,
 * followed by the user id from AppContextHolder, and returning the digest as lowercase hex. md5
 * applies the same hashing and hex conversion to any string.
 */
package unnamed;

import android.os.Build;

import com.alibaba.bee.CipherGenerator;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DeviceCipherGenerator implements CipherGenerator {

    @Override
    public String generate() {
        String deviceInfo = getDeviceInfo();

        String userId = AppContextHolder.getInstance().getUserId();

        // String concatenation writes a null user id as the text "null".
        String source = deviceInfo + userId;
        String key = "";

        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // getBytes without a charset uses the platform default encoding.
            md.update(source.getBytes());
            key = toHex(md.digest());
        } catch (NoSuchAlgorithmException e) {

        }

        return key;
    }

    private static String getDeviceInfo() {
        StringBuilder phoneNumber = new StringBuilder();
        phoneNumber.append(Build.CPU_ABI).append("/").append(Build.HARDWARE);

        return phoneNumber.toString();
    }

    private static String toHex(byte[] ab) {
        String ret = "";
        if (ab != null && ab.length > 0) {
            StringBuilder result = new StringBuilder(ab.length * 2);

            for (byte anAb : ab) {
                // Masking turns the signed byte into 0 to 255, e.g. -1 becomes 255, "ff". Values
                // under 16 get a leading zero, so 10 becomes "0a" and every byte gives two
                // characters.
                int value = anAb & 255;
                if (value < 16) {
                    result.append("0");
                }

                result.append(Integer.toHexString(value));
            }

            ret = result.toString();
        }

        return ret;
    }

    public static String md5(final String key) {
        String ret = "";

        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(key.getBytes());
            ret = toHex(md.digest());
        } catch (NoSuchAlgorithmException ex) {
            ex.printStackTrace();
        }

        return ret;
    }
}
