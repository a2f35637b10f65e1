// Stand-in for the GIF library's drawable (pl.droidsonroids.gif, a native decoder this host does
// not have). The platform decoder reads the GIF's first frame, which is shown as a one-frame
// animation: while running, each draw is one loop (the inspector hears its first and last frame)
// until maxLoop loops (0: no limit) have been drawn.
package pl.droidsonroids.gif;

import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class GifDrawable extends Drawable implements Animatable {

    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private Bitmap frame;
    private boolean running = true;
    private int maxLoop;
    private int loops;
    private GifDrawableInspector inspector;

    public GifDrawable(AssetManager assets, String assetName, BitmapFactory.Options options) throws IOException {
        this(read(assets.open(assetName)), options);
    }

    public GifDrawable(Resources resources, int rawId, BitmapFactory.Options options) throws IOException {
        this(read(resources.openRawResource(rawId)), options);
    }

    public GifDrawable(String path, BitmapFactory.Options options) throws IOException {
        this(new File(path), options);
    }

    public GifDrawable(File file, BitmapFactory.Options options) throws IOException {
        this(read(new FileInputStream(file)), options);
    }

    public GifDrawable(byte[] bytes, BitmapFactory.Options options) throws IOException {
        frame = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        if (frame == null) {
            throw new IOException("not a GIF image");
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    @Override
    public void draw(Canvas canvas) {
        if (frame == null || frame.isRecycled()) {
            return;
        }
        canvas.drawBitmap(frame, null, getBounds(), paint);
        if (running) {
            if (inspector != null) {
                inspector.onDrawFirstFrame(1, 0);
                inspector.onDrawLastFrame(1, 0);
            }
            loops++;
            if (maxLoop > 0 && loops >= maxLoop) {
                running = false;
            } else {
                invalidateSelf();
            }
        }
    }

    public Bitmap getBitmap() {
        return frame;
    }

    public void setMaxLoop(int maxLoop) {
        this.maxLoop = maxLoop;
    }

    public void setGifDrawableInspector(GifDrawableInspector inspector) {
        this.inspector = inspector;
    }

    /** Stops and frees the frame; the drawable draws nothing after this. */
    public void recycle() {
        running = false;
        if (frame != null) {
            frame.recycle();
        }
    }

    @Override
    public void start() {
        loops = 0;
        running = true;
        invalidateSelf();
    }

    @Override
    public void stop() {
        running = false;
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public int getIntrinsicWidth() {
        return frame == null ? -1 : frame.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return frame == null ? -1 : frame.getHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
