/*
 * Maps an integer code to a PorterDuff blend mode, and returns the given default for any code not
 * listed.
 */
package unnamed;

import android.graphics.PorterDuff;
import android.os.Build;

public class PorterDuffUtils {

    public static PorterDuff.Mode toMode(int nativeInt, PorterDuff.Mode defVal) {
        PorterDuff.Mode mode = defVal;
        switch (nativeInt) {
            case 3:
                mode = PorterDuff.Mode.SRC_OVER;
                break;
            case 5:
                mode = PorterDuff.Mode.SRC_IN;
                break;
            case 9:
                mode = PorterDuff.Mode.SRC_ATOP;
                break;
            case 14:
                mode = PorterDuff.Mode.MULTIPLY;
                break;
            case 15:
                mode = PorterDuff.Mode.SCREEN;
                break;
            case 16:
                // Code 16 gives ADD, looked up by name, only from Honeycomb on. Below that the
                // default is returned: toMode(16, SRC_IN) on API 10 returns SRC_IN.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    mode = PorterDuff.Mode.valueOf("ADD");
                    break;
                }
                break;
        }
        return mode;
    }
}
