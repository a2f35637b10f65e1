package com.alibaba.laiwang.tide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.alibaba.laiwang.tide.imageeditor.filter.view.FilterLayout;
import com.alibaba.selrovel.tide.imageeditor.graffiti.GraffitiView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;

import javax.imageio.ImageIO;

import unnamed.FilterRepository;
import unnamed.ImageLayoutState;
import unnamed.UiUtils;

/** A picture opened in the editor, filtered, drawn on, and saved, in the steps of the editor's export. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ImageEditTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static void touch(GraffitiView view, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
        view.onTouchEvent(e);
        e.recycle();
    }

    @Test(timeout = 60000)
    public void filterAndGraffitiAreSaved() throws Exception {
        File in = tmp.newFile("in.png");
        BufferedImage img = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 48; y++)
            for (int x = 0; x < 64; x++)
                img.setRGB(x, y, 0xC04020);
        ImageIO.write(img, "png", in);

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Bitmap opened = BitmapFactory.decodeFile(in.getAbsolutePath());
        FilterLayout filterLayout = new FilterLayout(activity, null);
        filterLayout.setBitmap(opened);

        // The strip's last entry is black and white.
        int bw = FilterRepository.getInstance(activity).getFilters().size() - 1;
        filterLayout.setFilterIndex(bw);
        Bitmap edited = filterLayout.getProcessedBitmap();
        assertNotSame(opened, edited);
        int c = edited.getPixel(32, 24);
        assertEquals(Color.red(c), Color.green(c));
        assertEquals(Color.green(c), Color.blue(c));
        assertTrue(Color.red(c) > 60 && Color.red(c) < 120);

        GraffitiView graffiti = new GraffitiView(activity, null);
        touch(graffiti, MotionEvent.ACTION_DOWN, 5, 5);
        touch(graffiti, MotionEvent.ACTION_MOVE, 20, 20);
        touch(graffiti, MotionEvent.ACTION_UP, 40, 30);
        assertEquals(1, graffiti.getSavePathCount());

        graffiti.layout(0, 0, 64, 48);
        Bitmap layer = UiUtils.captureView(graffiti);
        ImageLayoutState.getInstance().computeLayout(opened, 64, 48);
        Bitmap result = ImageLayoutState.getInstance().overlayBitmap(edited, layer);

        File out = new File(tmp.getRoot(), "edited.png");
        FileOutputStream os = new FileOutputStream(out);
        assertTrue(result.compress(Bitmap.CompressFormat.PNG, 100, os));
        os.close();
        Bitmap saved = BitmapFactory.decodeFile(out.getAbsolutePath());
        assertNotNull(saved);
        assertEquals(64, saved.getWidth());
        assertEquals(48, saved.getHeight());
    }
}
