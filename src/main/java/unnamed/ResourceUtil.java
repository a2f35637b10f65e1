package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.io.InputStream;

/**
 * Loads images shipped as assets, for code that has no resource id for them.
 */
public final class ResourceUtil {

    private ResourceUtil() {
    }

    /**
     * The asset as a drawable, or null when it is missing or no image.
     */
    public static Drawable getDrawable(Context context, String assetName) {
        InputStream in = null;
        try {
            in = context.getAssets().open(assetName);
            return Drawable.createFromStream(in, assetName);
        } catch (IOException e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
