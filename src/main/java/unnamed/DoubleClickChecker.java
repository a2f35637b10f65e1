package unnamed;

import android.os.Looper;

public class DoubleClickChecker {
    /**
     * Only read and written on the main thread, which is enforced below.
     */
    private static long lastClickTime;

    /**
     * Must call this in ui thread
     * @return true if the interval between this called time and last called time
     * is smaller than a threshold
     */
    public static boolean isDoubleClick(){
        if (Looper.myLooper() != Looper.getMainLooper()){
            throw new IllegalThreadStateException("please call this in ui thread");
        }

        long nowTime = System.currentTimeMillis();
        long timespace = nowTime - lastClickTime;
        final boolean result;
        // A click within 800 ms of the last accepted click counts as a double click. Double clicks
        // do not move lastClickTime, so a burst is measured from its first click. A clock step
        // backwards counts as a single click.
        if(timespace > 0 && timespace < 800) result = true;
        else {
            result = false;
            lastClickTime = nowTime;
        }
        return result;
    }
}
