package unnamed;

import android.content.Context;

/**
 * Belongs to a chat input panel, for the panel's host screen.
 */
public class ScreenshotDetector {
    private final Context context;

    public ScreenshotDetector(Context context) {
        this.context = context;
    }
}
