// Stand-in for the GIF library's view (pl.droidsonroids.gif, a native decoder this host does not
// have): an ImageView that shows a GifDrawable, with the decode options its subclasses may supply.
package pl.droidsonroids.gif;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GifImageView extends ImageView {

    public GifImageView(Context context) {
        super(context);
    }

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GifImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Options the GIFs this view loads are decoded with; null decodes at full size. */
    public BitmapFactory.Options getGifImageOptions() {
        return null;
    }
}
