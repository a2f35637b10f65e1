package unnamed;

import android.util.Base64;

/**
 * Base64 of bytes, on one line.
 */
public class Base64Encoder {

    private Base64Encoder() {
    }

    public static byte[] encode(byte[] data) {
        return Base64.encode(data, Base64.NO_WRAP);
    }
}
