/*
 * Sends debug messages, with or without a throwable, to Logger2 under the fixed tag "gif".
 */
package pl.droidsonroids.gif;

import unnamed.Logger2;

public class GifHelper {
    private static final String TAG = "gif";

    public static void d(String msg) {
        Logger2.debug(TAG, msg);
    }

    public static void d(String msg, Throwable tr) {
        Logger2.debug(TAG, msg, tr);
    }
}
