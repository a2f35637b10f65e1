/*
 * Caches the screen width and height in pixels in a lazily created singleton, and tests whether a
 * screen point falls inside a View.
 */
package unnamed;

import android.content.Context;
import android.view.View;

public class ScreenInfo {
    private Context appContext;
    private static ScreenInfo instance = null;

    private int screenWidth;
    private int screenHeight;

    public int getScreenWidth() {
        return screenWidth;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    ScreenInfo() {

    }

    /**
     * The lazy creation is not synchronized, so first use from two threads at once can create two
     * instances.
     */
    public static ScreenInfo getInstance() {
        if (null == instance) {
            instance = new ScreenInfo();
        }
        return instance;
    }

    /**
     * Must run before the getters, which return 0 until then; the sizes are captured once and do
     * not follow later rotation or resizing.
     */
    public void init(Context context) {
        appContext = context.getApplicationContext();
        screenWidth = appContext.getResources().getDisplayMetrics().widthPixels;
        screenHeight =  appContext.getResources().getDisplayMetrics().heightPixels;
    }

    public static boolean isPointInView(View view, float x, float y) {
        if (null == view) {
            return false;
        }
        int[] location = new int[2];
        view.getLocationOnScreen(location);

        // Bounds are strict, so edge points do not count: with location (10, 20) and width 100, x
        // must lie between 10 and 110 exclusive.
        return x > location[0] && x < (location[0] + view.getMeasuredWidth())
                && y > location[1] && y < (location[1] + view.getMeasuredHeight());
    }
}
