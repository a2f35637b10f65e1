/*
 * Base for image factories: the constructor stores the VM's maximum heap in whole megabytes, and
 * initialize calls setupContext then setupDisplay, empty hooks that subclasses override.
 */
package unnamed;

import android.content.Context;
import android.util.DisplayMetrics;

public abstract class BaseImageFactory {

    protected int maxCacheSizeMb = 0;

    public BaseImageFactory(Context context) {
        maxCacheSizeMb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 1024);
    }

    public void initialize(Context context, DisplayMetrics metrics) {
        setupContext(context);

        setupDisplay(context, metrics);
    }

    protected void setupContext(Context context) {

    }

    protected void setupDisplay(Context context, DisplayMetrics metrics) {

    }
}
