package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

/**
 * Reads share fields from a Bundle by fixed keys. Every method requires a non-null bundle.
 */
public class ShareBundleReader {
    protected Context context;
    public ShareBundleReader(Context context){
        this.context = context;
    }

    /**
     * get url
     * @param bundle
     * @return url
     */
    protected String getUrl(Bundle bundle) {
        return bundle.getString("url");
    }

    /**
     * get title
     * @param bundle
     * @return title
     */
    protected String getTitle(Bundle bundle) {
        // A missing title becomes "", so this getter never returns null. The URL and description
        // getters can.
        String title = bundle.getString("title");
        if (title == null) {
            title = "";
        }
        return title;
    }

    /**
     * get description
     * @param bundle
     * @return description
     */
    protected String getDescription(Bundle bundle) {
        return bundle.getString("desc");
    }

    /**
     * get thumb bytes
     * @param bundle
     * @return thumb bytes
     */
    protected byte[] getThumbBytes(Bundle bundle) {
        return bundle.getByteArray("thumb");
    }

    /**
     * get thumb bitmap
     * @param bundle
     * @return thumb bitmap
     */
    protected Bitmap getThumbBitmap(Bundle bundle) {
        // Always returns a non-null 100×100 bitmap, using a new one when the bundle has no usable
        // icon.
        Bitmap result = null;

        Bitmap bitmap = getIconBitmap(bundle);
        if (bitmap != null && !bitmap.isRecycled()) {
            // Centre crop example: 200×100 gives s = 100, x offset 50, y offset 0.
            if (bitmap.getHeight() != bitmap.getWidth()) {
                // crop to a centered square.
                int s = Math.min(bitmap.getWidth(), bitmap.getHeight());
                Bitmap bitmap2 = Bitmap.createBitmap(bitmap,
                        (bitmap.getWidth() - s) / 2,
                        (bitmap.getHeight() - s) / 2, s, s);
                try {
                    // Recycles the bitmap taken from the bundle, so the bundle's icon must not be
                    // drawn afterwards.
                    bitmap.recycle();
                } catch (Exception e) {
                }
                bitmap = bitmap2;
            }

            // The input is square by now, so scaling to 100×100 does not distort it.
            result = Bitmap.createScaledBitmap(bitmap, 100, 100, true);
            // createScaledBitmap may return the source itself when no scaling is needed.
            if (result != bitmap) {
                try {
                    bitmap.recycle();
                } catch (Exception e) {
                }
            }
        }

        if (result == null) {
            Bitmap bitmap2 = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap2);
            ColorDrawable drawable = new ColorDrawable(Color.WHITE);
            drawable.setBounds(0, 0, 100, 100);
            drawable.draw(canvas);

            result = bitmap2;
        }

        return result;
    }

    /**
     * get icon bitmap
     * @param bundle
     * @return icon bitmap
     */
    protected Bitmap getIconBitmap(Bundle bundle) {
        return bundle.getParcelable("icon");
    }

    /**
     * Get type
     *
     * @param bundle
     * @return type
     */
    protected int getType(Bundle bundle) {
        // getInt returns 0 when "type" is absent.
        return bundle.getInt("type");
    }
}
